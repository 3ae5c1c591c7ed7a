/*
 * Unpacks zip archives into a directory and copies files and directory trees, all through static
 * helpers. unzip checks the output path and hands off to extractZip, which builds the stream chain
 * and passes the ZipInputStream to extractEntries. That loop creates parent folders through
 * ensureParentExists and lets writeEntry stream each file entry to disk. The zip path rethrows any
 * failure, checked or not, through sneakyThrow, while the copy methods log failures and return
 * false.
 */
package com.weltetia.common.jdreactFramework.file;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作相关类
 */
public class FileUtils {

    /**
     * Platform path separator placed between the output directory and each entry name.
     */
    private static final String separator = File.separator;

    /**
     * Recurses up to the first existing ancestor, then creates the missing folders on the way back
     * down, so the outermost one is made first; for a/b/c.txt with only a present, b is created
     * before the file is written.
     */
    private static void ensureParentExists(File outFile) {
        File parentFile = outFile.getParentFile();
        if (!parentFile.exists()) {
            ensureParentExists(parentFile);
            parentFile.mkdir();
        }
    }

    public static void unzip(File zipFile, String outputDirPath) {
        if (outputDirPath == null) {
            return;
        }
        // A path containing "../" is refused silently: nothing is extracted and nothing is thrown.
        if (outputDirPath.contains("../")) {
            return;
        }

        extractZip(zipFile, new File(outputDirPath));
    }

    private static void extractEntries(File outputDir, ZipInputStream zis) throws IOException {
        ZipEntry entry;
        // getNextEntry positions the stream at the next entry's data, so writeEntry reads only the
        // current entry; closeEntry skips any unread rest before the next call.
        while ((entry = zis.getNextEntry()) != null) {
            String name = entry.getName();
            // An entry name with "../" ends the whole loop, so it and every later entry are left
            // unextracted and the method returns normally.
            if (name.contains("../")) {
                return;
            }

            // Nested entries such as "img/a.png" land under their own subfolder of the output
            // directory.
            String path = outputDir.getPath() + separator + name;

            File outFile = new File(path);
            ensureParentExists(outFile);
            // Directory entries get all their folders created; parent creation above has already
            // run for both kinds of entry.
            if (entry.isDirectory()) {
                outFile.mkdirs();
            } else {
                writeEntry(outFile, zis);
            }
            zis.closeEntry();
        }
    }

    /**
     * 文件重命名
     */
    public static void rename(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath)) {
            return;
        }
        if (TextUtils.isEmpty(newPath)) {
            return;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        oldFile.renameTo(newFile);
    }

    /**
     * 复制目录下所有子文件,而不复制目录本身
     */
    public static boolean copyDirectory(File srcDir, File destDir) {
        // Returns false at the first failing child, so a partial copy can remain in destDir.
        if (!srcDir.isDirectory()) {
            return false;
        }
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            return false;
        }
        // Children keep their names in destDir, so an existing file of the same name there is
        // overwritten.
        for (File sub : srcDir.listFiles()) {
            File destSub = new File(destDir, sub.getName());
            if (sub.isFile()) {
                if (!copyFile(sub, destSub)) {
                    return false;
                }
            } else if (sub.isDirectory()) {
                if (!copyDirectory(sub, destSub)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void writeEntry(File outFile, ZipInputStream zis) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            final int BUFFER_SIZE = 1024;

            int count;
            byte data[] = new byte[BUFFER_SIZE];
            fos = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(fos);
            // read returns -1 at the end of the current entry, not of the archive, so zis stays
            // usable for the next entry.
            while ((count = zis.read(data, 0, BUFFER_SIZE)) != -1) {
                bos.write(data, 0, count);
            }
        } catch (Exception e) {
            // Rethrows the original exception unchanged, checked ones included, without wrapping
            // it.
            throw sneakyThrow(e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * 复制目录下的文件,文件名加上"_new"后缀;子目录原样复制
     */
    public static boolean copyDirectoryWithSuffix(File srcDir, File destDir) {
        if (!srcDir.isDirectory()) {
            return false;
        }
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            return false;
        }
        for (File sub : srcDir.listFiles()) {
            File destSub = new File(destDir, sub.getName());
            if (sub.isFile()) {
                // Only direct child files get the "_new" suffix, so "a.txt" becomes "a.txt_new";
                // subfolders go through copyDirectory and their files keep their names.
                if (!copyFile(sub, new File(destDir, sub.getName() + "_new"))) {
                    return false;
                }
            } else if (sub.isDirectory()) {
                if (!copyDirectory(sub, destSub)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean copyFile(File srcFile, File destFile) {
        if (!srcFile.exists()) {
            LogUtil.error("cppyFile", "file not exist:" + srcFile.getAbsolutePath());
            return false;
        } else if (destFile.getParentFile().isDirectory() || destFile.getParentFile().mkdirs()) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(srcFile));
                bos = new BufferedOutputStream(new FileOutputStream(destFile));
                byte data[] = new byte[4 * 1024];
                // The 4 KB buffer is refilled until read returns -1; a zero-byte read writes
                // nothing and the loop goes on.
                for (int count; (count = bis.read(data, 0, data.length)) != -1; ) {
                    if (count > 0) {
                        bos.write(data, 0, count);
                    }
                }
                bos.flush();
            } catch (Exception e) {
                // Any open, read or write failure is logged and turned into false; failures while
                // closing below are only printed and leave the result true.
                LogUtil.error("copyFile", e.getMessage());
                return false;
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.error("cppyFile", "mkdir failed:" + destFile.getParent());
            return false;
        }
        return true;
    }

    private static void extractZip(File zipFile, File outputDir) {
        ZipInputStream zis = null;
        CheckedInputStream checkedInputStream = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(zipFile);
            // Every byte the zip parser reads also passes through a CRC32 checksum on its way from
            // the file.
            checkedInputStream = new CheckedInputStream(fis, new CRC32());
            zis = new ZipInputStream(checkedInputStream);
            extractEntries(outputDir, zis);
        } catch (Exception e) {
            throw sneakyThrow(e);
        } finally {
            try {
                // Streams close outermost first; a failure from any close is rethrown.
                if (zis != null) {
                    zis.close();
                }
                if (checkedInputStream != null) {
                    checkedInputStream.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * 不声明受检异常而直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at runtime, so a checked exception leaves undeclared;
        // the RuntimeException return type only lets callers write "throw sneakyThrow(e)" so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }
}
