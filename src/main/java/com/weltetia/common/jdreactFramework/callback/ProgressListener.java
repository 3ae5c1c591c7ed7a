/*
 * Callback that reports progress for one named file as a progress count against a total.
 */
package com.weltetia.common.jdreactFramework.callback;

public interface ProgressListener {
    void onUpdate(String fileName, int total, int progress);
}
