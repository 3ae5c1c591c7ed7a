/*
 * Model of a package manifest as filled by OfflineConfigParser: app identity, a base URL, launch
 * options, the supported Android version range and the list of resource files the package
 * provides.
 */
package com.jd.sdk.h5.offline.lib.internal.model;

import java.util.List;

public class OfflineConfig {
    public String appId;
    public String name;
    public String version;
    public String description;
    public String baseUrl;
    public LaunchParams launchParams;
    public PlatformSupport support;
    public List<ResourceItem> items;

    /**
     * appId and version are not in the item JSON; the parser copies them from the enclosing
     * manifest. The parser never fills reserved.
     */
    public static class ResourceItem {
        public String appId;
        public String version;
        public String path;
        public String remoteUrl;
        public String mimeType;
        public String reserved;
        //拦截路径
        public String interceptUrl;
    }

    public static class PlatformSupport {
        public VersionRange android;
    }

    public static class VersionRange {
        public String minSdk;
        public String maxSdk;
        public String minOs;
        public String maxOs;
    }

    public static class LaunchParams {
        public String url;
        public String showTitleBar;
        public String showToolBar;
    }
}
