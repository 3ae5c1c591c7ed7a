/*
 * Lets the local download service pass out its LocalDownloadBinder and signal release through
 * start.
 */
package com.jd.sdk.filedownloader.service.server.local;

public interface LocalServiceCallback {

  void start();

  void setBinder(final LocalDownloadBinder binder);
}
