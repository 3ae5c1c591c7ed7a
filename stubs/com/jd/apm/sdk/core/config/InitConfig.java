/*
 * Stand-in for the settings class of JD's APM report core (com.jd.apm.sdk.core), which no registry
 * serves: the values SentryConfig hands to StrategyManager.init.
 */
package com.jd.apm.sdk.core.config;

public class InitConfig {

    /** Supplies the account id when it is not set directly. */
    public interface AccountIdConfig {
    }

    /** Supplies the device's uuid when it is not set directly. */
    public interface UuidConfig {
    }

    final String appId;
    String secretKey;
    String uuid;
    String accountId;
    String versionName;
    String versionCode;
    String sdkVersion;
    String gatewayOnlineHost;
    String gatewayBetaHost;
    String gatewayAppId;
    String gatewayHostHeader;
    String partner;

    public InitConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountIdConfig(AccountIdConfig accountIdConfig) {
    }

    public void setUuidConfig(UuidConfig uuidConfig) {
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setGatewayOnlineHost(String gatewayOnlineHost) {
        this.gatewayOnlineHost = gatewayOnlineHost;
    }

    public void setGatewayBetaHost(String gatewayBetaHost) {
        this.gatewayBetaHost = gatewayBetaHost;
    }

    public void setGatewayAppId(String gatewayAppId) {
        this.gatewayAppId = gatewayAppId;
    }

    public void setGatewayHostHeader(String gatewayHostHeader) {
        this.gatewayHostHeader = gatewayHostHeader;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    /** The fields every report carries. */
    public String[] identity() {
        return new String[]{"appId", appId, "uuid", uuid, "accountId", accountId, "versionName", versionName,
                "versionCode", versionCode, "partner", partner, "gatewayAppId", gatewayAppId};
    }

    /** The report server: the beta gateway host in debug, else the online one. */
    public String host(boolean debug) {
        return debug ? gatewayBetaHost : gatewayOnlineHost;
    }
}
