package com.jd.sentry.performance.startup;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.block.util.TimeUtil;

import java.util.HashMap;

/**
 * One timed step of the start-up: a method between its SentryTimeWatcher marks, or an Activity from
 * the start of its onCreate to its first resume. Durations in ms.
 */
public class StartUpItem {

    public final String name;
    public long duration;

    public StartUpItem(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

    public HashMap<String, String> toReportData(String sessionId) {
        return record(sessionId, name, duration);
    }

    static HashMap<String, String> record(String sessionId, String name, long duration) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("typeId", Configuration.MODULE_START_UP);
        data.put("chId", Configuration.ITEM_START_UP);
        data.put("occurTime", TimeUtil.getOccurTime());
        data.put("sessionId", sessionId);
        data.put("name", name);
        data.put("duration", String.valueOf(duration));
        return data;
    }
}
