/*
 * An AppCompatImageView that loads a string address through Glide or a drawable resource directly.
 */
package com.weltetia.common.widget.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * 加载网络或本地图片（http(s)://、file://、content://）的 ImageView
 */
public class UnNetImageView extends AppCompatImageView {

    public UnNetImageView(Context context) {
        super(context);
    }

    public UnNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String uri) {
        // Glide tied to this view follows the lifecycle of the view's host and replaces any
        // earlier request on the same view.
        Glide.with(this).load(uri).into(this);
    }

    public void setImage(int resId) {
        setImageResource(resId);
    }
}
