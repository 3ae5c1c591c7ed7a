package com.weltetia.common.jdreactFramework.interfaces;

import androidx.fragment.app.Fragment;

/**
 * What a page does for the React view it holds: links, native actions, the top bar, back and exit.
 */
public interface ReactPageListener {
    void handleLink(String url);

    void handleNativeAction(String eventName);

    void setTopBarVisible(boolean visible);

    boolean interceptBack();

    Fragment createChildFragment(String scene);

    void exitPage();
}
