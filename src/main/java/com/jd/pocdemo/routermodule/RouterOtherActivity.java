package com.jd.pocdemo.routermodule;

/**
 * Route target of the bare path /router/RouterOtherActivity; the same screen as RouterActivity.
 */
public class RouterOtherActivity extends RouterActivity {
}
