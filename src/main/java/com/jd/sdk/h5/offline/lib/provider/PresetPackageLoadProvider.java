/*
 * Loads preset packages; it takes no input and returns nothing.
 */
package com.jd.sdk.h5.offline.lib.provider;

public interface PresetPackageLoadProvider {
    void loadPresetPackage();
}
