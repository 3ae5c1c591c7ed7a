/*
 * Receives the shared OaidInfo once an OAID request finishes.
 */
package com.jd.android.oaid;

public interface OaidCallback {

    void onResult(OaidInfo info);
}
