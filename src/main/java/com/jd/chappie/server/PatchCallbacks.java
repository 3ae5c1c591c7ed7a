/*
 * An empty type; PatchListenerImpl only stores an instance of it.
 */
package com.jd.chappie.server;

public final class PatchCallbacks {
}
