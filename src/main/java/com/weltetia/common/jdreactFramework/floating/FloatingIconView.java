/*
 * A MagnetView that inflates the given layout into itself and keeps its child with id icon. That
 * layout must contain an ImageView with this id, otherwise iconView is null and setIconImage
 * throws.
 */
package com.weltetia.common.jdreactFramework.floating;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.weltetia.res.R;

/**
 * 悬浮小窗
 */
public class FloatingIconView extends MagnetView {

    private final ImageView iconView;

    public FloatingIconView(@NonNull Context context, int layoutId) {
        super(context, null);
        inflate(context, layoutId, this);
        iconView = findViewById(R.id.icon);
    }

    public void setIconImage(int imgRes) {
        iconView.setImageResource(imgRes);
    }
}
