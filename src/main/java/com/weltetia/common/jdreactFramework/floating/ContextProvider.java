package com.weltetia.common.jdreactFramework.floating;

import android.content.Context;

import com.weltetia.common.jdreactFramework.AppHolder;

public class ContextProvider {
    /** The application, so the floating view outlives no Activity. */
    public static Context getContext() {
        return AppHolder.getInstance().getContext();
    }
}
