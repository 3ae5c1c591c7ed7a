/*
 * Holds the central logging state behind LogFacade. The constructor stores the Application, and
 * initialize builds settings and a ConfigurableLogger once. After that, each log method writes to
 * up to two sinks: dispatcher, used only when isReady holds, and the channel logger from
 * configProvider, used only in debug mode. initialize also copies level checks into LogFacade's
 * public flags, so those flags stay false until it runs.
 */
package com.weltetia.sdk.log;

import android.app.Application;
import android.util.Log;

import com.weltetia.sdk.channel.ChannelProvider;
import com.weltetia.sdk.channel.DefaultChannelProvider;
import com.weltetia.sdk.channel.NullChannelProvider;
import com.weltetia.sdk.config.BaseConfig;
import com.weltetia.sdk.config.LogSettingsFactory;
import com.weltetia.sdk.log.printer.ConfigurableLogger;
import com.weltetia.sdk.log.printer.Logger2;

public class LogCore {

    /**
     * Static, so only the first initialize on any instance does work; later instances only replace
     * application.
     */
    private static boolean initialized;
    private static boolean debugMode;

    private static BaseConfig settings;
    private static ConfigurableLogger dispatcher;
    private static ChannelProvider configProvider;

    public static Application application;
    public static String[] tags;
    public static long startTime;

    /**
     * Overwrites the shared static application on every construction, even after initialization.
     */
    public LogCore(Application application) {
        LogCore.application = application;


    }

    /**
     * The two sinks are checked independently, so in debug mode with a ready dispatcher one
     * message is written twice.
     */
    static void debug(String tag, String debugMsg) {
        if (isReady()) {
            dispatcher.debug(tag, new Object[]{debugMsg});
        }
        if (isDebugMode() && getLogger() != null) {
            getLogger().debug(tag, new Object[]{debugMsg});
        }
    }

    static void error(String tag, String errorMsg, Throwable e) {
        if (isReady()) {
            dispatcher.error(e, tag, errorMsg);
        }
        if (isDebugMode() && getLogger() != null) {
            getLogger().error(e, tag, errorMsg);
        }
    }

    static void error(String tag, Throwable e) {
        if (isReady()) {
            dispatcher.error(e, tag);
        }
        if (isDebugMode() && getLogger() != null) {
            getLogger().error(e, tag);
        }
    }

    static void debug(String message, Object... args) {
        if (isReady()) {
            dispatcher.debug(message, args);
        }
        if (isDebugMode() && getLogger() != null) {
            getLogger().debug(message, args);
        }
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Null when no provider exists yet, which is why every caller checks it before use.
     */
    private static Logger2 getLogger() {
        return (null == configProvider ? null : configProvider.getChannel());
    }

    static void info(String tag, String msg) {
        if (isReady()) {
            dispatcher.info(tag, msg);
        }
        if (isDebugMode() && getLogger() != null) {
            getLogger().info(tag, msg);
        }
    }

    static void warn(String tag, String msg) {
        if (isReady()) {
            dispatcher.warn(tag, msg);
        }
        if (isDebugMode() && getLogger() != null) {
            getLogger().warn(tag, msg);
        }
    }

    static void verbose(String tag, String msg) {
        if (isReady()) {
            dispatcher.verbose(tag, msg);
        }
        if (isDebugMode() && getLogger() != null) {
            getLogger().verbose(tag, msg);
        }
    }

    /**
     * False before initialize and whenever the built settings report disabled; then only the debug
     * channel can log.
     */
    private static boolean isReady() {
        return settings != null && dispatcher != null
                && settings.isEnabled();
    }

    static void error(String tag, String msg) {
        if(isReady()){
            dispatcher.error(null, tag, msg);
        }
        if(isDebugMode() && getLogger() != null){
            getLogger().error(null, tag, msg);
        }
    }

    void initialize(){
        if (initialized) {
            return;
        }
        initialized = true;
        startTime = System.currentTimeMillis();
        // Chosen once here; a later change to debugMode does not swap the provider.
        configProvider = debugMode ?
                new DefaultChannelProvider() :
                new NullChannelProvider();
        // Settings come from fixed string values rather than any runtime source, so the level and
        // enable state are the same on every start.
        settings = new LogSettingsFactory.LogSettingsBuilder().setLevel("3").setEnableFlag("1").build();
        dispatcher = new ConfigurableLogger(settings);
        if (debugMode) {
            LogFacade.consoleEnabled = true;
            LogFacade.fileEnabled = true;
            LogFacade.remoteEnabled = true;
            LogFacade.jsonEnabled = true;
            LogFacade.stackTraceEnabled = true;
        } else {
            // If build returned null, the flags keep their default false values.
            if (settings == null) {
                return;
            }
            // Each flag is tied to one priority, from VERBOSE for console to ERROR for stack
            // traces, and is on only if the settings accept that priority.
            LogFacade.consoleEnabled = settings.isValidLevel(Log.VERBOSE);
            LogFacade.fileEnabled = settings.isValidLevel(Log.DEBUG);
            LogFacade.remoteEnabled = settings.isValidLevel(Log.INFO);
            LogFacade.jsonEnabled = settings.isValidLevel(Log.WARN);
            LogFacade.stackTraceEnabled = settings.isValidLevel(Log.ERROR);
        }

    }

}
