/*
 * Groups int constants into nested style and layout holders; being static final literals, they are
 * inlined where they are used.
 */
package com.weltetia.sdk.toast;

public final class ToastResourceIds {

    /**
     * <p>Toast样式</p>
     */
    public final static class ToastStyle {
        public final static int jd_common_toast_style_bottom = 0x7f0c0080;
        public final static int jd_common_toast_style_center = 0x7f0c0081;
    }

    public final static class ToastLayout {
        public final static int jd_toast_image = 0x7f0901ae;
        public final static int jd_toast_txt = 0x7f0901af;
    }
}
