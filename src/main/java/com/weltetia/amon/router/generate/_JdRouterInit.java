/*
 * Fills the route table by running two static initializers, _RouterInit_app_JDRouterHost first.
 */
package com.weltetia.amon.router.generate;

public class _JdRouterInit {
    public static void init() {
        _RouterInit_app_JDRouterHost.init();
        _RouterInit_routermodule_44cd472d659c15015d9a2d7f9538fd69.init();
    }

}
