/*
 * Static table from provider names to implementation class names, filled when the class loads and
 * read by ProviderManagerImpl. The map is public, mutable and concurrent, so entries can be added
 * or replaced at runtime.
 */
package com.jd.sdk.h5.offline.lib.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public  class ProviderRegistry {
   public   static Map<String, String> providerClasses = new ConcurrentHashMap<String, String>();
    static {
        // Keys must match the names passed to locate, and each value must name a class that
        // newInstance can create without arguments.
        providerClasses.put("PresetPackageLoadProvider", "com.jd.sdk.h5.offline.lib.impl.PresetPackageLoaderProviderImpl");
        providerClasses.put("RequestUpdateProvider", "com.jd.sdk.h5.offline.lib.impl.RequestUpdateProviderImpl");
        providerClasses.put("RequestReportProvider", "com.jd.sdk.h5.offline.lib.impl.RequestReportProviderImpl");
        providerClasses.put("UnInstallPackageProvider", "com.jd.sdk.h5.offline.lib.impl.UnInstallPackageProviderImpl");
        providerClasses.put("DownloadProvider", "com.jd.sdk.h5.offline.lib.impl.DownloadProviderImpl");
        providerClasses.put("InstallDownloadPackageProvider", "com.jd.sdk.h5.offline.lib.impl.InstallDownloadPackageProviderImpl");
        providerClasses.put("PackageValidateProvider", "com.jd.sdk.h5.offline.lib.impl.PackageValidateProviderImpl");
    }
}
