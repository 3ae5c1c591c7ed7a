package com.weltetia.common.widget.image;

/**
 * App-wide image loading settings: the type of loader the image views use.
 */
public class ImageConfig {
    private static final ImageConfig INSTANCE = new ImageConfig();
    private int type;

    public static ImageConfig getInstance() {
        return INSTANCE;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
