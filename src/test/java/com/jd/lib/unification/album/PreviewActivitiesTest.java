/*
 * Covers two preview screens. PicturePreviewActivity takes its pages from LocalMediaCache and the
 * preselection from the intent; the test ticks pages, hits the limit, opens the video and image
 * editors, deletes from the thumbnail strip and swipes down to close with the selection as the
 * result. MediaPreviewActivity is launched through startPicturePreview with plain paths, and the
 * test checks its page counter and closing on back.
 */
package com.jd.lib.unification.album;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.lib.unification.UnAlbumStartUtils;
import com.jd.lib.unification.album.activity.MediaPreviewActivity;
import com.jd.lib.unification.album.activity.PicturePreviewActivity;
import com.jd.lib.unification.album.entity.ImageParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.utils.LocalMediaCache;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.unalbumwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivitiesTest {

    @Test
    public void previewTicksDeletesEditsAndClosesBySwipingDown() {
        LocalMedia a = new LocalMedia("/m/a.jpg", true, true);
        LocalMedia video = new LocalMedia("/m/v.mp4", 5000, false, "video/mp4");
        ArrayList<LocalMedia> pages = new ArrayList<>(Arrays.asList(a, video, new LocalMedia("/m/b.jpg", false, true)));
        // The pages reach the activity through the LocalMediaCache singleton, not the intent; the
        // same list instance is checked at the end.
        LocalMediaCache.getInstance().putList(pages);
        // A limit of 2 picks and video durations of 3 to 10 seconds, passed as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicturePreviewActivity.class)
                .putParcelableArrayListExtra("selcteMedias", new ArrayList<>(Arrays.asList(a)))
                .putExtra("loadVideo", true).putExtra("videoMinDuration", "3").putExtra("videoMaxDuration", "10")
                .putExtra("videoEditoAction", 1).putExtra("needEditorPic", true).putExtra("canSelectedMediaCount", 2);
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        DropDownViewPager pager = preview.findViewById(R.id.lib_ec_album_preview_viewpager);
        ViewGroup strip = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.lib_ec_album_preview_horizontal_view)).getChildAt(0);
        TextView confirm = preview.findViewById(R.id.lib_ec_photo_album_confirm);
        // One thumbnail for the single preselected a.jpg.
        assertEquals(1, strip.getChildCount());

        pager.setCurrentItem(1);
        preview.findViewById(R.id.lib_ec_preview_select_container).performClick();
        // Ticking the video on page 1 adds a second thumbnail and fills the count to 2/2.
        assertEquals(2, strip.getChildCount());
        assertEquals(preview.getString(R.string.uni_album_complete) + " 2/2", confirm.getText().toString());
        preview.findViewById(R.id.lib_ec_album_preview_prompt).performClick();
        VideoParam videoParam = (VideoParam) shadowOf(preview).getNextStartedActivity().getSerializableExtra("videoParam");
        assertEquals("/m/v.mp4", videoParam.editorVideoPath);
        // The "10" second maximum becomes 10 × 1000 = 10000 ms.
        assertEquals(10000, videoParam.cutMaxTime);

        pager.setCurrentItem(2);
        preview.findViewById(R.id.lib_ec_preview_select_container).performClick();
        // A third tick goes over the limit of 2 and only raises the limit toast; b.jpg is not
        // added.
        assertEquals(preview.getString(R.string.uni_album_video_picture_limit, 1), ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.lib_ec_album_preview_pic_beautify).performClick();
        ImageParam imageParam = (ImageParam) shadowOf(preview).getNextStartedActivity().getSerializableExtra("imageParam");
        assertEquals("/m/b.jpg", imageParam.editorImagePath);
        // Beautify opens the image editor with function 2 on the current page's path.
        assertEquals(2, imageParam.editorFunction);

        // The result checked below holds only the video, so this deletes a.jpg's thumbnail.
        strip.getChildAt(1).findViewById(R.id.lib_ec_delete_icon_container).performClick();
        assertEquals(1, strip.getChildCount());

        // Lets pending main-looper work from the clicks settle before the gesture starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long t = SystemClock.uptimeMillis();
        // A downward drag at x = 500 from y 300 to 1400 in three steps, which is expected to close
        // the preview with RESULT_OK.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 600, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 500, 1000, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 500, 1400, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        ArrayList<LocalMedia> selected = shadowOf(preview).getResultIntent().getParcelableArrayListExtra("selcteMedias");
        assertEquals(Arrays.asList(video), selected);
        // Closing leaves the very list that was put into the cache, which popList hands back.
        assertSame(pages, LocalMediaCache.getInstance().popList());
    }

    @Test
    public void readOnlyPreviewShowsPageOfCountAndClosesOnBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty path is expected to be dropped, leaving three pages; start index 1 is shown
        // one-based as "2".
        UnAlbumStartUtils.startPicturePreview(host, new ArrayList<>(Arrays.asList("/m/1.jpg", "", "/m/2.jpg", "/m/3.jpg")), 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        TextView current = preview.findViewById(R.id.currentPage);
        assertEquals("2", current.getText().toString());
        assertEquals("3", ((TextView) preview.findViewById(R.id.pageCount)).getText().toString());
        ((DropDownViewPager) preview.findViewById(R.id.lib_ec_album_preview_viewpager)).setCurrentItem(2);
        assertEquals("3", current.getText().toString());
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }
}
