/*
 * Listener for a dialog's left button, right button and checkbox changes.
 */
package com.jd.lib.unification.album.mInterface;

public interface IDialogListener {

    void onLeftClick();

    void onRightClick();

    void onCheckClick(boolean isChecked);
}
