/*
 * Checks, under Robolectric with real bitmap drawing, how DraweeViewUtils maps ImageView scale
 * types, works out a view's target size and resizes a view to a decoded bitmap. It also checks
 * that DrawableUtils rejects an oversized drawable and what a PlaceholderDrawable paints. All
 * steps run in one method and share one View, so adjustViewSize works on the layout params set a
 * few lines before it.
 */
package com.jd.drawee.util;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.weltetia.SdkInitializer;
import com.weltetia.app.image.loader.drawable.PlaceholderDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * NATIVE graphics mode makes Bitmap pixels and Canvas drawing real; the pixel reads at the end
 * depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraweeViewUtilsTest {

    @Test
    public void sizesScaleTypesAndPlaceholders() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ScalingUtils.ScaleType.CENTER_CROP, DraweeViewUtils.toHierarchyScaleType(ImageView.ScaleType.CENTER_CROP));
        // MATRIX is expected to have no hierarchy counterpart, so the mapping returns null instead
        // of a scale type.
        assertNull(DraweeViewUtils.toHierarchyScaleType(ImageView.ScaleType.MATRIX));

        View view = new View(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 150));
        ResizeOptions size = DraweeViewUtils.getTargetSize(view);
        // A WRAP_CONTENT width is expected to resolve to the system display width, while the fixed
        // height of 150 passes through unchanged.
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, size.width);
        assertEquals(150, size.height);
        DraweeViewUtils.adjustViewSize(new CloseableStaticBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888),
                bitmap -> { }, ImmutableQualityInfo.FULL_QUALITY, 0), view);
        // The expected width keeps the bitmap's shape at the view's height: 150 × 400 / 300 = 200.
        assertEquals(200, view.getLayoutParams().width);

        // A bitmap one pixel wider than the screen is expected to be refused with null rather than
        // scaled down.
        assertNull(DrawableUtils.limitDrawableSize(new BitmapDrawable(app.getResources(),
                Bitmap.createBitmap(Resources.getSystem().getDisplayMetrics().widthPixels + 1, 1, Bitmap.Config.ARGB_8888))));

        // A gray placeholder: the big gray bitmap centred on the gray background.
        SdkInitializer.init(SdkInitializer.newBuilder(app).build());
        PlaceholderDrawable placeholder = new PlaceholderDrawable(20, null);
        placeholder.setBounds(0, 0, 200, 100);
        Bitmap canvasBitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        placeholder.draw(new Canvas(canvasBitmap));
        // Within the 200×100 bounds, (2, 2) sits in the corner background and (100, 50) is the
        // exact centre, where the bitmap lands.
        assertEquals(0xFFEEEEEE, canvasBitmap.getPixel(2, 2));
        assertEquals(0xFFB0B0B0, canvasBitmap.getPixel(100, 50));
    }
}
