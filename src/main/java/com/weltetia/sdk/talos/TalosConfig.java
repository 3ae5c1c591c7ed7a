/*
 * Holds the logging settings that LogSdk and its core read: values fixed through Builder, key and
 * IV bytes cut from the app key, and a ConfigData whose strategy supplies size, retention, record,
 * queue, enabled, tag, file-name and process settings. Strategy getters convert units on read, for
 * example multiplying by 1024 or by 86400000. A usable config is built with new
 * TalosConfig.Builder(context), its setters, then build(); only that path sets context and
 * coreConfig. pin and uuid are the only values with public setters after build.
 */
package com.weltetia.sdk.talos;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.sdk.talos.inner.config.ConfigData;
import com.weltetia.sdk.talos.inner.util.ProcessInfo;

public class TalosConfig {
  private String serverUrl;

  private Context context;

  /**
   * First 16 characters of the app key, encoded with the platform default charset.
   */
  private byte[] key;

  private byte[] iv;

  private boolean encrypted;

  /**
   * Minimum level LogSdk.log accepts; Builder defaults it to 5.
   */
  private int level;

  private boolean debug;

  private String appKey;

  private String platform;

  private String host;

  private ConfigData coreConfig;

  private String pin;

  private String uuid;

  String tagPrefix = "";
  String tagSuffix = "";
  
  String bucket = "";
  String bucketKey = "";

  /**
   * Leaves context, coreConfig, key and iv null; create() uses it, and so does LogSdk.getConfig
   * before init.
   */
  public TalosConfig() {
  }

  /**
   * Needs a 32-character appKey from setAppKey: with the default empty key, substring(0, 16)
   * throws StringIndexOutOfBoundsException and build() does not return.
   */
  private TalosConfig(Builder builder) {
    // appKey 前 16 位作密钥，后 16 位作向量
    key = builder.appKey.substring(0, 16).getBytes();
    iv = builder.appKey.substring(16).getBytes();
    this.encrypted = builder.encrypted;
    this.level = builder.level;
    this.debug = builder.debug;
    this.appKey = builder.appKey;
    this.platform = builder.platform;
    this.host = builder.host;
    this.serverUrl = builder.serverUrl;
    this.tagPrefix = builder.tagPrefix;
    this.tagSuffix = builder.tagSuffix;
    this.bucket = builder.bucket;
    this.bucketKey = builder.bucketKey;
    this.context = builder.context;
    // Strategy values come from this ConfigData built from the context, not from the Builder.
    this.coreConfig = new ConfigData(this.context);
  }

  public static TalosConfig create() {
    return new TalosConfig();
  }


  public String getBucket() {
    return bucket;
  }
  
  public String getBucketKey() {
    return bucketKey;
  }

  public void setPin(String pin) {
    this.pin = pin;
  }

  /**
   * key and iv are non-null on every built config, so this mainly checks that an app key was set.
   */
  public boolean isValid() {
    return !TextUtils.isEmpty(appKey) && key != null && iv != null;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * 在 LogSdk 初始化后获取日志配置信息
   */
  public ConfigData getCoreConfig() {
    return coreConfig;
  }

  public Context getContext() {
    return context;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public String getPin() {
    return pin;
  }

  public String getUuid() {
    return uuid;
  }

  /**
   * Strategy maxFileSize times 1024, e.g. 512 gives 524288.
   */
  public long getMaxFileSize() {
    return coreConfig.strategy.maxFileSize * 1024L;
  }

  /**
   * @return 根据配置返回要保留的日志保留时间戳，时间单位为毫秒
   */
  public long getRetentionMillis() {
    // 天 -> 毫秒
    return coreConfig.strategy.retentionDays * 86400000L;
  }

  /**
   * LogSdk.log stops adding entries once its queue holds this many.
   */
  public long getMaxRecords() {
    // 数量
    return coreConfig.strategy.maxRecords;
  }


  /**
   * @return 日志文件目录的最大空间限制，以字节为单位
   */
  public long getMaxTotalBytes() {
    //MB -> B
    return coreConfig.strategy.maxTotalSize * 1048576L;
  }

  /**
   * LogSdk.log bounds its queue with getMaxRecords, not with this value.
   */
  public int getQueueSize() {
    return coreConfig.strategy.queueSize;
  }

  public String getLogDir() {
    return coreConfig.strategy.logDir;
  }

  /**
   * @return 日志是否开启
   */
  public boolean isEnabled() {
    return coreConfig.strategy.enabled;
  }

  public String getTag() {
    return coreConfig.strategy.tag;
  }

  public String getFileName() {
    return coreConfig.strategy.fileName;
  }

  public int getLevel() {
    return level;
  }

  /**
   * @return 根据配置判断当前进程是否为日志所在进程
   */
  public boolean isMainProcess() {
    // Without ConfigData, as with the no-argument constructor, no process counts as the log
    // process.
    if (coreConfig == null) {
      return false;
    }
    // The current process name is looked up in the strategy's process list.
    return coreConfig.strategy.processes.contains(ProcessInfo.getProcessName());
  }

  public byte[] getKey() {
    return key;
  }

  public byte[] getIv() {
    return iv;
  }

  public boolean isDebug() {
    return debug;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getPlatform() {
    return platform;
  }

  public String getHost() {
    return host;
  }

  public String getTagPrefix() {
    return tagPrefix;
  }

  public String getTagSuffix() {
    return tagSuffix;
  }

  public static final class Builder {
    String platform = "";
    String host = "";
    String serverUrl = "";
    String tagPrefix = "";
    String tagSuffix = "";
    String bucket = "";
    String bucketKey = "";
    Context context;
    boolean debug = false;
    String appKey = "";
    int level = 5;
    private boolean encrypted = true;

    /**
     * Context is the only constructor input; every other field has a default.
     */
    public Builder(Context context) {
      this.context = context;
    }

    /**
     * 设置日志核心库上报阈值
     *
     * @param level the threshold, accepted from 0 to 60
     * @return the builder
     */
    public final Builder setLevel(int level) {
      // Values outside 0 to 60 are ignored and the previous level is kept, e.g. setLevel(70)
      // leaves 5.
      if (level >= 0 && level <= 60) {
        this.level = level;
      }
      return this;
    }
    
    public final Builder setServerUrl(String serverUrl) {
      this.serverUrl = serverUrl;
      return this;
    }

    public final Builder setDebug(boolean isDebug) {
      this.debug = isDebug;
      return this;
    }
    
    /**
     * Each call makes a new TalosConfig with its own ConfigData.
     */
    public final TalosConfig build() {
      return new TalosConfig(this);
    }
    
    public final Builder setAppKey(String appKey) {
      // Only an exact length of 32 passes, giving 16 characters each for key and iv; a null appKey
      // throws NullPointerException here instead.
      if (appKey.length() != 32) {
        throw new IllegalArgumentException("config parameter appkey`s format is not right, appkey must be 32-bit");
      }
      this.appKey = appKey;
      return this;
    }

    public final Builder setTagPrefix(String tagPrefix) {
      this.tagPrefix = tagPrefix;
      return this;
    }

    public final Builder setBucket(String bucket) {
      this.bucket = bucket;
      return this;
    }

    public final Builder setBucketKey(String bucketKey) {
      this.bucketKey = bucketKey;
      return this;
    }

    public final Builder setPlatform(String platform) {
      this.platform = platform;
      return this;
    }

    public final Builder setHost(String host) {
      this.host = host;
      return this;
    }

  }
}
