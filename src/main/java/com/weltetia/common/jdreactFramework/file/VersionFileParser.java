package com.weltetia.common.jdreactFramework.file;

import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.PluginDirectory;
import com.weltetia.common.jdreactFramework.download.PluginVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a plugin's <name>.version file, a properties file with name, version, extraInfo and
 * extraData.
 */
public class VersionFileParser {

    /** Null when the file is missing or unreadable. */
    public static PluginVersion parseVersionFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return parseVersionFile(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static PluginVersion parseVersionFile(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        PluginVersion version = new PluginVersion();
        version.name = properties.getProperty("name");
        version.version = properties.getProperty("version");
        version.extraInfo = properties.getProperty("extraInfo");
        version.extraData = properties.getProperty("extraData");
        return version;
    }

    /** Each directory under dir, name to path. */
    public static Map<String, String> parseVersionMap(File dir) {
        Map<String, String> dirs = new HashMap<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    dirs.put(child.getName(), child.getAbsolutePath());
                }
            }
        }
        return dirs;
    }

    /** Each plugin bundled in the assets, name to the asset path of jdreact/<name>/<name>.version. */
    public static Map<String, String> loadAssetVersionMap() {
        Map<String, String> versions = new HashMap<>();
        try {
            for (String name : AppHolder.getInstance().getContext().getAssets().list("jdreact")) {
                String dir = "jdreact/" + name;
                if (Arrays.asList(AppHolder.getInstance().getContext().getAssets().list(dir)).contains(name + ".version")) {
                    versions.put(name, dir + "/" + name + ".version");
                }
            }
        } catch (IOException e) {
            LogUtil.error("VersionFileParser", e.toString());
        }
        return versions;
    }

    /** Each installed plugin, name to its directory under PluginDirectory.baseDir. */
    public static Map<String, String> listPluginDirs() {
        return parseVersionMap(PluginDirectory.baseDir);
    }
}
