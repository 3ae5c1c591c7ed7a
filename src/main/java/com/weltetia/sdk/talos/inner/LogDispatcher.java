/*
 * Runs the log SDK's strategy updates, record writes and uploads on one "talos-log" HandlerThread,
 * so these jobs run one after another in posting order and never overlap each other. LogCore posts
 * message 3 when it is created, LogWorker posts WRITE when records are queued, and an upload first
 * flushes the worker so queued records reach the day files before they are sent. Work that fails
 * is logged under the configured tag and swallowed, so the thread keeps handling later messages.
 */
package com.weltetia.sdk.talos.inner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.weltetia.sdk.strategy.StrategyReceiver;
import com.weltetia.sdk.talos.TalosConfig;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the SDK's work on one thread. Messages: 1 and 3 update the strategy, 2 writes queued
 * records, 4 uploads the files of the dates in obj (String[]).
 */
public class LogDispatcher {

    /**
     * Any thread may post to this handler; every message is handled on the dispatcher thread's
     * looper, in the order it was posted.
     */
    public final Handler handler;

    /**
     * Reset to false at the end of every updateStrategy call, whether the load succeeded or threw;
     * volatile so a thread that posts update messages sees the reset.
     */
    public volatile boolean strategyUpdating;

    private final LogCore core;
    private StrategyReceiver strategyReceiver;

    LogDispatcher(LogCore core) {
        this.core = core;
        // The thread must be started before getLooper, which has no looper to return from a thread
        // that is not running.
        HandlerThread thread = new HandlerThread("talos-log");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    case 3:
                        updateStrategy();
                        break;
                    case LogWorker.WRITE:
                        // In a process without a worker the WRITE message does nothing and queued
                        // entries stay in the queue.
                        if (LogDispatcher.this.core.worker != null) {
                            LogDispatcher.this.core.worker.write();
                        }
                        break;
                    case 4:
                        // The sender must put a String[] in obj; any other type throws
                        // ClassCastException on the dispatcher thread.
                        upload((String[]) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Asks the strategy service again; its config (StrategyConfig.update) turns logging on or off.
     */
    public void updateStrategy() {
        try {
            // The first update creates the receiver; later updates call notifyStrategyChange on
            // the same instance before loading the config again.
            if (strategyReceiver == null) {
                strategyReceiver = new StrategyReceiver();
            } else {
                strategyReceiver.notifyStrategyChange();
            }
            strategyReceiver.loadConfig();
        } catch (Exception e) {
            // Swallowing the exception keeps one failed update from stopping the dispatcher
            // thread.
            Log.e(core.config.getTag(), "strategy update failed", e);
        } finally {
            strategyUpdating = false;
        }
    }

    /**
     * Sends each date's file to the server URL as the request body.
     */
    private void upload(String[] dates) {
        // Without a worker this process has no day files, so there is nothing to send.
        if (core.worker == null) {
            return;
        }
        // Flushing writes every queued record into its day file and drops the pending WRITE
        // messages, so the uploaded files are complete.
        core.worker.flush();
        TalosConfig config = core.config;
        OkHttpClient client = new OkHttpClient();
        for (String date : dates) {
            File file = core.worker.dayFile(date);
            // A missing file skips only that date; the loop goes on with the others.
            if (!file.exists()) {
                Log.w(config.getTag(), "no log file for " + date);
                continue;
            }
            // For example, with server URL S, app key k, platform p and date d, the request goes
            // to S?appKey=k&platform=p&date=d.
            String url = config.getServerUrl() + "?appKey=" + config.getAppKey() + "&platform="
                    + config.getPlatform() + "&date=" + date;
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(file, MediaType.get("text/plain; charset=utf-8")))
                    .build();
            // try-with-resources closes the response; a non-2xx reply is logged with its status
            // code and an exception is logged, and either way the next date is still sent.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.e(config.getTag(), "upload of " + date + " failed: " + response.code());
                }
            } catch (Exception e) {
                Log.e(config.getTag(), "upload of " + date + " failed", e);
            }
        }
    }
}
