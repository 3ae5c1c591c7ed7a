/*
 * Public-field record for one plugin release: name, version, download URL, checksum, local path
 * and two free-form extra strings.
 */
package com.weltetia.common.jdreactFramework.download;

public class PluginVersion {
    /**
     * 插件名
     */
    public String name;
    /**
     * 版本
     */
    public String version;
    /**
     * 下载路径
     */
    public String downloadUrl;
    /**
     * 校验
     */
    public String checksum;

    public String path;

    public String extraInfo;

    public String extraData;
}
