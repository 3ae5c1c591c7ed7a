/*
 * Wires the React Native framework to the application. It registers the app, plus a log listener
 * that forwards every framework log kind to LogUtil under one tag. It then places the plugin
 * directories under the app's files folder and sets the app code. Last, it starts the manager with
 * a host provider and asks the update server for newer plugins. The directories and app code are
 * assigned before ReactManager.start and UpdateChecker.check run.
 */
package com.weltetia.mpaas.demo.systems.jdreact;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.DefaultReactHost;
import com.weltetia.common.jdreactFramework.PluginDirectory;
import com.weltetia.common.jdreactFramework.download.UpdateChecker;
import com.weltetia.common.jdreactFramework.file.ActivityTracker;
import com.weltetia.common.jdreactFramework.file.LogUtil;
import com.weltetia.common.jdreactFramework.helper.ReactConfig;
import com.weltetia.common.jdreactFramework.log.ReactLogListener;
import com.weltetia.common.jdreactFramework.manager.ReactManager;
import com.weltetia.mpaas.demo.config.ConsoleConfig;

import java.io.File;

/**
 * Sets up the React Native container: the app for the framework and its log, the plugin
 * directories, the Activity tracker, the preload of the common bundle, and a check of the update
 * server (the console's base URL) for newer plugins.
 */
public class JDReactInitializer {
    private static final String TAG = "JDReact";

    public static void init(Application application) {
        AppHolder.getInstance().init(application);
        AppHolder.getInstance().setReactLogListener(new ReactLogListener() {
            @Override
            public void logDetail(int type, int code, String log) {
                // Detail lines read "type code text", separated by single spaces; other kinds drop
                // the parts they lack.
                LogUtil.log(TAG, type + " " + code + " " + log);
            }

            @Override
            public void logMessage(int type, String log) {
                LogUtil.log(TAG, type + " " + log);
            }

            @Override
            public void logInfo(String log) {
                LogUtil.log(TAG, log);
            }

            @Override
            public void logError(String log) {
                LogUtil.error(TAG, log);
            }
        });
        // Layout is files/jdreact, with plugins and backup as its subfolders, e.g.
        // files/jdreact/plugins.
        PluginDirectory.rootDir = new File(application.getFilesDir(), "jdreact");
        PluginDirectory.baseDir = new File(PluginDirectory.rootDir, "plugins");
        PluginDirectory.backupDir = new File(PluginDirectory.rootDir, "backup");
        // The console app key also serves as the framework's app code.
        ReactConfig.appCode = ConsoleConfig.getInstance().getAppKey();

        // One tracker object serves both as the application's lifecycle callbacks and as the
        // manager's error reporter.
        ActivityTracker tracker = new ActivityTracker();
        application.registerActivityLifecycleCallbacks(tracker);
        ReactManager.getInstance().setErrorReporter(tracker);
        ReactManager.getInstance().start(new ReactManager.ContextProvider() {
            @Override
            public ReactPackage getContext() {
                // A new DefaultReactHost is made on every call of the provider.
                return new DefaultReactHost();
            }
        });
        // The base URL is joined as is, so it needs a trailing slash: a base of "gw/" gives
        // "gw/jdreact/plugins", while "gw" would give "gwjdreact/plugins".
        UpdateChecker.check(ConsoleConfig.getInstance().getBaseUrl() + "jdreact/plugins");
    }
}
