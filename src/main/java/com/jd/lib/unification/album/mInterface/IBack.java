/*
 * Activity callback that receives why the preview closed, as one of the string codes below.
 */
package com.jd.lib.unification.album.mInterface;

public interface IBack {

    /**
     * 确定按钮
     */
    String CLICK_BUTTON = "1";

    /**
     * 下滑
     */
    String DROP_DOWN = "2";

    /**
     * 单击图片
     */
    String CLICK_PIC = "3";

    /**
     * 手机返回键
     */
    String PHOTO_BACK = "4";

    void onCooActivityBack(String reason);
}
