package com.weltetia.sdk.log.printer;

import com.weltetia.sdk.config.BaseConfig;

/**
 * A LoggerImpl printing to Logcat only the priorities that the settings accept.
 */
public class ConfigurableLogger extends LoggerImpl {
    private final BaseConfig settings;

    public ConfigurableLogger(BaseConfig settings) {
        this.settings = settings;
        addPrinter(new LogcatPrinter());
    }

    @Override
    public void print(int level, String tag, String msg, Throwable tr) {
        if (settings.isValidLevel(level)) {
            super.print(level, tag, msg, tr);
        }
    }
}
