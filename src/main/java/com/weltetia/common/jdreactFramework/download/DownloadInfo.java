/*
 * Plain record for one downloadable dynamic package: name, version name and code, URL, md5, size
 * and status, all public and unvalidated.
 */
package com.weltetia.common.jdreactFramework.download;

public class DownloadInfo {
    /**
     * 动态包名
     */
    public String name;
    /**
     * 版本名
     */
    public String version;
    /**
     * 下载地址
     */
    public String url;
    /**
     * md5
     */
    public String md5;
    /**
     * 版本号
     */
    public int versionCode;

    /**
     * 包大小
     */
    public double size;

    /**
     * 下载状态
     */
    public int status;
}
