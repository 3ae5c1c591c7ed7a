/*
 * Loads local images or videos from the MediaStore on one background thread and groups them into
 * per-directory folders for an album picker. localMedia queues a task that calls queryMedia, hands
 * the cursor to parseData, closes the cursor and passes the folder list to a
 * LocalMediaLoadListener. parseData filters each row, builds a LocalMedia for it and files it
 * under a folder from getImageFolder. It then orders the folders with sortFolder and puts a
 * combined folder holding every kept entry first. sortMediaByDate is a separate helper that orders
 * a media list newest first.
 */
package com.jd.lib.unification.album.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.unalbumwidget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalMediaUtil {
    /**
     * Built in the static block with exactly one thread and an unbounded queue, so load requests
     * run one at a time in the order they were submitted.
     */
    private static ThreadPoolExecutor executor;
    /**
     * These arrays only supply column names looked up by index in parseData; the queries pass a
     * null projection, so every column is returned.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN,
    };
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_TAKEN,
    };
    private static final String DURATION = "duration";
    /**
     * localMedia treats only LOAD_TYPE_VIDEO as a video load; any other value loads images, and
     * the value is also stored in each LocalMedia.
     */
    public static final int LOAD_TYPE_IMAGE = 1;
    public static final int LOAD_TYPE_VIDEO = 2;

    static {
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static ArrayList<LocalMediaFolder> parseData(Context context, Cursor data, int type, boolean isVideoClipSwitch, long videoMinDuration,
                                                        long videoMaxDuration, boolean isVideo) {
        // The limits are multiplied by 1000 to compare against the millisecond duration column, so
        // a minimum of 3 becomes 3000 and a 2500 ms clip is dropped.
        videoMinDuration *= 1000;
        videoMaxDuration *= 1000;
        ArrayList<LocalMediaFolder> folders = new ArrayList<>();
        LocalMediaFolder allFolder = new LocalMediaFolder();
        ArrayList<LocalMedia> allMedia = new ArrayList<>();
        if (data != null) {
            int count = data.getCount();
            if (count > 0) {
                data.moveToFirst();

                do {
                    String path = "";
                    try {
                        if (isVideo) {
                            path = data.getString(data
                                    .getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                        } else {
                            path = data.getString(data
                                    .getColumnIndexOrThrow(VIDEO_PROJECTION[1]));
                        }
                    } catch (Exception ignored) {
                    }

                    // A row is skipped when its path could not be read or is empty, when the file
                    // no longer exists on disk, or when it is a .gif.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    if (path.endsWith(".gif")) {
                        continue;
                    }

                    // If the mime column cannot be read the default stands, and an empty mime type
                    // is also counted as an image.
                    String mimeType = "image/jpeg";
                    try {
                        mimeType = data.getString(data
                                .getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                    } catch (Exception ignored) {
                    }
                    boolean isImage = TextUtils.isEmpty(mimeType) || mimeType.startsWith("image");

                    long duration = 0;
                    // Duration is read only on video loads for non-image rows; on image loads it
                    // stays 0 and none of the video checks run.
                    if (isVideo) {
                        if (!isImage) {
                            try {
                                duration = data
                                        .getInt(data.getColumnIndexOrThrow(VIDEO_PROJECTION[5]));

                            } catch (Exception ignored) {
                            }
                        }

                        //判断视频是否合法
                        if (!isImage) {
                            // Rows for which filterVideo returns true are dropped before any
                            // duration check.
                            if (PictureMimeTypeUtil.filterVideo(path)) {
                                continue;
                            }
                            // With the clip switch on, the upper bound is a fixed 600000 ms (ten
                            // minutes) instead of videoMaxDuration. With limits of 3 and 60, a
                            // 90000 ms video is therefore kept when the switch is on and dropped
                            // when it is off.
                            if (isVideoClipSwitch) {
                                if (duration > 10 * 60 * 1000 || duration < videoMinDuration) {
                                    continue;
                                }
                            } else if (duration > videoMaxDuration || duration < videoMinDuration) {
                                continue;
                            }
                        }
                    }

                    long date = 0;
                    try {
                        // The date comes from the date-added column and stays 0 if it cannot be
                        // read.
                        date = isImage ? data.getLong(data
                                .getColumnIndexOrThrow(IMAGE_PROJECTION[3])) : data.getLong(data.getColumnIndexOrThrow(VIDEO_PROJECTION[3]));

                    } catch (Exception ignored) {
                    }

                    LocalMedia media = new LocalMedia(path, duration, date, type, mimeType);
                    media.setPicture(isImage);
                    // Each kept entry is counted twice, once in its directory folder and once in
                    // the combined folder, and both lists share the same LocalMedia object.
                    LocalMediaFolder folder = getImageFolder(path, folders);
                    folder.getImages().add(media);
                    folder.setImageNum(folder.getImageNum() + 1);
                    allMedia.add(media);
                    allFolder.setImageNum(allFolder.getImageNum() + 1);
                } while (data.moveToNext());

                // When no row survives, the list is returned empty with no combined folder.
                // Otherwise the combined folder's cover is the first kept row, which under
                // queryMedia's ordering is the most recently taken.
                if (allMedia.size() > 0) {
                    sortFolder(folders);
                    folders.add(0, allFolder);
                    allFolder.setFirstImagePath(allMedia.get(0).getPath());
                    allFolder.setName(context.getString(R.string.uni_album_title));
                    allFolder.setImages(allMedia);
                }
            }
        }
        return folders;
    }

    private static void sortFolder(List<LocalMediaFolder> imageFolders) {
        // Orders folders by descending image count; Collections.sort is stable, so folders with
        // equal counts keep their first-seen order, and a folder whose image list is null compares
        // as equal.
        Collections.sort(imageFolders, new Comparator<LocalMediaFolder>() {
            @Override
            public int compare(LocalMediaFolder lhs, LocalMediaFolder rhs) {
                ArrayList<LocalMedia> lhsImages = lhs.getImages();
                ArrayList<LocalMedia> rhsImages = rhs.getImages();
                if (lhsImages == null || rhsImages == null) {
                    return 0;
                }
                int lsize = lhs.getImageNum();
                int rsize = rhs.getImageNum();
                return lsize == rsize ? 0 : (lsize < rsize ? 1 : -1);
            }
        });
    }

    /**
     * 根据日期排序
     *
     * @param mediaList mediaList
     */
    public static void sortMediaByDate(ArrayList<LocalMedia> mediaList) {
        // Orders entries newest first by date; equal dates keep their relative order.
        Collections.sort(mediaList, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia lhs, LocalMedia rhs) {
                long lId = lhs.getDate();
                long rId = rhs.getDate();
                return lId == rId ? 0 : (lId < rId ? 1 : -1);
            }
        });
    }

    /**
     * 获取图片父路径
     *
     * @param path    path
     * @param folders folders
     * @return LocalMediaFolder
     */
    private static LocalMediaFolder getImageFolder(String path, List<LocalMediaFolder> folders) {
        File imageFile = new File(path);
        File folderFile = imageFile.getParentFile();
        for (LocalMediaFolder folder : folders) {
            // Folders are matched by directory name alone, so files from different directories
            // that share a name land in one folder, which keeps the path and cover of the first
            // one seen.
            if (folder.getName().equals(folderFile.getName())) {
                return folder;
            }
        }
        LocalMediaFolder newFolder = new LocalMediaFolder();
        newFolder.setName(folderFile.getName());
        newFolder.setPath(folderFile.getAbsolutePath());
        newFolder.setFirstImagePath(path);
        folders.add(newFolder);
        return newFolder;
    }

    /**
     * 信息查询
     *
     * @param context   context
     * @param isImage   是否图片
     * @return cursor
     */
    public static Cursor queryMedia(Context context, boolean isImage) {
        Cursor data;
        try {
            if (isImage) {
                // Images are sorted by date taken, newest first, which decides the order in which
                // parseData sees the rows.
                data = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            } else {
                // Only videos with a positive duration are returned, again newest taken first.
                data = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "duration> 0", null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            }
        } catch (Exception e) {
            // Any failure during the query is logged and turned into a null cursor, which callers
            // must check for.
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * @param type           文件类型
     * @param context        上下文
     */
    public static void localMedia(int type, long videoMinDuration, long videoMaxDuration, boolean isVideoClipSwitch, Context context, LocalMediaLoadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A video load queries the video table and an image load queries the image table,
                // and parseData receives the same flag.
                boolean isVideo = type == LOAD_TYPE_VIDEO;
                Cursor cursor = queryMedia(context, !isVideo);
                ArrayList<LocalMediaFolder> folders = new ArrayList<>();
                if (cursor != null) {
                    folders = parseData(context, cursor, type, isVideoClipSwitch, videoMinDuration, videoMaxDuration, isVideo);
                }
                // The cursor is closed here after parsing, so parseData must not keep it.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // The listener runs on the executor thread, not the caller's, and gets an empty
                // list when the query failed.
                if (listener != null) {
                    listener.loadComplete(folders);
                }
            }
        });
    }

    /**
     * Receives the folder list, combined folder first when any media was found, from the
     * background thread.
     */
    public interface LocalMediaLoadListener {
        void loadComplete(ArrayList<LocalMediaFolder> folders);
    }
}
