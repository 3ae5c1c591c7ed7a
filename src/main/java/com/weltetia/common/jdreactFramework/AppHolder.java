package com.weltetia.common.jdreactFramework;

import android.app.Application;
import android.content.Context;

import com.weltetia.common.jdreactFramework.download.DownloadClient;
import com.weltetia.common.jdreactFramework.log.ReactLog;
import com.weltetia.common.jdreactFramework.log.ReactLogListener;
import com.weltetia.net.download.ReactHttpSettings;

import java.io.File;
import java.util.Map;

/**
 * What the host app gives the React Native framework: its Application, the log listener, the
 * download settings per type and the report channel (reports, errors and events go to the log
 * listener).
 */
public class AppHolder {
    private static final AppHolder instance = new AppHolder();

    private Application application;
    private ReactLogListener reactLogListener;

    public static AppHolder getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /** A release build: no debug plugin directory. */
    public boolean isDebug() {
        return false;
    }

    public boolean isReportEnabled() {
        return true;
    }

    /** No development server serves bundles here. */
    public boolean useDeveloperSupport() {
        return false;
    }

    public ReactLogListener getReactLogListener() {
        return reactLogListener;
    }

    public void setReactLogListener(ReactLogListener reactLogListener) {
        this.reactLogListener = reactLogListener;
    }

    public void reportError(String message) {
        ReactLog.logError(message);
    }

    public void reportException(Exception e, Map extras) {
        ReactLog.logError(e + " " + extras);
    }

    public void trackEvent(String eventId, String value) {
        ReactLog.logInfo(eventId + " " + value);
    }

    public DownloadClient createClient() {
        DownloadClient client = new DownloadClient();
        client.setDelegate(new ReactHttpSettings());
        return client;
    }

    public String getSaveDir(String type) {
        return new File(PluginDirectory.rootDir, "download_save").getAbsolutePath();
    }

    public String getRetryCount(String type) {
        return "3";
    }

    public String getPriority(String type) {
        return type;
    }

    public int getTimeout(String type) {
        return 30000;
    }
}
