package com.weltetia.common.jdreactFramework;

import java.io.File;

/**
 * Where plugins live on disk: downloads under rootDir, installed plugins under baseDir
 * (<name>/backup0 and backup1), Flutter assets under backupDir. The host app sets them.
 */
public class PluginDirectory {
    public static File rootDir;
    public static File baseDir;
    public static File backupDir;
}
