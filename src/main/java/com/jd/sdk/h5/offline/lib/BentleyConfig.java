/*
 * Settings for the offline library, exposed through getters only and built through a Builder that
 * takes the Application up front; the private constructor copies every builder field. Account id
 * and uuid are resolved at read time, and when a runtime config is present its values win over
 * those set on the builder. The runtime config also supplies the switch that Bentley checks at
 * startup and on each isEnable call.
 */
package com.jd.sdk.h5.offline.lib;

import android.app.Application;

public class BentleyConfig {
  private boolean isDebug = false;

  //应用id
  private String appId;

  //账号id
  private String accountId;

  //uuid
  private String uuid;

  //app version name
  private String versionName;

  //app version code
  private String versionCode;

  /**
   * False here but true by default in the Builder, so getDefault reports offline while a built
   * config reports online unless setIsOnline(false) was called.
   */
  private boolean isOnline;

  private Application application;

  private OnEventListener eventListener;

  private GateWaySignInfo gateWaySignInfo;

  private BentleyConfig.IRuntimeConfig runtimeConfig;

  private BentleyConfig() {

  }

  /**
   * Only way to get a Builder, since its constructor is private; the Application given here is the
   * one Bentley later stores.
   */
  public static Builder newBuilder(Application application) {
    return new Builder(application);
  }

  private BentleyConfig(Builder builder) {
    this.application = builder.application();
    this.isDebug = builder.isDebug();
    this.accountId = builder.accountId;
    this.uuid = builder.uuid;
    this.appId = builder.appId;
    this.runtimeConfig = builder.runtimeConfig;
    this.versionName = builder.versionName;
    this.versionCode = builder.versionCode;
    this.isOnline = builder.isOnline;
    this.eventListener = builder.eventListener;
    this.gateWaySignInfo = builder.gateWaySignInfo;
  }

  public IRuntimeConfig getRuntimeConfig() {
    return runtimeConfig;
  }

  /**
   * Returns a config with no application, ids, listener or runtime config, so Bentley treats its
   * switch as on.
   */
  public static BentleyConfig getDefault() {
    return new BentleyConfig();
  }

  public Application getApplication() {
    return application;
  }

  public boolean isDebug() {
    return isDebug;
  }

  public String getAccountId() {
    // A runtime config returning "a1" makes this return "a1" even after setAccountId("b2"); its
    // value is used as returned, null included, and read anew on each call, as in getUuid.
    return this.runtimeConfig != null ? runtimeConfig.accountId() : accountId;
  }

  public String getUuid() {
    return this.runtimeConfig != null ? runtimeConfig.uuid() : uuid;
  }

  public String getAppId() {
    return appId;
  }

  public String getVersionName() {
    return versionName;
  }

  public String getVersionCode() {
    return versionCode;
  }

  public boolean isOnline() {
    return isOnline;
  }

  public GateWaySignInfo getGateWaySignInfo() {
    return gateWaySignInfo;
  }

  public OnEventListener getEventListener() {
    return eventListener;
  }

  /**
   * Plain holder with public fields; the config keeps the same reference, so later changes to
   * these fields are seen through getGateWaySignInfo.
   */
  public static class GateWaySignInfo {
    public String appId;
    public String secretKey;
    public String baseUrl;
  }

  public static class Builder {
    private Application application;

    private boolean isDebug = false;

    //应用id
    private String appId;

    //账号id
    private String accountId;

    //uuid
    private String uuid;

    //app version name
    private String versionName;

    //app version code
    private String versionCode;

    private boolean isOnline = true;

    private OnEventListener eventListener;

    private GateWaySignInfo gateWaySignInfo;

    private IRuntimeConfig runtimeConfig;

    private Builder(Application application) {
      this.application = application;
    }

    /**
     * Read by the BentleyConfig constructor together with the private isDebug getter.
     */
    public Application application() {
      return this.application;
    }

    private boolean isDebug() {
      return this.isDebug;
    }

    public Builder setAppId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder setAccountId(String accountId) {
      this.accountId = accountId;
      return this;
    }

    public Builder setUUID(String uuid) {
      this.uuid = uuid;
      return this;
    }

    /**
     * When set, overrides account id and uuid and decides whether the library is switched on.
     */
    public Builder setRuntimeConfig(IRuntimeConfig runtimeConfig) {
      this.runtimeConfig = runtimeConfig;
      return this;
    }

    public Builder setGatewaySignInfo(GateWaySignInfo gateWaySignInfo) {
      this.gateWaySignInfo = gateWaySignInfo;
      return this;
    }

    public Builder setIsDebug(boolean isDebug) {
      this.isDebug = isDebug;
      return this;
    }

    public Builder setVersionName(String versionName) {
      this.versionName = versionName;
      return this;
    }

    public Builder setVersionCode(String versionCode) {
      this.versionCode = versionCode;
      return this;
    }

    public Builder setIsOnline(boolean isOnline) {
      this.isOnline = isOnline;
      return this;
    }

    public Builder setEventListener(OnEventListener eventListener) {
      this.eventListener = eventListener;
      return this;
    }

    /**
     * Each call makes a new config from the builder's current values, so one builder can produce
     * several configs.
     */
    public BentleyConfig build() {
      return new BentleyConfig(this);
    }
  }

  /**
   * Queried on every read rather than cached, so implementations may return changing values;
   * onLineSwitch decides whether Bentley builds its engine and whether isEnable reports true.
   */
  public interface IRuntimeConfig {
    /**
     * 账号id
     *
     * @return accountId
     */
    String accountId();

    /**
     * 用户uuid
     *
     * @return uuid
     */
    String uuid();

    /**
     * 离线包功能开关
     *
     * @return true-开启， false-关闭
     */
    boolean onLineSwitch();
  }

  /**
   * Stored as given by the builder and returned by getEventListener; it is null when
   * setEventListener was never called.
   */
  public interface OnEventListener {
    /**
     * 包命中（包资源）
     *
     * @param pkgId   命中包id
     * @param pkgVer  命中包版本
     */
    void onHitPackage(String pkgId, String pkgVer);

    /**
     * 包下载（包资源）
     *
     * @param pkgId 命中包id
     * @param statusCode 下载结果
     */
    void onDownloadPackage(String pkgId, String statusCode);
  }
}
