/*
 * Declares five callbacks that each answer through two JsPromise objects, one named for success
 * and one for errors, and that may also take a name or an untyped HashMap of parameters.
 */
package com.weltetia.common.jdreactFramework.callback;

import com.weltetia.common.jdreactFramework.JsPromise;

import java.util.HashMap;

public interface ActionHandler {
    void resolve(JsPromise promise, JsPromise errPromise);

    void resolveNamed(String name, JsPromise promise, JsPromise errPromise);

    void resolveParams(HashMap params, JsPromise promise, JsPromise errPromise);

    void reject(HashMap params, JsPromise successPromise, JsPromise failurePromise);

    void complete(HashMap params, JsPromise successPromise, JsPromise failurePromise);
}
