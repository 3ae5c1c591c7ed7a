/*
 * Adds two routes through _RouterTableHelper: /router/RouterActivity with "testscheme" and
 * "testhost" as its first two arguments, and /router/RouterOtherActivity with empty strings there;
 * each RouteMeta ends with false.
 */
package com.weltetia.amon.router.generate;

import com.jd.pocdemo.routermodule.RouterActivity;
import com.jd.pocdemo.routermodule.RouterOtherActivity;
import com.weltetia.amon.router.module.RouteMeta;

public final class _RouterInit_routermodule_44cd472d659c15015d9a2d7f9538fd69 {
    public static void init() {
        _RouterTableHelper.addRouterUri(new RouteMeta("testscheme","testhost","/router/RouterActivity", RouterActivity.class,false));
        _RouterTableHelper.addRouterUri(new RouteMeta("","","/router/RouterOtherActivity", RouterOtherActivity.class,false));
    }
}
