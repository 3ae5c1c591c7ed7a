/*
 * Tests album widgets hosted in a plain Activity. startCamera must turn an AlbumParam into the
 * VideoParam extra of the recorder intent. CropImageView must return a rectangle or circle bitmap
 * after a pinch and an asynchronous crop, and must read its shape from an XML attribute.
 * FilterComponent must report the gray filter or a cancel. The crop helper builds a touch sequence
 * with fingers and relies on await to drive the main looper until the crop callback fires.
 */
package com.jd.lib.unification.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jd.lib.unification.UnAlbumStartUtils;
import com.jd.lib.unification.album.builder.CropImageOption;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.filter.FilterTools.FilterType;
import com.jd.lib.unification.album.mInterface.BitmapCropCallback;
import com.jd.lib.unification.album.view.CropImageView;
import com.jd.lib.unification.album.view.CropOverlayView;
import com.jd.lib.unification.album.view.FilterComponent;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.jd.unalbumwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.jd.lib.unification.AlbumTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumWidgetsTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity to use as the
     * context and as the starter whose intents are inspected.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void startCameraMapsTheAlbumParamToTheRecorder() {
        AlbumParam param = new AlbumParam();
        param.cameraOrVideoAction = 1;
        param.videoMaxTime = "15";
        param.videoEditorAction = 2;
        param.cropShape = 0;
        UnAlbumStartUtils.startCamera(activity, param, "0", 19);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoRecorderActivity.class.getName(), intent.getComponent().getClassName());
        VideoParam video = (VideoParam) intent.getSerializableExtra("videoParam");
        // The string "15" becomes 15 and, in milliseconds, cutMaxTime 15 × 1000 = 15000;
        // recordMinTime 3 is not set on the param and comes from the mapping itself.
        assertEquals(15, video.recordMaxTime);
        assertEquals(3, video.recordMinTime);
        assertEquals(0, video.recordFunctionControl);
        assertEquals(0, video.recordCurrentState);
        // A videoEditorAction of 2 is expected to become editorFunctionControl 1 with needEditor
        // set.
        assertEquals(1, video.editorFunctionControl);
        assertEquals(15000, video.cutMaxTime);
        assertTrue(video.needEditor);
        assertEquals(0, video.cropShape);

        // The second call changes both cameraOrVideoAction and the string argument. It expects
        // recordFunctionControl 2 and recordCurrentState 1, where the first call gave 0 and 0.
        param.cameraOrVideoAction = 2;
        UnAlbumStartUtils.startCamera(activity, param, "1", 19);
        video = (VideoParam) shadowOf(activity).getNextStartedActivity().getSerializableExtra("videoParam");
        assertEquals(2, video.recordFunctionControl);
        assertEquals(1, video.recordCurrentState);
    }

    @Test
    public void cropHandsBackTheRectangleOrCircle() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // The crop rectangle is set to 200 by 200 in crop, so the width is expected near 200, with
        // 4 px allowed for rounding.
        assertEquals(200, crop(source, CropOverlayView.CropShape.RECTANGLE).getWidth(), 4);
        Bitmap circle = crop(source, CropOverlayView.CropShape.CIRCLE);
        // For the circle, the corner lies outside the disc and must be fully transparent, while
        // the centre keeps the source blue.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.BLUE, circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2));

        // The attribute value "1" is expected to select CIRCLE on the overlay child that the view
        // inflates.
        CropImageView fromXml = new CropImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.crop_overlay_crop_shape, "1").build());
        CropOverlayView overlay = fromXml.findViewById(R.id.crop_overlay);
        assertEquals(CropOverlayView.CropShape.CIRCLE, overlay.getCropShape());
    }

    private Bitmap crop(Bitmap source, CropOverlayView.CropShape shape) throws Exception {
        CropImageView view = new CropImageView(activity);
        view.setCropImageOption(new CropImageOption.Builder().setCropShape(shape).setCropCircleRadius(100)
                .setCropRectX(200).setCropRectY(200).build());
        view.setCropUI(true);
        // A pinch begins while the image is still on its way, and ends once it is there.
        View photo = view.findViewById(R.id.photo_view);
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(photo, MotionEvent.ACTION_DOWN, 1, 100);
        fingers(photo, MotionEvent.ACTION_POINTER_DOWN | second, 2, 100);
        // The fingers move from 200 ± 100 to 200 ± 180, a pinch outwards along one row.
        fingers(photo, MotionEvent.ACTION_MOVE, 2, 180);
        view.setImageBitmap(source);
        // The raw 400 passed as a MeasureSpec carries mode UNSPECIFIED with size 400; layout then
        // fixes the bounds at 400×400.
        view.measure(400, 400);
        view.layout(0, 0, 400, 400);
        fingers(photo, MotionEvent.ACTION_POINTER_UP | second, 2, 180);
        fingers(photo, MotionEvent.ACTION_UP, 1, 180);
        final List<Bitmap> result = new ArrayList<>();
        // The result may arrive after other threads have finished and posted back, so it goes into
        // a list that await polls.
        view.crop(new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Bitmap bitmap) {
                result.add(bitmap);
            }

            @Override
            public void onCropFailure(Throwable e) {
                // A crop failure fails the test at once instead of timing out in await.
                throw new AssertionError(e);
            }
        });
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    /** Two fingers on one row, spread from the view's middle; the second finger is pointer 1. */
    private static void fingers(View view, int action, int count, float spread) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            // The first finger sits left of x = 200 and any second one right of it; with a count
            // of 1 only the left finger exists.
            at[i].x = i == 0 ? 200 - spread : 200 + spread;
            at[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, and the trailing arguments are metaState, buttonState, x
        // and y precision, deviceId, edgeFlags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void filterComponentAppliesTheChosenFilterOrCancels() {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Distinct channel values make a gray result detectable, since a filter that does nothing
        // leaves 200, 100, 50.
        source.eraseColor(Color.rgb(200, 100, 50));
        FilterComponent component = new FilterComponent(activity);
        component.setBitmap(source);
        final List<Object> results = new ArrayList<>();
        component.setAddFilterResultListener((bitmap, type) -> {
            results.add(bitmap);
            results.add(type);
        });
        // The filter items are the children of the second child's first child. The test indexes
        // them by FilterType ordinal, so it relies on their being laid out in enum order.
        ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) component.findViewById(R.id.filter_view)).getChildAt(1)).getChildAt(0);
        items.getChildAt(FilterType.GRAY.ordinal()).performClick();
        component.findViewById(R.id.iv_function_confirm).performClick();
        int pixel = ((Bitmap) results.get(0)).getPixel(20, 20);
        assertEquals(FilterType.GRAY, results.get(1));
        // Gray means red, green and blue match within 1.
        assertEquals(Color.red(pixel), Color.green(pixel), 1);
        assertEquals(Color.green(pixel), Color.blue(pixel), 1);

        component.findViewById(R.id.iv_function_cancle).performClick();
        // Cancel is expected to report a null bitmap and a null type, appended as the third and
        // fourth entries after the confirm result.
        assertNull(results.get(2));
        assertNull(results.get(3));
    }
}
