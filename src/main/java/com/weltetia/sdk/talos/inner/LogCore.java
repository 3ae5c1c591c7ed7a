package com.weltetia.sdk.talos.inner;

import com.weltetia.sdk.talos.TalosConfig;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The running log SDK: the queue that LogSdk.log fills, the writer that empties it into the day's
 * file, and the dispatcher that runs writes, uploads and strategy updates on its own thread.
 */
public class LogCore {

    public final TalosConfig config;

    public final ConcurrentLinkedQueue<LogEntry> queue = new ConcurrentLinkedQueue<>();

    /**
     * Null outside the processes that the strategy names, so nothing is written there.
     */
    public LogWorker worker;

    public LogDispatcher dispatcher;

    private LogCore(TalosConfig config) {
        this.config = config;
    }

    public static LogCore create(TalosConfig config) {
        LogCore core = new LogCore(config);
        core.dispatcher = new LogDispatcher(core);
        if (config.isMainProcess()) {
            core.worker = new LogWorker(core);
        }
        // The first strategy is asked for once the dispatcher's thread runs.
        core.dispatcher.handler.sendEmptyMessage(3);
        return core;
    }
}
