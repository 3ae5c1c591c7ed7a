/*
 * Builds a vertical panel with an intensity SeekBar on top and a horizontal row of filter items
 * below, each a label plus a thumbnail of the caller's bitmap rendered through that filter.
 * Tapping an item calls select, which makes a fresh filter, resets intensity to full, shows the
 * bar only for a real filter and tells the FilterChangerListener. Moving the bar then changes that
 * same filter and pings the progress listener. initData calls destory first, so repeated calls
 * replace items rather than add to them. addFilter works separately and writes a filtered copy of
 * a video file.
 */
package com.jd.lib.unification.album.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jd.lib.unification.album.filter.FilterTools.FilterType;
import com.jd.lib.unification.album.filter.filter.CommonFilter;
import com.jd.lib.unification.album.filter.video.ExtractDecodeEditEncodeMux;
import com.jd.lib.unification.album.filter.video.VideoUtil;
import com.jd.lib.unification.album.utils.CreateAddFilterMediaUtil;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 滤镜选择条：一排带预览缩略图的滤镜，上方为强度调节
 */
public class FilterView extends LinearLayout {
    private final SeekBar intensityBar;
    private final LinearLayout itemsLayout;
    /**
     * Thumbnails created by initData; owned here and recycled by destory.
     */
    private final List<Bitmap> thumbs = new ArrayList<>();
    private FilterChangerListener filterChangerListener;
    private FilterProgressChangerListener progressChangerListener;
    /**
     * Filter from the last tap; null until the first tap, and not reset by initData.
     */
    private CommonFilter currentFilter;

    public interface FilterChangerListener {
        void onFilterChanged(FilterType filterType, CommonFilter filter);
    }

    public interface FilterProgressChangerListener {
        void onFilterProgressChanged();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        intensityBar = new SeekBar(context);
        intensityBar.setMax(100);
        // INVISIBLE rather than GONE keeps its space, so the item row does not shift when the bar
        // appears.
        intensityBar.setVisibility(INVISIBLE);
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentFilter != null) {
                    // Maps the 0–100 bar to 0–1, e.g. progress 40 gives intensity 0.4.
                    currentFilter.setIntensity(progress / 100f);
                    if (progressChangerListener != null) {
                        progressChangerListener.onFilterProgressChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(intensityBar);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        itemsLayout = new LinearLayout(context);
        scrollView.addView(itemsLayout);
        addView(scrollView);
    }

    public void setFilterChangerListener(FilterChangerListener listener) {
        this.filterChangerListener = listener;
    }

    public void setProgressChangerListener(FilterProgressChangerListener listener) {
        this.progressChangerListener = listener;
    }

    /**
     * @param types 可选的滤镜，null 为全部
     */
    public void initData(Bitmap bitmap, List<FilterType> types) {
        destory();
        if (types == null) {
            types = Arrays.asList(FilterType.values());
        }
        // Labels are picked by ordinal, so the resource array must list names in enum order even
        // when types is a subset.
        String[] labels = getResources().getStringArray(R.array.lib_uni_filter_names);
        // 60 dp thumbnails in pixels; the padding is a tenth of that on each side, 6 dp.
        int size = ScreenUtils.dip2px(getContext(), 60);
        for (final FilterType type : types) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(size / 10, 0, size / 10, 0);
            ImageView thumb = new ImageView(getContext());
            if (bitmap != null) {
                Bitmap small = Bitmap.createScaledBitmap(bitmap, size, size, true);
                Bitmap filtered = CreateAddFilterMediaUtil.getBitmapWithFilterApplied(small, FilterTools.createFilter(type));
                // Recycles the intermediate scaled copy only when it is neither the caller's
                // bitmap nor the bitmap being shown.
                if (small != bitmap && small != filtered) {
                    small.recycle();
                }
                thumbs.add(filtered);
                thumb.setImageBitmap(filtered);
            }
            item.addView(thumb, new LayoutParams(size, size));
            TextView label = new TextView(getContext());
            label.setText(labels[type.ordinal()]);
            label.setTextColor(Color.WHITE);
            item.addView(label);
            item.setTag(type);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(type);
                }
            });
            itemsLayout.addView(item);
        }
        // Only highlights the no-filter item; it does not create a filter, show the bar or notify
        // the listener.
        markSelected(FilterType.NO_FILTER);
    }

    private void select(FilterType type) {
        markSelected(type);
        currentFilter = FilterTools.createFilter(type);
        // currentFilter is assigned before this reset, so the programmatic change to 100 also
        // reaches the new filter through the bar's listener.
        intensityBar.setProgress(100);
        intensityBar.setVisibility(isNeedFilter(type) ? VISIBLE : INVISIBLE);
        if (filterChangerListener != null) {
            filterChangerListener.onFilterChanged(type, currentFilter);
        }
    }

    private void markSelected(FilterType type) {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View item = itemsLayout.getChildAt(i);
            // Items are matched by the enum stored in their tag; a type not in the row leaves
            // every item unhighlighted.
            item.setBackgroundColor(item.getTag() == type ? Color.DKGRAY : Color.TRANSPARENT);
        }
    }

    public boolean isNeedFilter(FilterType type) {
        return type != null && type != FilterType.NO_FILTER;
    }

    /**
     * 给视频添加滤镜，结果在工作线程回调；无需滤镜时直接返回原文件
     */
    public void addFilter(String src, int width, int height, int orientation, FilterType type, boolean isCut,
                          ExtractDecodeEditEncodeMux.ResultListener listener) {
        if (!isNeedFilter(type)) {
            // Called synchronously on the caller's thread with the source path and its parent
            // directory.
            listener.onResult(true, src, new File(src).getParent());
            return;
        }
        String out = new File(VideoUtil.createOutVideoPath(src), VideoUtil.createOutVideoName(src)).getPath();
        // Uses a new filter at full intensity, independent of the bar's current value and of
        // currentFilter.
        new ExtractDecodeEditEncodeMux(src, out, width, height, orientation, FilterTools.createFilter(type))
                .start(listener);
    }

    public void destory() {
        // Views go first so no visible ImageView draws a bitmap after it is recycled.
        itemsLayout.removeAllViews();
        for (Bitmap bitmap : thumbs) {
            bitmap.recycle();
        }
        thumbs.clear();
    }
}
