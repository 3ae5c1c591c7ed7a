/*
 * Stand-in for the album's GL filter preview view (GPUImage's GLSurfaceView-based view): an
 * ImageView that shows the bitmap with the chosen filter applied on the CPU by FilterImage.
 */
package com.jd.lib.unification.album.filter.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FilterImageView extends ImageView {
    private final FilterImage filterImage = new FilterImage();

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        filterImage.setImage(bitmap);
        requestRender();
    }

    public void setFilter(CommonFilter filter) {
        filterImage.setFilter(filter);
        requestRender();
    }

    public void requestRender() {
        setImageBitmap(filterImage.getBitmapWithFilterApplied());
    }

    public FilterImage getGPUImage() {
        return filterImage;
    }
}
