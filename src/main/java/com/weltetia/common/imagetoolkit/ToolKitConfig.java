/*
 * Supplies the toolkit's name and whether it is enabled.
 */
package com.weltetia.common.imagetoolkit;

public interface ToolKitConfig {
    String getName();

    boolean isEnabled();
}
