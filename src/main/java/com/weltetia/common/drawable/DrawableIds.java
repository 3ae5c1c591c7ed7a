/*
 * Groups integer drawable resource ids, for notification backgrounds and loading indicators, as
 * constants in the nested Drawable2 class.
 */
package com.weltetia.common.drawable;

/**
 * 部分 drawable 资源的 id
 *
 */
public final class DrawableIds{

    public static final class Drawable2{
        public static final int notification_icon_background=2131231595;
        public static final int notification_tile_bg=2131231598;
        public static final int notify_panel_notification_icon_bg=2131231599;
        public static final int notification_template_icon_bg=2131231596;
        public static final int notification_template_icon_low_bg=2131231597;

        public static final int notification_action_background = 2131231588;

        public static final int notification_bg = 2131231589;
        public static final int notification_bg_low = 2131231590;
        public static final int notification_bg_low_normal = 2131231591;
        public static final int notification_bg_low_pressed = 2131231592;
        public static final int notification_bg_normal = 2131231593;
        public static final int notification_bg_normal_pressed = 2131231594;

        public static final int jdreact_load_circle=2131231357;
        public static final int jdreact_load_logo;
        public static final int jdreact_progress_small;

        static {
            jdreact_load_logo = 2131231358;
            jdreact_progress_small = 2131231359;
        }
    }
}
