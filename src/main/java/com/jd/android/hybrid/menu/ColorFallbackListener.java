/*
 * Image load callback that, when loading fails, paints the title bar's app bar with a fallback
 * background colour; success does nothing.
 */
package com.jd.android.hybrid.menu;

import android.graphics.Color;
import android.text.TextUtils;

import com.jd.android.webview.provider.IImageLoaderProvider;

public final class ColorFallbackListener implements IImageLoaderProvider.ImageLoaderListener{
    final TitleBar titleBar;
    final String backgroundColor;

    public ColorFallbackListener(TitleBar titleBar, String backgroundColor) {
        this.titleBar = titleBar;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onFailure(Throwable e) {
        if(!TextUtils.isEmpty(backgroundColor)){
            try {
                // parseColor throws for text it cannot read, such as "#12". The throw is caught,
                // so the bar keeps its current background.
                int color = Color.parseColor(backgroundColor);
                titleBar.appBar.setBackgroundColor(color);
            }catch (Exception ignore){

            }
        }
    }
}
