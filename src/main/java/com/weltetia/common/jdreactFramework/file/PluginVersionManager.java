/*
 * Resolves which version of each React plugin is available by reading ".version" files from the
 * app's bundled assets and from two on-disk backup folders, backup0 and backup1, kept per plugin
 * under PluginDirectory.baseDir, ranking candidates with VersionComparator. Single-plugin lookups
 * (getLocalVersion for backups, readAssetVersion for assets) feed compareVersions and
 * getLatestVersion, while the other methods build name-to-version maps. loadVersionMap keeps a
 * static cached map guarded by a lock and persists it through BundleStateStore. getAllVersions
 * merges that map with a scan of the backups so that, for each plugin, the higher version wins.
 */
package com.weltetia.common.jdreactFramework.file;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.jd.json.parse.JsonMapParser;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.PluginDirectory;
import com.weltetia.common.jdreactFramework.download.PluginVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class PluginVersionManager
{
    /**
     * Cached name-to-version map that loadVersionMap fills and returns as the same instance; it is
     * only read or replaced inside loadVersionMap while the lock is held.
     */
    private static Map<String, String> pluginVersions;
    
    /**
     * Serializes loadVersionMap so that concurrent first calls do not each rebuild and persist the
     * map.
     */
    private static Lock lock;
    
    static {
        PluginVersionManager.lock = new ReentrantLock();
    }

    public static PluginVersion readAssetVersion(final Context context, final String pluginName) {
        try {
            // Asset layout is jdreact/<pluginName>/<pluginName>.version, and the path set on the
            // result is the plugin's asset folder rather than the file.
            final String versionPath = "jdreact" + File.separator + pluginName + File.separator + pluginName + ".version";
            final String assetDir = "jdreact" + File.separator + pluginName;
            final InputStream input = context.getAssets().open(versionPath);
            final PluginVersion version;
            try {
                version = VersionFileParser.parseVersionFile(input);
            } finally {
                // A failure on close is ignored, so an already parsed version is still returned.
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (version != null) {
                version.path = assetDir;
            }
            return version;
        }
        catch (Exception ex) {
            // Any failure, including a missing asset, yields null rather than an exception.
            return null;
        }
    }
    
    /**
     * Ties go to first: for "2.0" and "2.0.0" the missing third part counts as 0, the comparison
     * returns 0, and first is returned.
     */
    private static PluginVersion pickNewerVersion(final PluginVersion first, final PluginVersion second) {
        if (VersionComparator.compareVersionStrings(first.version, second.version) >= 0) {
            return first;
        }
        return second;
    }
    
    /**
     * Never returns null. When neither backup has a readable version file, an empty PluginVersion
     * with unset fields comes back, so callers must test its version field.
     */
    public static PluginVersion getLocalVersion(final String pluginName) {
        final PluginVersion pluginVersion = new PluginVersion();
        try {
            final File baseDir = PluginDirectory.baseDir;
            final String backup0Dir = baseDir.getAbsolutePath() + File.separator + pluginName + File.separator + "backup0";
            final String backup1Dir = baseDir.getAbsolutePath() + File.separator + pluginName + File.separator + "backup1";
            final PluginVersion backup0Version = VersionFileParser.parseVersionFile(backup0Dir + File.separator + pluginName + ".version");
            final PluginVersion backup1Version = VersionFileParser.parseVersionFile(backup1Dir + File.separator + pluginName + ".version");
            if (backup0Version != null && backup1Version != null) {
                PluginVersion newer = backup0Version;
                String newerDir = backup0Dir;
                // Only a strictly newer backup1 replaces backup0, so equal versions resolve to
                // backup0's folder.
                if (VersionComparator.compareVersionStrings(backup0Version.version, backup1Version.version) < 0) {
                    newerDir = backup1Dir;
                    newer = backup1Version;
                }
                pluginVersion.name = pluginName;
                pluginVersion.version = newer.version;
                pluginVersion.path = newerDir;
                pluginVersion.extraInfo = newer.extraInfo;
                pluginVersion.extraData = newer.extraData;
            } else if (backup0Version == null) {
                if (backup1Version != null) {
                    pluginVersion.name = pluginName;
                    pluginVersion.version = backup1Version.version;
                    pluginVersion.path = backup1Dir;
                    pluginVersion.extraInfo = backup1Version.extraInfo;
                    pluginVersion.extraData = backup1Version.extraData;
                }
            } else {
                pluginVersion.name = pluginName;
                pluginVersion.version = backup0Version.version;
                pluginVersion.path = backup0Dir;
                pluginVersion.extraInfo = backup0Version.extraInfo;
                pluginVersion.extraData = backup0Version.extraData;
            }
        }
        catch (Exception ex) {}
        return pluginVersion;
    }
    
    /**
     * Each value in the map from parseVersionMap is treated as a folder holding
     * <pluginName>.version. Entries whose file is missing or has no version are skipped, and a
     * null or empty map gives an empty list.
     */
    public static ArrayList<PluginVersion> scanPluginVersions(final String dirPath, final String pluginName) {
        final ArrayList<PluginVersion> list = new ArrayList<PluginVersion>();
        final Map<String, String> parseVersionMap = VersionFileParser.parseVersionMap(new File(dirPath));
        if (parseVersionMap != null) {
            if (parseVersionMap.isEmpty()) {
                return list;
            }
            final Iterator<Map.Entry<String, String>> iterator = parseVersionMap.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, String> next = iterator.next();
                final PluginVersion versionFile = VersionFileParser.parseVersionFile(next.getValue() + File.separator + pluginName + ".version");
                if (versionFile != null && versionFile.version != null) {
                    // The stored path ends with a separator, unlike the folder paths set by
                    // getLocalVersion and loadVersionFromDir.
                    versionFile.path = next.getValue() + File.separator;
                    if (versionFile != null && !TextUtils.isEmpty(versionFile.version)) {
                        list.add(versionFile);
                    }
                }
            }
        }
        return list;
    }
    
    // Uses the in-memory map first, then the stored copy, else reads the versions bundled in the assets.
    public static Map<String, String> loadVersionMap() {
        // Held for the whole lookup and released in the finally block, which covers every early
        // return.
        PluginVersionManager.lock.lock();
        try {
            // A cached map that is empty counts as absent, so the sources are consulted again.
            if (PluginVersionManager.pluginVersions == null || PluginVersionManager.pluginVersions.size() == 0) {
            	final String preloadPackage = BundleStateStore.getPreloadPackage("react_prefrence");
            	if (!TextUtils.isEmpty(preloadPackage)) {
                    // The stored JSON is parsed back into a map, and only a non-empty result is
                    // adopted as the cache.
                    final Map pluginVersions = (Map) JsonMapParser.parseMap(preloadPackage);
                    if (pluginVersions != null && pluginVersions.size() != 0) {
                        PluginVersionManager.pluginVersions = pluginVersions;
                        return pluginVersions;
                    }
                }
                final Map<String, String>  backupPluginVersions = new ArrayMap();
                final Map<String, String> assetPluginVersions  = VersionFileParser.loadAssetVersionMap();
                // With no bundled versions, a fresh empty map is returned without caching or
                // persisting it, so the next call looks again.
                if (assetPluginVersions == null || assetPluginVersions.isEmpty()) {
                    return backupPluginVersions;
                }
                final Iterator<Map.Entry<String, String>> iterator = assetPluginVersions.entrySet().iterator();
                final Context context = AppHolder.getInstance().getContext();

                while (iterator.hasNext()) {
                    // Each value is an asset path to a version file. The keys are not used; the
                    // plugin name comes from the parsed file.
                    final String assetPath = iterator.next().getValue();
                    if (!TextUtils.isEmpty(assetPath))
                    {
                        PluginVersion pluginVersion = null;
                        InputStream inputStream = null;
                        // An asset that cannot be opened or read leaves pluginVersion null and is
                        // skipped.
                        try {
                            inputStream = context.getAssets().open(assetPath);
                            pluginVersion = VersionFileParser.parseVersionFile(inputStream);
                        } catch (IOException ex) {
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {

                                }
                            }
                        }

                        if (pluginVersion != null && pluginVersion.version != null)  {
                            // Keyed by the name inside the file, so a later file carrying the same
                            // name overwrites an earlier one.
                            backupPluginVersions.put(pluginVersion.name, pluginVersion.version);
                        }
                    }
                }
                if (PluginVersionManager.pluginVersions != null) {
                    PluginVersionManager.pluginVersions.clear();
                }
                PluginVersionManager.pluginVersions = backupPluginVersions;

                // Only a non-empty map is written to the store, under the same key read above, so
                // later loads can take it from the store instead of parsing the assets.
                if (backupPluginVersions.size() != 0)
                {
                    JSONObject jsonObject = new JSONObject(PluginVersionManager.pluginVersions);
                    String object = jsonObject.toString();
                    BundleStateStore.setPreloadPackage("react_prefrence",object);
                }
            }
            // Returns the cached instance itself, so a change a caller makes to it is seen by
            // later calls.
            return pluginVersions;
        }
        finally {
            PluginVersionManager.lock.unlock();
        }
    }
    
    /**
     * For a key in both maps the higher version wins, and ties keep map's value; a key in only one
     * map is copied. Example: map {a: "1.2"} and map2 {a: "1.10", b: "2"} give {a: "1.10", b:
     * "2"}, since 10 > 2 in the second part. If exactly one map is null or empty, the other is
     * returned as the same instance, not a copy. When both are empty, a new empty map is returned.
     */
    public static Map<String, String> mergeVersionMaps(final Map<String, String> map, final Map<String, String> map2) {
        final Map<String, String> map3 = new ArrayMap();
        if ((map != null && map.size() != 0) || (map2 != null && map2.size() != 0)) {
            if (map2 != null && map2.size() != 0) {
                if (map == null || map.size() == 0) {
                    return map2;
                }
                for (final String key : map.keySet()) {
                    if (map2.containsKey(key)) {
                        try {
                            final String version = map.get(key);
                            final String otherVersion = map2.get(key);
                            if (VersionComparator.compareVersionStrings(version, otherVersion) >= 0) {
                                map3.put(key, version);
                            }
                            else {
                                map3.put(key, otherVersion);
                            }
                            continue;
                        }
                        catch (Exception ex) {
                            // If the comparison fails and map holds no value for the key, the key
                            // is left to the second loop, which takes map2's value; otherwise
                            // map's value is kept below.
                            if (map.get(key) == null) {
                                continue;
                            }
                        }
                    }
                    map3.put(key, map.get(key));
                }
                // The second pass adds keys found only in map2.
                for (final String key2 : map2.keySet()) {
                    if (!map3.containsKey(key2)) {
                        map3.put(key2, map2.get(key2));
                    }
                }
                return map3;
            }
            return map;
        }
        return map3;
    }
    
    /**
     * Returns 1 when the bundled asset version is at least the backup version or only the asset
     * has one. Returns 0 when the backup is newer or only the backup has one, and -1 when neither
     * has a version. Example: asset "1.2" against backup "1.2" gives 1, because ties favour the
     * asset.
     */
    public static int compareVersions(final Context context, final String pluginName) {
        final PluginVersion localVersion = getLocalVersion(pluginName);
        final PluginVersion assetVersion = readAssetVersion(context, pluginName);
        if (localVersion == null || localVersion.version == null || assetVersion == null || assetVersion.version == null) {
            if (localVersion == null || localVersion.version == null) {
                if (assetVersion != null && assetVersion.version != null) {
                    return 1;
                }
            }
            else {
                return 0;
            }
        } else {
            if (VersionComparator.compareVersionStrings(assetVersion.version, localVersion.version) >= 0) {
                return 1;
            }
            return 0;
        }
        return -1;
    }

    
    /**
     * Reads <pluginName>.version from a single folder. Like getLocalVersion it never returns null,
     * giving an empty PluginVersion when the file is missing or unreadable.
     */
    public static PluginVersion loadVersionFromDir(final String dir, final String pluginName) {

        final PluginVersion pluginVersion = new PluginVersion();
        try {
            final PluginVersion versionFile = VersionFileParser.parseVersionFile(dir + File.separator + pluginName + ".version");
            if (versionFile != null) {
                pluginVersion.name = pluginName;
                pluginVersion.version = versionFile.version;
                pluginVersion.path = dir;
                pluginVersion.extraInfo = versionFile.extraInfo;
                pluginVersion.extraData = versionFile.extraData;
            }
        }
        catch (Exception ex) {}
        return pluginVersion;
    }
    
    /**
     * Returns the higher of the asset and backup versions, with ties going to the asset. Falls
     * back to whichever one exists, and returns null when neither has a version.
     */
    public static String getLatestVersion(final String pluginName) {
        final PluginVersion localVersion = getLocalVersion(pluginName);
        final PluginVersion assetVersion = readAssetVersion(AppHolder.getInstance().getContext(), pluginName);
        if (assetVersion == null || assetVersion.version == null || localVersion == null || localVersion.version == null) {
            if (assetVersion != null && assetVersion.version != null) {
                return assetVersion.version;
            }
            if (localVersion != null && localVersion.version != null) {
                return localVersion.version;
            }
        } else {
            if (VersionComparator.compareVersionStrings(assetVersion.version, localVersion.version) >= 0) {
                return assetVersion.version;
            }
            return localVersion.version;
        }
        return null;
    }
    
    /**
     * Each entry from listPluginDirs pairs a key with a plugin folder. The key names the version
     * file inside backup0 and backup1, and the newer of the two versions is recorded.
     */
    public static Map<String, String> collectBackupVersions() {
        final ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
        final Map<String, String> listPluginDirs = VersionFileParser.listPluginDirs();
        if (listPluginDirs != null) {
            if (listPluginDirs.isEmpty()) {
                return arrayMap;
            }
            final Iterator<Map.Entry<String, String>> iterator = listPluginDirs.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, String> next = iterator.next();
                final String key = next.getKey();
                final String backup0Path = next.getValue() + File.separator + "backup0" + File.separator + key + ".version";
                final String backup1Path = next.getValue() + File.separator + "backup1" + File.separator + key + ".version";
                final PluginVersion backup0Version = VersionFileParser.parseVersionFile(backup0Path);
                final PluginVersion backup1Version = VersionFileParser.parseVersionFile(backup1Path);
                if (backup0Version != null && backup1Version != null && backup0Version.version != null && backup1Version.version != null) {
                    final PluginVersion newer = pickNewerVersion(backup0Version, backup1Version);
                    // The result key is the name parsed from backup0's file, not the folder key,
                    // even when backup1's version is the one chosen.
                    arrayMap.put(backup0Version.name, newer.version);
                }
                else {
                    PluginVersion pluginVersion;
                    if (backup0Version != null) {
                        pluginVersion = backup0Version;
                    }
                    else {
                        if (backup1Version == null) {
                            continue;
                        }
                        pluginVersion = backup1Version;
                    }
                    // A lone backup whose version is empty adds nothing.
                    if (TextUtils.isEmpty(pluginVersion.version)) {
                        continue;
                    }
                    arrayMap.put(pluginVersion.name, pluginVersion.version);
                }
            }
        }
        return arrayMap;
    }
    
    /**
     * Bundled or cached versions are merged with the on-disk backups, so each plugin's entry holds
     * whichever version is higher. On first use this also triggers loadVersionMap's caching and
     * persisting.
     */
    public static Map<String, String> getAllVersions() {
        return mergeVersionMaps(loadVersionMap(), collectBackupVersions());
    }
}
