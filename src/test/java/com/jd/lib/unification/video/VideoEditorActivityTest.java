/*
 * Exercises the video editor screen against Robolectric's media shadows. start wraps a path in a
 * VideoParam under the "videoParam" extra and runs the activity through setup. The first test
 * registers fake metadata, frames, playback info and one video track for a cache file, then trims,
 * picks a filter and expects a new, non-empty file in the result. The second feeds three unusable
 * inputs and checks that each shows a dialog whose button closes the editor with a result saying
 * nothing was edited.
 */
package com.jd.lib.unification.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.filter.FilterTools.FilterType;
import com.jd.lib.unification.video.editor.VideoEditorActivity;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ui.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.jd.lib.unification.AlbumTestSupport.await;
import static com.jd.lib.unification.AlbumTestSupport.file;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private VideoEditorActivity start(String path) {
        VideoParam param = new VideoParam();
        param.editorVideoPath = path;
        Intent intent = new Intent(app, VideoEditorActivity.class).putExtra("videoParam", param);
        return Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
    }

    @Test
    public void trimsAndFiltersAndReturnsTheNewClip() throws Exception {
        String path = file(app.getCacheDir(), "clip.mp4").getPath();
        // The shadow retriever answers only for paths registered here; these 15000 ms at 64 by 36
        // are what the editor reads for the clip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        // One frame per whole second, keyed in microseconds as s * 1000000, gives 15 frames for
        // seconds 0 to 14, matching the thumbnail count awaited below.
        for (long s = 0; s < 15; s++) {
            ShadowMediaMetadataRetriever.addFrame(path, s * 1000000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(15000, 0));
        // A single avc track with 512 bytes of sample data gives the export something to copy, so
        // the output file can have a length above zero.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 64, 36), new byte[512]);

        final VideoEditorActivity editor = start(path);
        // The toast is read straight after setup, so the editor raises it while opening this 15000
        // ms clip.
        assertEquals(editor.getString(R.string.uni_video_editor_need_cut, "10"), ShadowToast.getTextOfLatestToast());
        RecyclerView thumbs = editor.findViewById(R.id.id_rv_id);
        await(() -> thumbs.getAdapter().getItemCount() == 15);
        ViewGroup filterView = editor.findViewById(R.id.filterView);
        ViewGroup items = (ViewGroup) ((ViewGroup) filterView.getChildAt(1)).getChildAt(0);
        // Filter items appear asynchronously; waiting for the full count makes sure the item at
        // the SEPIA ordinal exists before it is clicked.
        await(() -> items.getChildCount() == FilterType.values().length);
        editor.findViewById(R.id.filterTv).performClick();
        items.getChildAt(FilterType.SEPIA.ordinal()).performClick();

        editor.findViewById(R.id.finishTv).performClick();
        // Export is not done when the click returns; the result intent is read only once the
        // activity has started finishing.
        await(editor::isFinishing);
        Intent data = shadowOf(editor).getResultIntent();
        assertTrue(data.getBooleanExtra("editorReturn", false));
        File out = new File(data.getStringExtra("videoEditorOutPath"));
        assertTrue(out.length() > 0);
        assertNotEquals(path, out.getPath());
    }

    @Test
    public void refusesMissingAviAndUnreadableClips() throws Exception {
        // One path with no file behind it, one existing file with an .avi name, and one existing
        // .mp4 with no shadow metadata so reading it fails, each paired with the dialog message it
        // must produce.
        String[][] cases = {
                {app.getCacheDir() + "/none.mp4", app.getString(R.string.uni_video_no_exists)},
                {file(app.getCacheDir(), "a.avi").getPath(), app.getString(R.string.uni_video_no_support)},
                {file(app.getCacheDir(), "b.mp4").getPath(), app.getString(R.string.uni_video_play_error)},
        };
        for (String[] c : cases) {
            VideoEditorActivity editor = start(c[0]);
            CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[1], ((TextView) dialog.findViewById(R.id.jd_dialog_message)).getText().toString());
            dialog.positiveButton.performClick();
            assertTrue(editor.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            // The default of true makes the check fail when the extra is absent as well as when it
            // is true.
            assertFalse(shadowOf(editor).getResultIntent().getBooleanExtra("editorReturn", true));
        }
    }
}
