/*
 * Jumps to an M page by passing the whole bundle to the base forwardM, which reads its url key.
 */
package com.jd.android.hybrid.jump.deshandler;

import android.content.Context;
import android.os.Bundle;

/**
 * 跳转M页
 */

public class JumpToM extends BaseDesJump {

    @Override
    public void forward(Context cxt, Bundle bundle) {
        forwardM(cxt, bundle);
    }

}
