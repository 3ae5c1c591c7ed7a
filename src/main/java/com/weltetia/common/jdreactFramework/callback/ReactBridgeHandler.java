/*
 * Declares the operations of a bridge handler. Some open something from an Activity by bundle
 * name, by parameters or by a flag. Others report lifecycle and result events, call by name or
 * with parameters, or send events. All of these answer through a pair of JsPromise objects, and
 * the remaining methods read an untyped HashMap and return a boolean or string directly.
 */
package com.weltetia.common.jdreactFramework.callback;

import android.app.Activity;

import com.weltetia.common.jdreactFramework.JsPromise;

import java.util.HashMap;

public interface ReactBridgeHandler {
    void dispatch(JsPromise promise, JsPromise errPromise);

    /**
     * Only the three open methods take an Activity.
     */
    void openWithName(Activity activity, String bundleName, JsPromise promise, JsPromise errPromise);

    void openWithParams(Activity activity, HashMap params, JsPromise promise, JsPromise errPromise);

    void openWithFlag(Activity activity, boolean flag, JsPromise promise, JsPromise errPromise);

    void notifyReady(JsPromise promise, JsPromise errPromise);

    void onSuccess(JsPromise promise, JsPromise errPromise);

    void onFailure(JsPromise promise, JsPromise errPromise);

    void onError(JsPromise promise, JsPromise errPromise);

    void onCancel(JsPromise promise, JsPromise errPromise);

    void onProgress(JsPromise promise, JsPromise errPromise);

    void onResume(JsPromise promise, JsPromise errPromise);

    void onPause(JsPromise promise, JsPromise errPromise);

    void callNamed(String name, JsPromise successPromise, JsPromise failurePromise);

    void callWithParams(HashMap params, JsPromise successPromise, JsPromise failurePromise);

    void sendEvent(HashMap params, JsPromise successPromise, JsPromise failurePromise);

    /**
     * These checks and the two getters below return their answer directly instead of through
     * promises.
     */
    boolean isEnabled(HashMap params);

    boolean isValid(HashMap params);

    boolean isVisible(HashMap params);

    String getUrl(HashMap params);

    String getToken(HashMap params);
}
