/*
 * Holds process-wide watermark settings in a lazily created singleton. The enabled flag and the
 * text are set through chained setters, while colour, radius and offset keep their defaults.
 * getInstance does an unlocked check first, then creates the instance under the class lock.
 */
package com.jd.lib.un.basewidget.widget.watermark;

public class OverlayStyle {
    private boolean enabled;
    /**
     * Starts empty, so showIfEnabled adds no overlay until text is set.
     */
    private String text = "";
    private int color = 0xFFE7E7E7;
    private float radius = 10;
    private float offset = -30;

    private static OverlayStyle instance;

    public static OverlayStyle getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (OverlayStyle.class) {
            if (instance == null) {
                instance = new OverlayStyle();
            }
            return instance;
        }
    }

    /**
     * 设置显示文字
     */
    public OverlayStyle setText(String text) {
        this.text = text;
        return this;
    }

    public OverlayStyle setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public float getRadius() {
        return radius;
    }

    public float getOffset() {
        return offset;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
