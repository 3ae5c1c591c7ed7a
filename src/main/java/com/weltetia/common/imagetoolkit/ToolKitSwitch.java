/*
 * Reports whether the toolkit is available; ImageToolKit's default says no.
 */
package com.weltetia.common.imagetoolkit;

public interface ToolKitSwitch {
    boolean isAvailable();
}
