/*
 * Contract for a router target that opens itself from a context and a JSON object of parameters.
 */
package com.jd.android.hybrid.router;

import android.content.Context;

import org.json.JSONObject;

public interface IModule {

    void show(Context context, JSONObject p);
}
