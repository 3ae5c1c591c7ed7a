/*
 * Shows a filter-editing screen: it inflates a layout holding a FilterImageView preview and a
 * FilterView picker, and returns the result through AddFilterResultListener. Call setBitmap before
 * the user can confirm, because it stores originBitmap and feeds both child views. Picker
 * callbacks update curType and the preview's filter, or ask the preview to re-render. Confirm
 * returns the original bitmap for NO_FILTER and a rendered bitmap for any other filter; cancel
 * returns (null, null). On detach it tears down the picker and may recycle the original bitmap.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jd.lib.unification.album.filter.FilterTools;
import com.jd.lib.unification.album.filter.FilterView;
import com.jd.lib.unification.album.filter.filter.CommonFilter;
import com.jd.lib.unification.album.filter.filter.FilterImageView;
import com.jd.lib.unification.album.utils.BitmapUtil;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ui.CommonDialog;
import com.weltetia.common.ui.DialogFactory;

public class FilterComponent extends RelativeLayout {
    public FilterComponent(Context context) {
        this(context, null);
    }

    public FilterComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated with attachToRoot true, so findViewById finds the children inside
     * this view. The click listeners read curType and addFilterResultListener only when clicked,
     * so a listener set after construction still takes effect.
     */
    public FilterComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_edit_filter, this, true);
        filterImageView = findViewById(R.id.filter_image_view);
        filterView = findViewById(R.id.filter_view);
        ivCancle = findViewById(R.id.iv_function_cancle);
        ivConfirm = findViewById(R.id.iv_function_confirm);
        filterView.setFilterChangerListener(new FilterView.FilterChangerListener() {
            @Override
            public void onFilterChanged(FilterTools.FilterType filterType, CommonFilter commonFilter) {
                curType = filterType;
                filterImageView.setFilter(commonFilter);
            }
        });
        filterView.setProgressChangerListener(new FilterView.FilterProgressChangerListener() {
            @Override
            public void onFilterProgressChanged() {
                filterImageView.requestRender();
            }
        });
        ivConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFilterResultListener != null) {
                    // With no filter chosen, the untouched original is returned without rendering.
                    // Otherwise a rendered copy is requested, and a null result opens the failure
                    // dialog instead of calling back.
                    if (curType == FilterTools.FilterType.NO_FILTER) {
                        addFilterResultListener.addfilterResult(originBitmap, curType);
                    } else {
                        Bitmap bitmap = getBitmap();
                        if (bitmap == null) {
                            editorFailed("添加滤镜失败");
                        } else {
                            addFilterResultListener.addfilterResult(bitmap, curType);
                        }
                    }
                }
            }
        });
        // Cancel reports (null, null), the same pair the failure dialog's give-up action sends, so
        // a null bitmap means editing was abandoned.
        ivCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFilterResultListener != null) {
                    addFilterResultListener.addfilterResult(null, null);
                }
            }
        });
    }

    public interface AddFilterResultListener {
        void addfilterResult(Bitmap bitmap, FilterTools.FilterType filterType);
    }

    private AddFilterResultListener addFilterResultListener;

    public void setAddFilterResultListener(AddFilterResultListener addFilterResultListener) {
        this.addFilterResultListener = addFilterResultListener;
    }

    private Bitmap originBitmap;
    private FilterImageView filterImageView;
    private FilterView filterView;
    private ImageView ivCancle;
    private ImageView ivConfirm;
    /**
     * Starts as NO_FILTER, so confirming before any picker change returns originBitmap unchanged.
     */
    private FilterTools.FilterType curType = FilterTools.FilterType.NO_FILTER;
    private Context context;

    /**
     * Sizes the preview to the bitmap's dimensions times BitmapUtil.getScale and centres it. For
     * example, a 1000x500 bitmap with scale 0.5 gives a 500x250 view. The bitmap must be non-null
     * because its width and height are read directly.
     */
    public void setBitmap(Bitmap bitmap) {
        this.originBitmap = bitmap;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterImageView.getLayoutParams();
        float sc = BitmapUtil.getScale(context, originBitmap);
        int width = (int) (originBitmap.getWidth() * sc);
        int height = (int) (originBitmap.getHeight() * sc);
        params.width = width;
        params.height = height;
        params.addRule(CENTER_IN_PARENT);
        filterImageView.requestLayout();
        filterImageView.setImage(bitmap);
        filterView.initData(bitmap, null);
    }

    /**
     * Renders the current filter through the preview's GPUImage. The confirm handler treats a null
     * result as a failure.
     */
    public Bitmap getBitmap() {
        return filterImageView.getGPUImage().getBitmapWithFilterApplied();
    }

    public FilterTools.FilterType getCurType() {
        return curType;
    }

    /**
     * Shows a non-cancelable dialog. The positive button dismisses it and reports (null, null)
     * like cancel. The negative button only dismisses it, leaving the user in the editor to
     * confirm again.
     */
    private void editorFailed(String message) {
        CommonDialog dialog = DialogFactory.getInstance().createStyle2Dialog(context,
                message, context.getString(R.string.uni_video_editor_give_up), context.getString(R.string.uni_video_editor_continue));
        dialog.setCancelable(false);
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (addFilterResultListener != null) {
                    addFilterResultListener.addfilterResult(null, null);
                }
            }
        });
        dialog.setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs automatically from onDetachedFromWindow. originBitmap is recycled only when a filter
     * was chosen: with NO_FILTER, confirm may have passed that same bitmap to the listener, so it
     * is left intact.
     */
    public void destory() {
        if (filterView != null) {
            filterView.destory();
        }
        if (filterImageView != null) {
            filterImageView = null;
        }
        if (curType != FilterTools.FilterType.NO_FILTER) {
            if (originBitmap != null && !originBitmap.isRecycled()) {
                originBitmap.recycle();
                originBitmap = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destory();
    }
}
