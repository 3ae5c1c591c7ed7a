/*
 * Process-wide singleton for the offline H5 package library: initialize stores the application and
 * config and, when the online switch allows, creates and starts an OfflineManager engine.
 * Provider, resource and task-executor lookups are read from that engine, so they need initialize
 * to have run with the switch on. The switch counts as on when no config or runtime config is set.
 */
package com.jd.sdk.h5.offline.lib;

import android.app.Application;

import com.jd.sdk.h5.offline.lib.provider.ProviderLocator;
import com.jd.sdk.h5.offline.lib.internal.OfflineManager;
import com.jd.sdk.h5.offline.lib.internal.ResourceFacade;
import com.jd.sdk.h5.offline.lib.internal.TaskExecutor;

public final class Bentley {
  public static final String TAG = "Bentley";

  private static Bentley instance;

  private Application application;

  private BentleyConfig bentleyConfig;

  private OfflineManager engine;

  public boolean hasInitialize;

  private Bentley() {
  }

  public static synchronized Bentley getInstance() {
    if (instance == null) {
      instance = new Bentley();
    }
    return instance;
  }

  public static void initialize(BentleyConfig config) {
    Bentley bentley = Bentley.getInstance();
    // Set true even when the switch is off and no engine is built; isEnable tells these cases
    // apart.
    bentley.hasInitialize = true;
    bentley.application = config.getApplication();
    bentley.bentleyConfig = config;
    if (bentley.isSwitchOn()) {
      bentley.engine = new OfflineManager();
      bentley.engine.startup();
    }
  }

  public BentleyConfig getBentleyConfig() {
    return bentleyConfig;
  }

  /**
   * Needs an engine, so check isEnable first; the same holds for getResourceManager and
   * getTaskExecutor.
   */
  public ProviderLocator getProviderManager() {
    return this.engine.getConfig();
  }

  public ResourceFacade getResourceManager() {
    return engine.getResourceFacade();
  }

  /**
   * On when an engine was built and the switch is on.
   */
  public boolean isEnable() {
    return engine != null && isSwitchOn();
  }

  private boolean isSwitchOn() {
    // Asked again on each isEnable call, so a runtime config can turn the library off after the
    // engine was built.
    if (bentleyConfig == null || bentleyConfig.getRuntimeConfig() == null) {
      return true;
    }
    return bentleyConfig.getRuntimeConfig().onLineSwitch();
  }

  public Application getApplication() {
    return application;
  }

  public TaskExecutor getTaskExecutor() {
    return engine.getTaskExecutor();
  }
}
