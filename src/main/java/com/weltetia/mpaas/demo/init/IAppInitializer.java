/*
 * Startup hooks matching Application.attachBaseContext and onCreate, called by MyApp.
 */
package com.weltetia.mpaas.demo.init;

import android.content.Context;

public interface IAppInitializer {

    void attachBaseContext(Context base);

    void onCreate();
}
