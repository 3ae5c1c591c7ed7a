/*
 * Bridge object for page script. showToast, marked @JavascriptInterface, shows a short toast
 * prefixed with "Hi ~" using the application context from WebSdk. getName supplies "OBJ" when the
 * object is registered.
 */
package com.weltetia.mpaas.demo.modules.h5container;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jd.android.webview.WebSdk;
import com.jd.android.webview.web.IJsInterface;

public class ToastJsInterface implements IJsInterface {
    @JavascriptInterface
    public void showToast(String text){
        Toast.makeText(WebSdk.getApp(),"Hi ~" +text,Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getName() {
        return "OBJ";
    }
}
