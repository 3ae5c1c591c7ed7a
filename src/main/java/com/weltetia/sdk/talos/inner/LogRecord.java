package com.weltetia.sdk.talos.inner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log record: its JSON content {t, m, e} and where and when it was made.
 */
public class LogRecord {
    public String content;
    public long time;
    public int level;
    public boolean isMainThread;
    public long threadId;
    public String threadName;
    public int pid;

    /**
     * The line written to the day's log file.
     */
    String toLine() throws JSONException {
        return new JSONObject()
                .put("time", time)
                .put("level", level)
                .put("main", isMainThread)
                .put("tid", threadId)
                .put("thread", threadName)
                .put("pid", pid)
                .put("content", new JSONObject(content))
                .toString();
    }
}
