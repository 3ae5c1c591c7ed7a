/*
 * A DataSetObserver calls fill, which discards all child views and asks the adapter for new ones
 * with no convertView, so views are never reused.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：按适配器内容排成一行，数据变化时重建
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout container;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detaching the observer stops the old adapter from rebuilding this row later.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The new adapter must be non-null; the row is filled at once.
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }

    /**
     * 滚动到横向位置 x，超出范围时停在末端
     */
    public void scrollTo(final int x) {
        // Posted so the scroll runs on the UI thread after views added by fill have been laid out
        // and the row width is known.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(x, 0);
            }
        });
    }
}
