/*
 * Copies the demo's layout and view ids out of the R class of com.weltetia.mpaas.demo into plain
 * static constants, grouped as LayoutIds and WidgetIds, so the bundle's code reads ids from here
 * rather than from that R class.
 */
package com.weltetia.app.mall.bundle.resources;

import com.weltetia.mpaas.demo.R;

/**
 * The mobile config demo's layout and views, as the demo bundle's code names them.
 */
public final class ResourceIds {

    /**
     * Holds the single layout id the demo uses.
     */
    public static final class LayoutIds {
        public static final int jdbmobileconfigmodule_activity_demo = R.layout.jdbmobileconfigmodule_activity_demo;
    }

    /**
     * Each view id keeps the name of its R.id entry, so a lookup here matches the name used in the
     * layout.
     */
    public static final class WidgetIds {
        public static final int get_all_config = R.id.get_all_config;
        public static final int alphaShow = R.id.alphaShow;
        public static final int display_allconfig = R.id.display_allconfig;
        public static final int getConfig = R.id.getConfig;
        public static final int space = R.id.space;
        public static final int configName = R.id.configName;
        public static final int key = R.id.key;
        public static final int userId = R.id.userId;
        public static final int brand = R.id.brand;
        public static final int model = R.id.model;
        public static final int nettype = R.id.nettype;
        public static final int actionbar_title = R.id.actionbar_title;
        public static final int actionbar_back = R.id.actionbar_back;
    }
}
