package com.weltetia.common.jdreactFramework;

/**
 * A JavaScript promise that a bridge handler answers (the callback interfaces take it as a type).
 */
public class JsPromise {
}
