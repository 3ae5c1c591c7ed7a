/*
 * Holds a bundle's name, URL and Android Bundle extras, which are set only in the constructor and
 * read through getters.
 */
package com.weltetia.common.jdreactFramework.manager;

import android.os.Bundle;

public class BundleInfo {
    private String name;
    private String url;
    private Bundle extras;
    private boolean initialized = false;

    public BundleInfo(String name, String url, Bundle extras) {
        this.name = name;
        this.url = url;
        // The extras object is stored as passed, so later changes by the caller show through
        // getExtras.
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
