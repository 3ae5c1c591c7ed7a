/*
 * Drives PhotoAlbumActivity against the media store from AlbumTestSupport. setUp seeds two images
 * and one video across two folders. The tests check the selection limit, switching folders, the
 * returned selection, handing a single crop pick to the editor, and closing when storage is
 * refused. The grid fills asynchronously, so each test awaits the adapter count, then measures and
 * lays out the grid before clicking view holders.
 */
package com.jd.lib.unification.album;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.UnAlbumStartUtils;
import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.ImageParam;
import com.jd.lib.unification.album.utils.permission.fragement.PermissionsFragment;
import com.jd.lib.unification.image.editor.ImageEditorActivity;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.unalbumwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static com.jd.lib.unification.AlbumTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {
    private File dcim;

    @Before
    public void setUp() throws Exception {
        grantAll();
        mediaStore();
        dcim = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        // The date_added values 3, 2 and 1 set the newest-first order a.jpg, c.mp4, b.jpg. Camera
        // holds a.jpg and c.mp4, and Shots holds only b.jpg.
        IMAGES.add(new Object[]{image(new File(dcim, "Camera"), "a.jpg", 40, 30, gray(100)).getPath(), "image/jpeg", 3L, 0L});
        IMAGES.add(new Object[]{image(new File(dcim, "Shots"), "b.jpg", 40, 30, gray(200)).getPath(), "image/jpeg", 1L, 0L});
        VIDEOS.add(new Object[]{file(new File(dcim, "Camera"), "c.mp4").getPath(), "video/mp4", 2L, 5000L});
    }

    @Test
    public void picksUpToTheLimitAndReturnsTheSelection() throws Exception {
        AlbumParam param = new AlbumParam();
        param.cameraOrVideoAction = 1;
        param.canSelectMediaCount = 2;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The album activity is built from the intent that startAlbum fired, so the launch extras
        // are part of what is tested.
        UnAlbumStartUtils.startAlbum(activity, param, 17);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();
        final RecyclerView grid = album.findViewById(R.id.lib_ec_photo_album_recyclerView);
        // Four items: the camera tile plus the three seeded media.
        await(() -> grid.getAdapter().getItemCount() == 4);
        // Layout is needed before findViewHolderForAdapterPosition can return holders to click.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // camera tile, then media newest first: a.jpg, c.mp4, b.jpg
        for (int position : new int[]{1, 2, 3}) {
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lib_ec_photo_album_checked_layout).performClick();
        }
        // With a limit of 2, the third tick (b.jpg) is refused with the limit message formatted
        // with 1, leaving a.jpg and c.mp4 selected.
        assertEquals(album.getString(R.string.uni_album_video_picture_limit, 1), ShadowToast.getTextOfLatestToast());

        album.findViewById(R.id.lib_ec_photo_album_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView folders = popup.getContentView().findViewById(R.id.lib_ec_select_album_recyclerView);
        folders.measure(1080, 1920);
        folders.layout(0, 0, 1080, 1920);
        // Three folder rows are expected for the seeded media.
        assertEquals(3, folders.getAdapter().getItemCount());
        folders.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(popup.isShowing());
        // After picking row 2, the grid holds the camera tile plus one item, and only Shots has a
        // single item.
        assertEquals(1, grid.getAdapter().getItemCount() - 1);

        album.findViewById(R.id.lib_ec_photo_album_confirm).performClick();
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertTrue(result.getBooleanExtra("back_finish", false));
        // The selection survives the folder switch and comes back as c.mp4 then a.jpg, not in
        // click order.
        ArrayList<LocalMedia> picked = result.getParcelableArrayListExtra("selcteMedias");
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).getPath().endsWith("c.mp4"));
        assertTrue(picked.get(1).getPath().endsWith("a.jpg"));
    }

    @Test
    public void singlePickOpensTheEditorWhenCroppingElseReturnsAtOnce() throws Exception {
        AlbumParam param = new AlbumParam();
        param.canSelectMediaCount = 1;
        // With these settings the grid is expected to list only the two images, a.jpg then b.jpg,
        // with no camera tile and no video.
        param.loadCameraOrVideo = 1;
        param.cropShape = 1;
        PhotoAlbumActivity album = start(param);
        final RecyclerView grid = album.findViewById(R.id.lib_ec_photo_album_recyclerView);
        await(() -> grid.getAdapter().getItemCount() == 2);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // This clicks the whole item, not its check box; with a single pick and a crop shape set,
        // that opens the editor on b.jpg.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = shadowOf(album).getNextStartedActivity();
        ImageParam imageParam = (ImageParam) editor.getSerializableExtra("imageParam");
        assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(imageParam.editorImagePath.endsWith("b.jpg"));
        assertEquals(1, imageParam.editorFunction);
        // The editor's reply is fed back, and the edited path is expected to replace the original
        // as the only pick.
        shadowOf(album).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("editorReturn", true).putExtra("imageEditorReturnPath", "/x/edited.png"));
        ArrayList<LocalMedia> picked = shadowOf(album).getResultIntent().getParcelableArrayListExtra("selcteMedias");
        assertEquals("/x/edited.png", picked.get(0).getPath());

        // cropShape -1 turns cropping off for a fresh activity, so a click returns the pick
        // without the editor.
        param.cropShape = -1;
        album = start(param);
        final RecyclerView grid2 = album.findViewById(R.id.lib_ec_photo_album_recyclerView);
        await(() -> grid2.getAdapter().getItemCount() == 2);
        grid2.measure(1080, 1920);
        grid2.layout(0, 0, 1080, 1920);
        Thread.sleep(600);
        grid2.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(album.isFinishing());
        picked = shadowOf(album).getResultIntent().getParcelableArrayListExtra("selcteMedias");
        assertTrue(picked.get(0).getPath().endsWith("a.jpg"));
    }

    @Test
    public void closesWhenStorageIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoAlbumActivity album = start(new AlbumParam());
        assertFalse(album.isFinishing());
        PermissionsFragment fragment = (PermissionsFragment) album.getFragmentManager().findFragmentByTag("PermissionsFragment");
        // Request code 200 is delivered straight to the fragment with a denial, standing in for
        // the user refusing; only then does the activity finish.
        fragment.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(album.isFinishing());
    }

    private PhotoAlbumActivity start(AlbumParam param) {
        // Builds the launch intent directly with the albumParam extra, without going through
        // UnAlbumStartUtils.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class).putExtra("albumParam", param);
        return Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();
    }
}
