/*
 * Receives a toolkit event's type, ErrorReport and extra text.
 */
package com.weltetia.common.imagetoolkit;

import com.weltetia.app.image.loader.error.ErrorReport;

public interface ToolKitCallback {
    void onEvent(String type, ErrorReport errorReport, String extra);
}
