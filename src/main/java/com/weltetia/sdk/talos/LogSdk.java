/*
 * Static entry point that turns log calls into queued records for a LogCore and passes manual
 * upload and strategy-refresh requests to that core's LogDispatcher. init must run first with a
 * config that carries a Context. It stores the config and context and builds the single LogCore.
 * Until that succeeds, log, uploadLogsForDate and refreshStrategy return early. log applies a
 * debug echo and then its filters, packs tag, message and stack trace as JSON with thread and
 * process data, then adds the entry to the core's queue and wakes the worker.
 */
package com.weltetia.sdk.talos;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.weltetia.sdk.talos.inner.LogCore;
import com.weltetia.sdk.talos.inner.LogDispatcher;
import com.weltetia.sdk.talos.inner.LogEntry;
import com.weltetia.sdk.talos.inner.LogRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 利用 Facade 模式向客户端提供日志门面外观类
 */
public class LogSdk {

    /**
     * Taken from the first config passed to init and kept, even if init later runs with a
     * different config.
     */
    private static Context context;

    /**
     * Created once by init; log, uploadLogsForDate and refreshStrategy treat null as not
     * initialised and return.
     */
    private static LogCore logCore;

    private static TalosConfig config;

    /**
     * Set only when LogCore.create returns without throwing.
     */
    private static boolean initialized;

    private LogSdk() {
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The debug echo to logcat runs before any filtering, so in debug mode disabled or
     * below-threshold calls are still printed; a null throwable gives an empty trace string.
     */
    public static void log(int level, String tag, String msg, Throwable throwable) {
        if (logCore == null) {
            return;
        }
        String traceString = Log.getStackTraceString(throwable);

        if (logCore.config.isDebug()) {
            if (!TextUtils.isEmpty(msg))
                Log.println(level, tag, msg + '\n' + traceString);
            else
                Log.println(level, tag, traceString);
        }

        // A call with neither message nor throwable stops here, but only after the debug echo.
        if (TextUtils.isEmpty(msg) && throwable == null)
            return;

        if (!logCore.config.isEnabled())
            return;

        // Levels below the configured threshold (TalosConfig.Builder.setLevel) are dropped.
        if (level < logCore.config.getLevel())
            return;

        LogEntry entry = new LogEntry();

        entry.type = LogEntry.Type.LOG;
        LogRecord logRecord = new LogRecord();

        String threadName = Thread.currentThread().getName();
        long threadId = Thread.currentThread().getId();
        int pid = android.os.Process.myPid();
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();

        // Short keys t, m and e hold tag, message and trace; tag and trace are left out when
        // empty.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(tag))
                jsonObject.put("t", tag);
            jsonObject.put("m", msg);
            if (!TextUtils.isEmpty(traceString))
                jsonObject.put("e", traceString);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        logRecord.content = jsonObject.toString();
        logRecord.time = System.currentTimeMillis();
        logRecord.level = level;
        logRecord.isMainThread = isMainThread;
        logRecord.threadId = threadId;
        logRecord.threadName = threadName;
        logRecord.pid = pid;

        entry.record = logRecord;

        // 队列未满时入队并唤醒写入
        if (logCore.queue.size() < logCore.config.getMaxRecords()) {
            logCore.queue.add(entry);
            // Entries arriving once the queue holds getMaxRecords items are dropped; a null worker
            // only skips the wake-up, and the entry stays queued.
            if (logCore.worker != null) {
                logCore.worker.wakeUp();
            }
        }
    }

    /**
     * A repeat init replaces the stored config but keeps the first context and the existing
     * LogCore.
     */
    public static void init(TalosConfig config) {
        if (config == null) {
            Log.e("LogX", "config is null");
            return;
        }
        Context context = config.getContext();
        if (context == null) {
            Log.e("LogX", "context is null");
            return;
        }
        LogSdk.config = config;
        if (LogSdk.context == null) {
            LogSdk.context = config.getContext();
        }

        // If LogCore.create throws, logCore stays null and initialized stays false, so a later
        // init can try again.
        if (logCore == null) {
            try {
                logCore = LogCore.create(config);
                initialized = true;
            } catch (Throwable e) {
                Log.e("LogX", String.valueOf(e.getMessage()), e);
            }
        }
    }
    
    
    /**
     * Checks the date first; a valid date is posted as message code 4 with a one-element array,
     * and nothing is posted when the handler is null.
     */
    public static void uploadLogsForDate(String date) {
        if (logCore == null) {
            Log.e(LogSdk.class.getSimpleName(), "日志SDK未初始化，无法完成主动上报！");
            return;
        }
        
        if (TextUtils.isEmpty(date)) {
            Log.e(LogSdk.class.getSimpleName(), "回捞日期为空，上传失败！");
            return;
        }
        
        try {
            // Parsing only checks the format; the parsed value is discarded and the original
            // string is sent.
            new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            Log.e(LogSdk.class.getSimpleName(), "回捞日期格式有误，请输入\"yyyy-MM-dd\"格式日期！");
            return;
        }
        try {
            LogDispatcher dispatcher = logCore.dispatcher;
            String[] dates = {date};
            if (dispatcher.handler != null) {
                Message message = Message.obtain();
                message.what = 4;
                message.obj = dates;
                dispatcher.handler.sendMessage(message);
            }
        } catch (Exception e) {
            Log.e(LogSdk.class.getSimpleName(), "手动回捞日志任务失败,原因为：" + e.getMessage());
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Before init, this creates an empty TalosConfig and caches it; a later init replaces it.
     */
    public static TalosConfig getConfig() {
        if (config == null) {
            config = TalosConfig.create();
        }
        return config;
    }
    
    /**
     * Removes pending messages with codes 1 and 3, then sets strategyUpdating before calling
     * updateStrategy directly, so calls made while the flag is set do nothing.
     */
    public static void refreshStrategy() {
        if (logCore == null) {
            Log.e(LogSdk.class.getSimpleName(), "日志SDK未初始化，无法完成主动上报！");
            return;
        }
        try {
            LogDispatcher dispatcher = logCore.dispatcher;
            if (dispatcher.handler != null && !dispatcher.strategyUpdating) {
                dispatcher.handler.removeMessages(1);
                dispatcher.handler.removeMessages(3);
                dispatcher.strategyUpdating = true;
                dispatcher.updateStrategy();
            }
        } catch (Exception e) {
            Log.e(LogSdk.class.getSimpleName(), "手动更新本地策略失败,原因为：" + e.getMessage());
        }
    }
}
