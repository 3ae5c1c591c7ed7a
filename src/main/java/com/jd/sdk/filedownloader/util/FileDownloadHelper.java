package com.jd.sdk.filedownloader.util;

/**
 * The context of the download library: the application from FileDownloader.init, the service
 * once it runs.
 */
public final class FileDownloadHelper {
    public static android.content.Context Context;
}
