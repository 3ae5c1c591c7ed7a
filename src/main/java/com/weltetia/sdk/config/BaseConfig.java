/*
 * Base logging settings whose defaults turn logging off, accept every level, report no params and
 * ignore any params applied to them.
 */
package com.weltetia.sdk.config;

import java.util.HashMap;

public abstract class BaseConfig {

    /**
     * 是否开启日志打印， 默认不打印任何日志
     */
    public boolean isEnabled() {
        return false;
    }

    public boolean isValidLevel(int logLevel) {
        return true;
    }

    public HashMap<String, String> getParams() {
        return null;
    }

    public void applyParams(HashMap<String, String> params) {
    }

}
