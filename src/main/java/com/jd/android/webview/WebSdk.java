/*
 * Keeps process-wide static state for the web SDK: the Application, the registered JS interfaces
 * and URL checkers, and weak references to the current MFragment and WebViewActivity. init stores
 * the Application and then starts the X5 browser core through QbSdk. getApp returns null until
 * init has run, and other classes, such as FileDisplayActivity, call it. Each add or remove method
 * updates the global list and also forwards the change to whatever fragment is still reachable
 * through the weak references, so a page that is already open sees the change at once. register
 * only forwards to ProviderManager.
 */
package com.jd.android.webview;

import android.app.Application;

import com.jd.android.webview.provider.IBaseProvider;
import com.jd.android.webview.provider.ProviderManager;
import com.jd.android.webview.ui.MFragment;
import com.jd.android.webview.ui.WebViewActivity;
import com.jd.android.webview.utils.Logger;
import com.jd.android.webview.web.IJsInterface;
import com.jd.android.webview.web.IUrlChecker;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSdk {
    /**
     * Weak references, so this static field does not keep a closed fragment or activity alive;
     * get() can return null once it is collected or after the clear methods run.
     */
    private static WeakReference<MFragment> currentFragmentRef;
    private static WeakReference<WebViewActivity> currentWebViewActivityRef;
    private static Application app;
    /**
     * Both lists are created lazily on the first add, so their getters return null until then;
     * CopyOnWriteArrayList lets readers iterate while entries are added or removed.
     */
    private static List<IJsInterface> jsInterfaces;
    private static List<IUrlChecker> urlCheckers;

    public static void setMFragmentRef(WeakReference<MFragment> currentFragmentRef) {
        WebSdk.currentFragmentRef = currentFragmentRef;
    }

    public static void setWebViewActivityRef(WeakReference<WebViewActivity> currentWebViewActivityRef) {
        WebSdk.currentWebViewActivityRef = currentWebViewActivityRef;
    }

    /**
     * clear() empties the reference but leaves the field non-null, so later add and remove calls
     * find get() null and skip the fragment.
     */
    public static void mFragmentRefClear(){
        if(currentFragmentRef != null) {
            currentFragmentRef.clear();
        }
    }

    public static void webViewActivityClear(){
        if(currentWebViewActivityRef != null) {
            currentWebViewActivityRef.clear();
        }
    }

    public static void init(Application app){
        init(app, false);
    }

    /**
     * Logging is switched on first so that the X5 callbacks below can log, and app is stored
     * before initX5 because initX5 reads it back through getApp().
     */
    public static void init(Application app, boolean isLogEnabled){
        Logger.setLogEnabled(isLogEnabled);
        WebSdk.app = app;
        initX5();
    }

    private static void initX5() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5内核初始化完成的回调
                Logger.d("X5Core", "onViewInitFinished is " + isX5Core);
            }
            @Override
            public void onCoreInitFinished() {
            }
        };
        // Lets the X5 core download over mobile data, not only over Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Logger.d("X5Core", "onDownloadFinish!");
            }

            @Override
            public void onInstallFinish(int i) {
                Logger.d("X5Core", "onInstallFinish!");
            }

            @Override
            public void onDownloadProgress(int i) {
                Logger.d("X5Core", "onDownloadProgress: " + i);
            }
        });
        // The outcome is reported only through cb and the listener above, and both of them just
        // log it.
        QbSdk.initX5Environment(WebSdk.getApp(), cb);
    }

    public static Application getApp() {
        return app;
    }

    static public List<IJsInterface> getJsInterfaces() {
        return jsInterfaces;
    }

    static public List<IUrlChecker> getUrlCheckers() {
        return urlCheckers;
    }

    /**
     * Unlike addUrlChecker there is no contains check, so adding the same instance twice stores it
     * twice, and one removeJavascriptInterface call removes only the first copy.
     */
    static public void addJavascriptInterface(IJsInterface jsInterface) {
        if(jsInterfaces == null) {
            jsInterfaces = new CopyOnWriteArrayList<IJsInterface>();
        }
        jsInterfaces.add(jsInterface);
        // The interface is also pushed into the live fragment so that an already loaded page gets
        // it, while the list above serves fragments that are created later.
        if(currentFragmentRef != null) {
            MFragment mFragment = currentFragmentRef.get();
            if(mFragment != null) {
                mFragment.addJavascriptInterface(jsInterface);
            }
        }
        // The activity hosts its own MFragment, which is reached through getMFragment and may be
        // null.
        if(currentWebViewActivityRef != null) {
            WebViewActivity webViewActivity = currentWebViewActivityRef.get();
            if(webViewActivity != null) {
                MFragment mFragment = webViewActivity.getMFragment();
                if(mFragment != null){
                    mFragment.addJavascriptInterface(jsInterface);
                }
            }
        }
    }

    /**
     * 注销Js交互事件
     */
    static public void removeJavascriptInterface(IJsInterface jsInterface) {
        // When the list was never created, or the item is not in it, the list stays unchanged, but
        // the removal is still forwarded to the live fragments.
        if(jsInterfaces != null) {
            jsInterfaces.remove(jsInterface);
        }
        if(currentFragmentRef != null){
            MFragment mFragment = currentFragmentRef.get();
            if(mFragment != null){
                mFragment.removeJavascriptInterface(jsInterface);
            }
        }
        if(currentWebViewActivityRef != null) {
            WebViewActivity webViewActivity = currentWebViewActivityRef.get();
            if(webViewActivity != null) {
                MFragment mFragment = webViewActivity.getMFragment();
                if(mFragment != null){
                    mFragment.removeJavascriptInterface(jsInterface);
                }
            }
        }
    }

    /**
     * 增加UrlChecker
     */
    static public void addUrlChecker(IUrlChecker urlChecker) {
        if(urlCheckers == null) {
            urlCheckers = new CopyOnWriteArrayList<IUrlChecker>();
        }
        // Duplicates are kept out of the global list only; the forwarding below still runs when
        // the checker was already present.
        if(!urlCheckers.contains(urlChecker)) {
            urlCheckers.add(urlChecker);
        }
        if(currentFragmentRef != null) {
            MFragment mFragment = currentFragmentRef.get();
            if(mFragment != null) {
                mFragment.addUrlChecker(urlChecker);
            }
        }
        if(currentWebViewActivityRef != null) {
            WebViewActivity webViewActivity = currentWebViewActivityRef.get();
            if(webViewActivity != null) {
                MFragment mFragment = webViewActivity.getMFragment();
                if(mFragment != null){
                    mFragment.addUrlChecker(urlChecker);
                }
            }
        }
    }

    static public void removeUrlChecker(IUrlChecker urlChecker) {
        if(urlCheckers != null) {
            urlCheckers.remove(urlChecker);
        }
        if(currentFragmentRef != null){
            MFragment mFragment = currentFragmentRef.get();
            if(mFragment != null){
                mFragment.removeUrlChecker(urlChecker);
            }
        }
        if(currentWebViewActivityRef != null) {
            WebViewActivity webViewActivity = currentWebViewActivityRef.get();
            if(webViewActivity != null) {
                MFragment mFragment = webViewActivity.getMFragment();
                if(mFragment != null){
                    mFragment.removeUrlChecker(urlChecker);
                }
            }
        }
    }

    static public <T extends IBaseProvider> void register (Class<T> baseClass, Class<? extends T> implClass) {
        ProviderManager.register(baseClass, implClass);
    }

}
