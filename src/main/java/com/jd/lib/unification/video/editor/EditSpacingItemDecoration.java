/*
 * Pads only the outer ends of a thumbnail strip: adapter position 0 gets space pixels on the left,
 * and position thumbCount - 1 gets them on the right.
 */
package com.jd.lib.unification.video.editor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 剪辑条首尾留出 space 像素，使第一张缩略图对齐左侧滑块
 */
public class EditSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int thumbCount;

    public EditSpacingItemDecoration(int space, int thumbCount, int maxCount) {
        this.space = space;
        this.thumbCount = thumbCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? space : 0;
        // With thumbCount 10, position 9 gets the right padding; with thumbCount 1 the single item
        // gets both.
        outRect.right = position == thumbCount - 1 ? space : 0;
    }
}
