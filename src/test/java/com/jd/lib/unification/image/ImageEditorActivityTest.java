/*
 * Drives the image editor screen under Robolectric with native graphics, so bitmaps are really
 * decoded, filtered and cropped. start writes a generated JPEG into the cache directory, passes it
 * as the "imageParam" extra and brings the activity to a visible state; pickFilter and title2 then
 * reach buttons by view id and child position. One test runs filter, crop and confirm and expects
 * a saved PNG path in the result; the other cancels a filter and sends the untouched picture
 * through the finish listener. tearDown clears that listener because it lives on a singleton
 * shared by every test.
 */
package com.jd.lib.unification.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.jd.lib.unification.album.entity.ImageParam;
import com.jd.lib.unification.album.filter.FilterTools.FilterType;
import com.jd.lib.unification.album.utils.ImageEditorFinishUtil;
import com.jd.lib.unification.album.view.CropImageView;
import com.jd.lib.unification.image.editor.ImageEditorActivity;
import com.jd.unalbumwidget.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static com.jd.lib.unification.AlbumTestSupport.await;
import static com.jd.lib.unification.AlbumTestSupport.gray;
import static com.jd.lib.unification.AlbumTestSupport.image;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorActivityTest {

    @After
    public void tearDown() {
        ImageEditorFinishUtil.getInstance().setListener(null);
    }

    private ImageEditorActivity start(int function) throws Exception {
        ImageParam param = new ImageParam();
        // The picture is 300 by 200, and its 300 width is what the crop test later waits to see
        // shrink.
        param.editorImagePath = image(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg", 300, 200, gray(90)).getPath();
        param.editorFunction = function;
        param.cropShape = 0;
        // With crop values of 100 against a 300-wide picture, the crop test expects a confirmed
        // crop to give a bitmap narrower than 300.
        param.cropRectX = 100;
        param.cropRectY = 100;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class).putExtra("imageParam", param);
        return Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().visible().get();
    }

    private static void pickFilter(ImageEditorActivity editor, FilterType type) {
        editor.findViewById(R.id.iv_filter).performClick();
        ViewGroup filterView = editor.findViewById(R.id.fl_filter_container).findViewById(R.id.filter_view);
        ((ViewGroup) ((ViewGroup) filterView.getChildAt(1)).getChildAt(0)).getChildAt(type.ordinal()).performClick();
    }

    private static View title2(ImageEditorActivity editor, int id) {
        return editor.findViewById(R.id.ll_title2).findViewById(id);
    }

    @Test
    public void filterThenCropSavesAPngAndReturnsIt() throws Exception {
        final ImageEditorActivity editor = start(0);
        pickFilter(editor, FilterType.GRAY);
        title2(editor, R.id.iv_function_confirm).performClick();
        editor.findViewById(R.id.iv_cut).performClick();
        // Runs what the crop button posted to the main looper, so the crop view is ready before
        // confirm is pressed.
        ShadowLooper.idleMainLooper();
        title2(editor, R.id.iv_function_confirm).performClick();
        CropImageView result = editor.findViewById(R.id.iv_result);
        // Polls because the cropped bitmap may not be in place when the click returns; a width
        // below 300 shows the crop took effect.
        await(() -> result.getImageBitmap().getWidth() < 300);
        editor.findViewById(R.id.tv_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent data = shadowOf(editor).getResultIntent();
        assertTrue(data.getBooleanExtra("editorReturn", false));
        String path = data.getStringExtra("imageEditorReturnPath");
        // The saved name joins a numeric prefix to both edits, crop then filter with the filter's
        // name, in a pictures folder with a .png extension.
        assertTrue(path, path.matches(".*/jd/pictures/\\d+_crop_filter-HeiBai\\.png"));
        assertTrue(new File(path).exists());
    }

    @Test
    public void cancelKeepsThePictureAndAnUnchangedPictureReturnsItsOwnPath() throws Exception {
        ImageEditorActivity editor = start(0);
        pickFilter(editor, FilterType.SEPIA);
        title2(editor, R.id.iv_function_cancle).performClick();
        // Cancelling must put back the earlier bitmap without recycling it, or the view would be
        // left drawing a freed bitmap.
        Bitmap shown = ((CropImageView) editor.findViewById(R.id.iv_result)).getImageBitmap();
        assertFalse(shown.isRecycled());

        final String[] finished = new String[1];
        // With a listener set, the editor hands the result to it instead of finishing, which the
        // isFinishing check below confirms; the array lets the lambda store the value.
        ImageEditorFinishUtil.getInstance().setListener((activity, path, requestCode) -> finished[0] = path + " " + requestCode);
        editor.findViewById(R.id.tv_confirm).performClick();
        String original = ((ImageParam) editor.getIntent().getSerializableExtra("imageParam")).editorImagePath;
        // Only a cancelled filter was tried, so the returned path is the input path itself,
        // followed by request code 30.
        assertEquals(original + " 30", finished[0]);
        assertFalse(editor.isFinishing());
    }
}
