/*
 * Fresco request listener base that subclasses extend to receive progress for each url.
 */
package com.jd.drawee.listener;

public abstract class ProgressCallback extends com.facebook.imagepipeline.listener.BaseRequestListener {

    public abstract void onProgress(String url, long current, long total, int prog);

}
