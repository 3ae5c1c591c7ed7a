package com.weltetia.mpaas.demo.startup;

import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The bottom navigation without shift mode: every tab keeps its label and its width.
 */
public class BottomNavigationUtils {

    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
