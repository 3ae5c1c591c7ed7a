/*
 * Receives an activity's request code, result code and result intent.
 */
package com.jd.android.hybrid.activity;

import android.content.Intent;

public interface IActivityResult {

    void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent);
}
