/*
 * Base activity that passes its launch intent to JumpHandler on creation and forwards activity
 * results to an optional IActivityResult.
 */
package com.jd.android.hybrid.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.android.hybrid.jump.JumpHandler;

public class InterfaceActivity extends AppCompatActivity {
    /**
     * While null, results stop at the superclass.
     */
    public IActivityResult activityResult;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResult != null) {
            activityResult.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a recreated activity handles its launch intent again.
        JumpHandler.handleIntent(this, getIntent());
    }
}
