package com.weltetia.sdk.config;

/**
 * Builds the log settings from their string form: an android.util.Log priority as the lowest level
 * printed, and the enable flag ("1" turns logging on).
 */
public class LogSettingsFactory {

    public static class LogSettingsBuilder {
        private int level;
        private boolean enabled;

        public LogSettingsBuilder setLevel(String level) {
            this.level = Integer.parseInt(level);
            return this;
        }

        public LogSettingsBuilder setEnableFlag(String flag) {
            this.enabled = "1".equals(flag);
            return this;
        }

        public BaseConfig build() {
            final int minLevel = level;
            final boolean isEnabled = enabled;
            return new BaseConfig() {
                @Override
                public boolean isEnabled() {
                    return isEnabled;
                }

                @Override
                public boolean isValidLevel(int logLevel) {
                    return logLevel >= minLevel;
                }
            };
        }
    }
}
