/*
 * Tests call grantAll and mediaStore during setup, then add rows to IMAGES and VIDEOS. The
 * registered provider reads those lists on every query, so rows added after registration still
 * show up. image and file put real files on disk for those rows to point at. await lets work on
 * other threads finish while it drives the main looper.
 */
package com.jd.lib.unification;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the device's media store (a provider holding the rows that tests add), media files,
 * permissions, and waiting for work on other threads.
 */
public class AlbumTestSupport {
    /**
     * Each entry is one cursor row in the column order _data, mime_type, date_added, duration. The
     * lists are static and shared by all tests, which is why mediaStore clears them.
     */
    public static final List<Object[]> IMAGES = new ArrayList<>();
    public static final List<Object[]> VIDEOS = new ArrayList<>();

    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Installs the media store; its cursors start empty. */
    public static void mediaStore() {
        IMAGES.clear();
        VIDEOS.clear();
        // Registering under MediaStore.AUTHORITY sends every ContentResolver query on a media
        // store uri to this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "mime_type", "date_added", "duration"});
                // The list is chosen only by whether the uri contains "video". Projection,
                // selection and sort order are ignored, so rows come back in insertion order and
                // any ordering is up to the caller.
                for (Object[] row : uri.toString().contains("video") ? VIDEOS : IMAGES) {
                    cursor.addRow(row);
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                // The remaining provider methods are inert; only query matters to the album code.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
    }

    /** Writes a w x h JPEG of one colour at dir/name. */
    public static File image(File dir, String name, int w, int h, int color) throws Exception {
        // mkdirs creates missing parents, and its result is ignored, so an existing folder is
        // fine.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is a JPEG at quality 90, so tests can rely on its size and colour but not
            // on alpha.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Writes only a fixed eight-byte content; tests use it as the path of a video row, not as
     * media to decode.
     */
    public static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    /** Runs the main looper until the condition holds (other threads post to it), at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of a 50 ms sleep, about 10 s in all. Each round gives other threads
        // real time, then advances the main looper 50 ms so callbacks they posted run.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Checked once more after the loop, so a condition that turns true during the last round
        // still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Opaque gray with equal channels; for example, gray(100) is rgb(100, 100, 100).
     */
    public static int gray(int v) {
        return Color.rgb(v, v, v);
    }
}
