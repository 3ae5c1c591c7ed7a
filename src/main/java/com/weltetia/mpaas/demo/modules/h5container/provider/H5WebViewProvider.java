/*
 * Supplies the web container with a fixed user agent string, an open-app scheme, and fixed
 * placeholder values for the index page and phone info.
 */
package com.weltetia.mpaas.demo.modules.h5container.provider;

import android.os.Build;

import com.jd.android.hybrid.NativeAttributeHelper;
import com.jd.android.webview.provider.IWebViewProvider;
import com.jd.android.webview.utils.NetUtils;
import com.weltetia.mpaas.demo.init.MyApp;

public class H5WebViewProvider implements IWebViewProvider {

    @Override
    public String getUserAgent() {
        //You can use the following code to construct the UA
        StringBuffer sb = new StringBuffer();
        // Fields are joined with semicolons, giving demoapp;android;1.0.0;<OS release>;<device
        // UUID>;network/<type>;model/<model>;appBuild/10;partner/;; with an empty partner value
        // and a trailing empty field.
        sb.append("demoapp")
                .append(";android;")
                .append("1.0.0")
                .append(";")
                .append(Build.VERSION.RELEASE)
                .append(";")
                .append(NativeAttributeHelper.getUUID(MyApp.getInstance()))
                .append(";")
                .append("network/")
                .append(NetUtils.getNetworkType(MyApp.getInstance()))
                .append(";")
                .append("model/")
                .append(Build.MODEL)
                .append(";")
                .append("appBuild/10")
                .append(";")
                .append("partner/")
                .append(";")
                .append(";");
        return sb.toString();
    }

    @Override
    public String getIndexHtml() {
        // No index HTML is supplied by this provider.
        return null;
    }

    @Override
    public String getOpenAppScheme() {
        return "openapp.jpass";
    }

    @Override
    public String getPhoneBasicInfo() {
        return "test";
    }
}
