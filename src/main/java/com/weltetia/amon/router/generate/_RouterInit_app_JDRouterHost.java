/*
 * Adds one route through _RouterTableHelper: path /router/FirstTestActivity, two empty strings
 * before it, mapped to RouterTestActivity, with false last.
 */
package com.weltetia.amon.router.generate;

import com.weltetia.amon.router.module.RouteMeta;
import com.weltetia.mpaas.demo.modules.jdrouter.RouterTestActivity;

public final class _RouterInit_app_JDRouterHost {
    public static void init() {
        _RouterTableHelper.addRouterUri(new RouteMeta("","","/router/FirstTestActivity", RouterTestActivity.class,false));
    }
}
