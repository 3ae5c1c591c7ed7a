/*
 * Tests the camera screen and the VideoPlayer view under Robolectric with native graphics. start
 * optionally attaches a VideoParam, sets the activity up and then calls surfaceCreated on each
 * callback of the fake surface holder, since no real surface comes into being there; only after
 * that can capture begin. Tests cover a square photo, a video that stops at its maximum length,
 * back and cancel paths plus a failing record call, and play, pause, completion and stop on the
 * player. Results come back as a state code, 101 with a photo path or 100 with a video path.
 */
package com.jd.lib.unification.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.jd.lib.unification.video.recorder.VideoRecorderView;
import com.jd.lib.unification.video.view.VideoPlayer;
import com.jd.unalbumwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.jd.lib.unification.AlbumTestSupport.await;
import static com.jd.lib.unification.AlbumTestSupport.grantAll;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRecorderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        grantAll();
    }

    private VideoRecorderActivity start(VideoParam param) {
        Intent intent = new Intent(app, VideoRecorderActivity.class);
        // A null param leaves the extra out, which the third test uses for the no-param path.
        if (param != null) {
            intent.putExtra("videoParam", param);
        }
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, intent).setup().get();
        SurfaceView surface = recorder.findViewById(R.id.surfaceview);
        // Every callback the views registered on the holder is told the surface exists, so code
        // waiting on it can start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return recorder;
    }

    @Test
    public void takesASquarePhotoAndReturnsIt() throws Exception {
        VideoParam param = new VideoParam();
        // recordFunctionControl 2 with isSquarePhoto set is the photo mode here, as the 101 state
        // and equal sides checked below show.
        param.recordFunctionControl = 2;
        param.isSquarePhoto = true;
        VideoRecorderActivity recorder = start(param);
        recorder.findViewById(R.id.circleImage).performClick();
        // Capture completes after the click returns, so the test waits for the finish bar instead
        // of pressing finish at once.
        await(() -> recorder.findViewById(R.id.finishBtLayout).getVisibility() == View.VISIBLE);
        recorder.findViewById(R.id.finishTv).performClick();

        Intent data = shadowOf(recorder).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(101, data.getIntExtra("videoRecordReturnState", 0));
        File photo = new File(data.getStringExtra("photoPath"));
        // The file may still be written after the result is set, hence the wait on a non-zero
        // length.
        await(() -> photo.length() > 0);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the header sizes, so the square check needs no full decode.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        assertEquals(size.outWidth, size.outHeight);
    }

    @Test
    public void recordsAVideoUpToTheMaximumAndReturnsIt() throws Exception {
        VideoParam param = new VideoParam();
        param.recordFunctionControl = 1;
        // A maximum of 1 lets the recording end by itself, so the finish bar appears with no
        // second click.
        param.recordMaxTime = 1;
        VideoRecorderActivity recorder = start(param);
        recorder.findViewById(R.id.circleImage).performClick();
        // The bottom bar is hidden as soon as recording starts.
        assertEquals(View.GONE, recorder.findViewById(R.id.bottomLayout).getVisibility());
        await(() -> recorder.findViewById(R.id.finishBtLayout).getVisibility() == View.VISIBLE);
        recorder.findViewById(R.id.finishTv).performClick();

        Intent data = shadowOf(recorder).getResultIntent();
        assertEquals(100, data.getIntExtra("videoRecordReturnState", 0));
        // The video path is a numeric .mp4 name inside a video folder.
        assertTrue(data.getStringExtra("videoPath").matches(".*/jdimage/video/\\d+\\.mp4"));
    }

    @Test
    public void backCancelsAndAMissingParamOrFailedRecordingIsHandled() {
        VideoRecorderActivity recorder = start(null);
        recorder.findViewById(R.id.leftTv).performClick();
        // Even with no VideoParam, the left button followed by finish returns state 101.
        recorder.findViewById(R.id.finishTv).performClick();
        assertEquals(101, shadowOf(recorder).getResultIntent().getIntExtra("videoRecordReturnState", 0));

        recorder = start(new VideoParam());
        // Back finishes the screen with RESULT_CANCELED.
        recorder.onBackPressed();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());

        final int[] failures = new int[1];
        // A bare view that never got a surface; the count is read right after the call, so the
        // failure is reported synchronously and exactly once.
        new VideoRecorderView(recorder).record(0, new VideoRecorderView.OnRecordFinishListener() {
            @Override
            public void onRecordFinish() {
            }

            @Override
            public void onRecordFailed() {
                failures[0]++;
            }
        });
        assertEquals(1, failures[0]);
    }

    @Test
    public void videoPlayerPlaysPausesStopsAndReportsCompletion() {
        Uri uri = Uri.parse("/sdcard/clip.mp4");
        // Registers a 2000 ms clip for this URI so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayer player = new VideoPlayer(activity);
        final int[] events = new int[2];
        player.setOnPreparedListener(mp -> events[0]++);
        player.setOnCompletionListener(mp -> events[1]++);
        View cover = player.findViewById(R.id.loadingCover);
        player.setVideoUri(uri);
        player.start();
        // Half a second of looper time lets prepare and start run; the loading cover is hidden
        // once playing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, cover.getVisibility());
        player.pause();
        assertFalse(player.isPlaying());
        player.start();
        // Three seconds is past the 2000 ms clip, so playback completes; prepared still counts one
        // because resuming after pause does not prepare again, and the cover shows again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertArrayEquals(new int[]{1, 1}, events);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // A stop right after a restart must leave the player not playing.
        player.start();
        player.stop();
        assertFalse(player.isPlaying());
    }
}
