/*
 * Static helpers for an on-device store of offline H5 packages. They resolve paths under an
 * "h5_offline" root in the app's storage, unzip downloaded archives into place, copy and delete
 * files and trees, and rewrite the main JSON index with a backup. Path getters go through
 * getOfflineRootDir, which resolves the storage directory once, creates the root on disk and
 * caches it in the static offlineRoot. unzip first wipes the destination through openZipStream,
 * then streams each entry through nextZipEntry, createEntryFile and writeZipEntry, stopping at the
 * first failure. Failures are mostly reported as false or null rather than thrown.
 */
package com.jd.sdk.h5.offline.lib.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jd.sdk.h5.offline.lib.Bentley;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Chunk size of 16 KiB, used by writeStreamToFile; unzip uses its own 1 KiB buffer instead.
     */
    private final static int MAX_BUFFER_SIZE = 16 * 1024;

    /**
     * Cached absolute path of the offline root; null or empty means not yet resolved, and
     * getOfflineRootDir fills it lazily. Because it is public, assigning it redirects every path
     * getter in this class.
     */
    public static String offlineRoot;
    public static String baseDir;

    /**
     * Returns a buffered stream over a regular file, or null for an empty path, a missing path, a
     * directory or an open failure; the caller owns the stream and must close it.
     */
    public static InputStream openFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) return null;
        if (file.isDirectory()) return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
        }
        if (fis == null) return null;

        return new BufferedInputStream(fis);
    }

    /**
     * Extracts srcFile into destFile after deleting whatever already exists at destFile. Returns
     * false for an unreadable archive, an archive with no entries, an entry whose path resolves
     * outside destFile, or any create or write failure; the stream is closed on each of these
     * paths, and a close failure also yields false. Files already extracted stay in place after a
     * failure.
     */
    public static boolean unzip(String srcFile, String destFile) {
        ZipInputStream mCurrentZip = openZipStream(srcFile, destFile);
        if (mCurrentZip == null) return false;

        ZipEntry entry = nextZipEntry(mCurrentZip);
        if (entry == null) {
            closeSafely(mCurrentZip);
            return false;
        }

        boolean result = true;
        while (entry != null) {
            String name = entry.getName();
            // Canonical-path check: an entry named "../x" resolves outside destFile and aborts the
            // whole extraction before anything is written for it.
            if (!isInsideDir(destFile, new File(destFile + File.separator + name))) {
                closeSafely(mCurrentZip);
                return false;
            }
            if (entry.isDirectory()) {
                // Directory entry names end with a separator, so "img/" becomes "img"; mkdirs
                // returns false for a folder that already exists, hence the isDirectory fallback.
                name = name.substring(0, name.length() - 1);
                File folder = new File(destFile + File.separator + name);
                result = folder.mkdirs() || folder.isDirectory();
            } else {
                File tempFile = new File(destFile + File.separator + name);
                // An entry may arrive without a preceding directory entry, so createEntryFile also
                // builds missing parent folders; an existing file is overwritten by writeZipEntry.
                if (!tempFile.exists()) {
                    result = createEntryFile(destFile, name);
                }
                if (result) {
                    result = writeZipEntry(mCurrentZip, tempFile);
                }
            }
            if (!result) {
                break;
            }
            entry = nextZipEntry(mCurrentZip);
        }

        // closeSafely is evaluated first, so the stream is closed even when result is already
        // false.
        return closeSafely(mCurrentZip) && result;
    }

    /**
     * True if file is destDir itself or lies beneath it after "..", symlinks and repeated
     * separators are resolved; appending the separator stops "/a/bc" from matching base "/a/b". An
     * I/O error during resolution counts as outside.
     */
    private static boolean isInsideDir(String destDir, File file) {
        try {
            String base = new File(destDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the archive, then deletes the whole destination tree so extraction starts from
     * nothing. Returns null, with the stream closed, if the source is missing or the delete fails;
     * a missing destination is accepted and gets created later by mkdirs.
     */
    private static ZipInputStream openZipStream(String srcFile, String destPath) {
        ZipInputStream input = null;
        boolean success = false;
        try {
            input = new ZipInputStream(new FileInputStream(srcFile));
            success = true;
        } catch (FileNotFoundException e) {
        }
        if (!success)
            return null;

        File folder = new File(destPath);
        if (folder.exists()) {
            success = deleteFileTree(folder);
        }
        if (!success) {
            closeSafely(input);
            return null;
        }

        return input;
    }

    /**
     * Creates the parent chain, then an empty file; createNewFile returns false if the file
     * already exists, which unzip treats as a failure.
     */
    private static boolean createEntryFile(String destFile, String name) {
        File file = new File(destFile + File.separator + name);
        boolean result = true;
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            result = file.getParentFile().mkdirs();
        }
        if (!result) return false;

        try {
            result = file.createNewFile();
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    /**
     * Maps a read to a three-way code: a byte count of 0 or more, -1 at the end of the current
     * entry, or -2 for an I/O error, so callers can tell end-of-entry from failure without
     * exceptions.
     */
    private static int readChunk(ZipInputStream input, byte[] buffer) {
        int result = -1;

        try {
            result = input.read(buffer);
        } catch (IOException e) {
            result = -2;
        }
        return result;
    }

    /**
     * Returns the next entry, or null both at the end of the archive and when reading fails; unzip
     * ends its loop in either case.
     */
    private static ZipEntry nextZipEntry(ZipInputStream input) {
        ZipEntry result;
        boolean readSuccess = false;
        try {
            result = input.getNextEntry();
            readSuccess = true;
        } catch (IOException e) {
            result = null;
        }
        if (!readSuccess) return null;
        return result;
    }

    /**
     * Copies the current entry's bytes into tempFile in 1 KiB chunks, flushing after each write;
     * ZipInputStream.read returns -1 at the end of the entry, not of the whole archive. Returns
     * false if the file cannot be opened or any read, write or flush fails.
     */
    private static boolean writeZipEntry(ZipInputStream input, File tempFile) {
        FileOutputStream output = null;
        boolean readSuccess = false;

        try {
            output = new FileOutputStream(tempFile);
            readSuccess = true;
        } catch (FileNotFoundException e) {
        }

        byte[] buffer = new byte[1024];

        int length = readChunk(input, buffer);
        // A failed first read takes the same early exit as a failed open, closing the output if it
        // was opened.
        if (length == -2) {
            readSuccess = false;
        }
        if (!readSuccess) {
            if (output != null) closeSafely(output);
            return false;
        }

        while (length != -1) {
            try {
                output.write(buffer, 0, length);
            } catch (IOException e) {
                readSuccess = false;
            }
            if (!readSuccess) break;

            try {
                output.flush();
            } catch (IOException e) {
                readSuccess = false;
            }
            if (!readSuccess) break;

            length = readChunk(input, buffer);
            if (length == -2) {
                readSuccess = false;
                break;
            }
        }

        try {
            output.close();
        } catch (IOException e) {
        }

        return readSuccess;
    }

    /**
     * 获取存储路径
     */
    public static File getStorageDir(boolean isUseSDFirst) {

        // Falls back in order: the external app directory (only when requested and storage is
        // mounted), then the internal files directory, then a fixed /data/data/<package>/file/
        // path. Returns null only when the application context is unavailable.
        Context context = Bentley.getInstance().getApplication();

        if (context == null)
            return null;

        File baseDir = null;

        if (isUseSDFirst && isExternalStorageMounted()) {
            baseDir = getExternalAppDir(context);
        }

        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }

        if (baseDir == null) {
            String baseDirPath = "/data/data/" + context.getPackageName() + "/file/";
            baseDir = new File(baseDirPath);
        }

        return baseDir;
    }

    /**
     * Builds <external storage>/Android/data/<package>/file and creates it if needed; returns null
     * when mkdirs fails so getStorageDir falls back to internal storage.
     */
    private static File getExternalAppDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android");
        dir = new File(dir, "data");
        dir = new File(dir, context.getPackageName());
        dir = new File(dir, "file");
        if (!dir.exists()) {
            boolean isSuccess = dir.mkdirs();
            if (!isSuccess) {
                return null;
            }
        }
        return dir;
    }

    public static boolean isExternalStorageMounted() {
        String storageState = getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(storageState);
    }

    /**
     * A NullPointerException from the platform call yields "", which isExternalStorageMounted then
     * treats as not mounted.
     */
    public static String getExternalStorageState() {
        String state = "";

        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            state = "";
        }

        return state;
    }

    /**
     * Always uses internal storage through getStorageDir(false). The first successful call caches
     * <files dir>/h5_offline and creates the folder; later calls return the cached string without
     * touching the disk.
     */
    public static String getOfflineRootDir() {
        if (TextUtils.isEmpty(offlineRoot)) {
            File baseDir = getStorageDir(false);
            if (baseDir == null) {
                return null;
            }

            offlineRoot = baseDir + File.separator + "h5_offline";
            File temp = new File(offlineRoot);
            if (!temp.exists()) {
                temp.mkdirs();
            }
        }
        return offlineRoot;
    }

    /**
     * Example: group "g" and appId "a" give <root>/g/a/work; nothing is created on disk.
     */
    public static String getWorkDir(String group, String appId) {
        String offlineRoot = getOfflineRootDir();

        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }

        return offlineRoot + File.separator + group + File.separator + appId + File.separator + "work";
    }

    public static String getSubDir(String subDir) {
        String offlineRoot = getOfflineRootDir();

        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }
        return offlineRoot + File.separator + subDir;
    }

    /**
     * ensureDir recreates the root if it was removed after being cached, so a FileWriter opened on
     * the returned path finds its parent folder.
     */
    public static String getMainIndexPath() {
        String offlineRoot = getOfflineRootDir();
        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }

        ensureDir(offlineRoot);

        return offlineRoot + File.separator + "offline_main.json";
    }

    /**
     * Backup location: writeMainIndex copies the live index here before rewriting it and deletes
     * it afterwards.
     */
    public static String getMainIndexTempPath() {
        String offlineRoot = getOfflineRootDir();
        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }

        ensureDir(offlineRoot);

        return offlineRoot + File.separator + "offline_main_temp.json";
    }

    public static String getOrCreateDir(String subDir) {
        String offlineRoot = getOfflineRootDir();

        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }

        String targetDir = offlineRoot + File.separator + subDir;
        ensureDir(targetDir);

        return targetDir;
    }

    /**
     * Example: ("g", "s") creates and returns <root>/g/s; the path is returned whatever ensureDir
     * reports.
     */
    public static String getOrCreateSubDir(String group, String subDir) {
        String offlineRoot = getOfflineRootDir();
        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }

        String targetDir = offlineRoot + File.separator + group + File.separator + subDir;
        ensureDir(targetDir);

        return targetDir;
    }

    public static String getPackageIndexPath(String group, String appId) {
        String workdir = getWorkDir(group, appId);
        return workdir + File.separator + "packageIndex.json";
    }

    /**
     * This getter and the download and merge variants below only build <root>/<subDir>/<name>.zip;
     * none of them creates subDir.
     */
    public static String getUpdateZipPath(String subDir) {
        String offlineRoot = getOfflineRootDir();
        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }
        return offlineRoot + File.separator + subDir + File.separator + "update.zip";
    }

    public static String getDownloadZipPath(String subDir) {
        String offlineRoot = getOfflineRootDir();
        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }
        return offlineRoot + File.separator + subDir + File.separator + "download.zip";
    }

    public static String getMergeZipPath(String subDir) {
        String offlineRoot = getOfflineRootDir();
        if (TextUtils.isEmpty(offlineRoot)) {
            return null;
        }
        return offlineRoot + File.separator + subDir + File.separator + "merge.zip";
    }

    /**
     * Joins the asset's lines with their line breaks removed, so lines "{" and "}" become "{}".
     * Returns null on any failure and "" for an empty asset.
     */
    public static String readAssetText(Context context, String assetFile) {
        String jsonStr = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getAssets().open(assetFile));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                jsonStr += line;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufReader != null) closeSafely(bufReader);
        }
        return jsonStr;
    }

    /**
     * Returns null when the asset cannot be opened; the caller must close the returned stream.
     */
    public static InputStream openAsset(Context context, String assetFile) {
        InputStream ret = null;
        try {
            ret = context.getAssets().open(assetFile);
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * 拷贝文件（输出文件将被覆盖）
     */
    public static boolean copyFile(String srcFile, String desFile) {
        // The source must be an existing regular file. An existing destination file is deleted
        // first; an existing destination directory passes clearPath untouched, and then opening it
        // for output fails. A missing destination gets its parent chain created.
        File srcFileHandle = new File(srcFile);
        if (!srcFileHandle.exists()) {
            return false;
        }
        if (!srcFileHandle.isFile()) {
            return false;
        }
        // 清除输出路径文件
        File desFileHandle = new File(desFile);
        if (desFileHandle.exists()) {
            if (!clearPath(desFile)) {
                return false;
            }
        } else {
            if (desFileHandle.getParentFile() == null) {
                return false;
            }
            if (!desFileHandle.getParentFile().exists()) {
                boolean isSuccess = desFileHandle.getParentFile().mkdirs();
                if (!isSuccess) {
                    return false;
                }
            }
        }
        // IO操作
        try {
            return copyFileChannel(srcFileHandle, desFileHandle);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes only a regular file; a missing path or a directory counts as already clear and
     * returns true.
     */
    public static boolean clearPath(String filePath) {
        File target = new File(filePath);
        if (!target.exists()) {
            return true;
        }

        if (target.isFile()) {
            return deleteRecursively(filePath);
        }
        return true;
    }


    /**
     * Depth-first delete. Child results are ignored, so the return value reflects only whether the
     * top path itself was removed; a missing path returns false.
     */
    public static boolean deleteRecursively(String path) {
        File target = new File(path);
        if (!target.exists()) {
            return false;
        }
        if (target.isFile()) {
            return target.delete();
        }
        // 文件夹移除
        for (File file : target.listFiles()) {
            deleteRecursively(file.getAbsolutePath());
        }
        return target.delete();
    }

    /**
     * True if the path already exists, even as a file, or if mkdirs created it.
     */
    public static boolean ensureDir(String targetDir) {
        File folder = new File(targetDir);
        if (!folder.exists()) {
            return folder.mkdirs();
        }
        return true;
    }

    /**
     * Truncates or creates desFile and copies the source with a single transferTo call; the
     * channels and streams are closed in finally whatever the outcome.
     */
    public static boolean copyFileChannel(File srcFile, File desFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(desFile);
            in = fis.getChannel();// 得到对应的文件通道
            out = fos.getChannel();// 得到对应的文件通道
            in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) closeSafely(in);
            if (fis != null) closeSafely(fis);
            if (out != null) closeSafely(out);
            if (fos != null) closeSafely(fos);
        }
    }

    /**
     * Unlike deleteRecursively, it stops at the first child that cannot be deleted and returns
     * false, leaving the rest in place; a missing root also returns false, from delete.
     */
    public static boolean deleteFileTree(File root) {
        if (root.isDirectory()) {
            String[] children = root.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean temp = deleteFileTree(new File(root, children[i]));
                    if (!temp)
                        return temp;
                }
            }
        }
        return root.delete();
    }


    /**
     * Turns a close IOException into false; callers in this file pass non-null values or check for
     * null first.
     */
    public static boolean closeSafely(Closeable closeable) {
        boolean result = false;
        try {
            closeable.close();
            result = true;
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Replaces target with the stream's full contents: it deletes any existing file, creates the
     * parents and an empty file, then copies in 16 KiB chunks. Once copying starts, both streams
     * are closed on success and on any exception.
     */
    public static boolean writeStreamToFile(InputStream input, String target) {
        boolean result = false;
        FileOutputStream output = null;
        try {
            File filePath = new File(target);
            if (filePath.exists()) {
                result = filePath.delete();
            } else {
                result = true;
            }
            if (!result)
                return result;
            if (filePath.getParentFile() == null || filePath.getParentFile().exists()) {
                result = true;
            } else {
                result = filePath.getParentFile().mkdirs();
            }
            if (!result)
                return result;

            result = filePath.createNewFile();
            if (!result)
                return result;

            output = new FileOutputStream(filePath);
            byte temp[] = new byte[MAX_BUFFER_SIZE];
            int length;
            while ((length = input.read(temp)) != -1) {
                output.write(temp, 0, length);
            }
            try {
                output.flush();
            } catch (Exception e) {
            }
            FileUtils.closeSafely(input);
            FileUtils.closeSafely(output);
        } catch (Exception e) {
            if (input != null) FileUtils.closeSafely(input);
            if (output != null) FileUtils.closeSafely(output);
            result = false;
        }

        return result;
    }

    /**
     * Rewrites offline_main.json with json. The live file is first copied to
     * offline_main_temp.json and deleted, then written afresh. If the write throws or the flush
     * and close fail, the live file is restored from the copy, and once writing has started the
     * copy is always deleted in finally. Returns false for empty json, a failed backup, or a
     * failed write or close.
     */
    public static boolean writeMainIndex(String json) {
        //更新文件
        if (TextUtils.isEmpty(json)) {
            H5Logger.logError("updateMainIndexFile json为空!");
            return false;
        }

        String tempJson;
        String path = getMainIndexPath();
        String tempFilePath = getMainIndexTempPath();
        // From here on tempJson holds the live index path and tempFilePath the backup path.
        tempJson = path;

        File oldFile = new File(tempJson);

        if (oldFile.exists()) {
            if (!copyFile(tempJson, tempFilePath)
                    || !FileUtils.deleteRecursively(tempJson)) {
                H5Logger.logError("更新MainIndexFile创建备份文件过程出错!");
                return false;
            }
        }

        FileWriter fos = null;
        boolean closeFailed = false;
        try {
            if (!TextUtils.isEmpty(tempJson)) {
                fos = new FileWriter(tempJson);
                fos.write(json);
            }
        } catch (Throwable e) {
            if (new File(tempFilePath).exists()) {
                FileUtils.deleteRecursively(tempJson);
                copyFile(tempFilePath, tempJson);
                H5Logger.logError("写入json到文件中失败，仍使用原始的文件");
            }
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeFailed = true;
                    FileUtils.closeSafely(fos);
                    if (new File(tempFilePath).exists()) {
                        FileUtils.deleteRecursively(tempJson);
                        copyFile(tempFilePath, tempJson);
                    }
                }
            }
            // Runs after any restore above, so the backup is removed whether or not it was needed.
            FileUtils.deleteRecursively(tempFilePath);
        }

        return !closeFailed;
    }
}
