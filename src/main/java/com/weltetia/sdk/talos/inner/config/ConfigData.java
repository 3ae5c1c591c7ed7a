package com.weltetia.sdk.talos.inner.config;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * The local log strategy: where and how much is written and kept.
 */
public class ConfigData {

    public final Strategy strategy = new Strategy();

    public ConfigData(Context context) {
        strategy.logDir = new File(context.getFilesDir(), "talos").getPath();
        strategy.processes = Collections.singleton(context.getPackageName());
    }

    public static class Strategy {
        /** Largest size of one day's file, in KB. */
        public int maxFileSize = 1024;
        public int retentionDays = 7;
        /** Most records waiting to be written. */
        public int maxRecords = 1000;
        /** Largest size of the log directory, in MB. */
        public int maxTotalSize = 10;
        /** Records written per pass of the writer. */
        public int queueSize = 50;
        public String logDir;
        public boolean enabled = true;
        public String tag = "Talos";
        public String fileName = "talos";
        /** The processes that write logs. */
        public Set<String> processes;
    }
}
