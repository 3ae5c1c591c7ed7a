/*
 * Holds integer resource ids for the scanner's views, drawables and ScanView attributes as
 * compile-time constants. The values must equal the ids of the resources packaged with the app, or
 * lookups resolve to the wrong resource or to none.
 */
package com.jd.android.qrcode.scanner;

public final class ResourceIds {

    /**
     * View id constants. Each must equal the id of the matching view in the packaged layouts.
     */
    public static final class ViewIds {
        public static final int qrcode_scanner_camera_preview = 2131296889;

        public static final int inside = 2131296628;
        public static final int center = 2131296422;
    }

    /**
     * Drawable ids for the default scan line image and the default grid scan line image.
     */
    public static final class DrawableIds {
        public static final int qrcode_default_grid_scan_line = 2131623936;
        public static final int qrcode_default_scan_line = 2131623937;
    }


    /**
     * Attribute constants.
     **/
    public static final class ScanViewStyleable {

        /**
         * The ScanView styleable holds 34 attribute ids, in the order the index constants below
         * assume. Reading a TypedArray obtained with this array at ScanView_box_rectWidth (23)
         * gives the 24th attribute listed. Reordering the array without renumbering the constants
         * breaks every lookup.
         */
        public static final int[] ScanView = {
                2130968719,
                2130968720,
                2130968721,
                2130968722,
                2130968723,
                2130968724,
                2130968725,
                2130968726,
                2130968727,
                2130968728,
                2130968729,
                2130968730,
                2130968731,
                2130968732,
                2130968733,
                2130968734,
                2130968735,
                2130968736,
                2130968737,
                2130968738,
                2130968739,
                2130968740,
                2130968741,
                2130968742,
                2130968743,
                2130968744,
                2130968745,
                2130968746,
                2130968747,
                2130968748,
                2130968749,
                2130968750,
                2130968751,
                2130968752
        };

        /**
         * The values 0 to 33 are positions in ScanView, one per attribute. They are not resource
         * ids themselves.
         */
        public static final int ScanView_box_animTime = 0;
        public static final int ScanView_box_barCodeTipText = 1;
        public static final int ScanView_box_barcodeRectHeight = 2;
        public static final int ScanView_box_borderColor = 3;
        public static final int ScanView_box_borderSize = 4;
        public static final int ScanView_box_cornerColor = 5;
        public static final int ScanView_box_cornerDisplayType = 6;
        public static final int ScanView_box_cornerLength = 7;
        public static final int ScanView_box_cornerSize = 8;
        public static final int ScanView_box_customGridScanLineDrawable = 9;
        public static final int ScanView_box_customScanLineDrawable = 10;
        public static final int ScanView_box_isAutoZoom = 11;

        public static final int ScanView_box_isBarcode = 12;
        public static final int ScanView_box_isOnlyDecodeScanBoxArea = 13;
        public static final int ScanView_box_isScanLineReverse = 14;
        public static final int ScanView_box_isShowDefaultGridScanLineDrawable = 15;
        public static final int ScanView_box_isShowDefaultScanLineDrawable = 16;
        public static final int ScanView_box_isShowLocationPoint = 17;
        public static final int ScanView_box_isShowTipBackground = 18;
        public static final int ScanView_box_isShowTipTextAsSingleLine = 19;
        public static final int ScanView_box_isTipTextBelowRect = 20;
        public static final int ScanView_box_maskColor = 21;
        public static final int ScanView_box_qrCodeTipText = 22;
        public static final int ScanView_box_rectWidth = 23;
        public static final int ScanView_box_scanLineColor = 24;
        public static final int ScanView_box_scanLineMargin = 25;
        public static final int ScanView_box_scanLineSize = 26;
        public static final int ScanView_box_tipBackgroundColor = 27;
        public static final int ScanView_box_tipTextColor = 28;
        public static final int ScanView_box_tipTextMargin = 29;
        public static final int ScanView_box_tipTextSize = 30;
        public static final int ScanView_box_toolbarHeight = 31;
        public static final int ScanView_box_topOffset = 32;
        /**
         * verticalBias at index 33 is the last slot, so the ScanView array must keep at least 34
         * entries.
         */
        public static final int ScanView_box_verticalBias = 33;


    }

}
