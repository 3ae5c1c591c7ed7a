/*
 * Binds the title bar views in an activity's app bar and routes their clicks. "More" opens or
 * closes a popup menu, share goes to listener, back calls onBackPressed, and close finishes the
 * activity. The popup is built on the first "more" tap and reused after that, with its items
 * reloaded from menuItems each time it opens. The activity layout must already contain app_bar and
 * the four buttons, otherwise the setOnClickListener calls fail.
 */
package com.jd.android.hybrid.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.android.hybrid.R;
import com.jd.android.webview.provider.IImageLoaderProvider;
import com.weltetia.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public final class TitleBar implements View.OnClickListener{
    public Context context;
    /**
     * Null until the first "more" tap builds the popup.
     */
    private PopupMenu.Builder menuBuilder;
    /**
     * Callers may replace this list. When it is null or empty, the "more" tap shows nothing.
     */
    public List<? extends PopupMenu.MenuItem> menuItems;//菜单项
    public ActionListener listener;
    public IImageLoaderProvider imageLoader;
    public TextView titleText;
    public ImageView backButton;//标题栏
    public ImageView closeButton;//标题栏
    public ImageView moreButton;//标题栏
    public ImageView shareButton;
    public View appBar;

    public TitleBar(Activity activity) {
        this.context = activity;
        this.appBar = activity.findViewById(R.id.app_bar);
        titleText = appBar.findViewById(R.id.titleText);
        backButton = appBar.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        closeButton = appBar.findViewById(R.id.title_close);
        closeButton.setOnClickListener(this);
        shareButton = appBar.findViewById(R.id.web_title_share);
        shareButton.setOnClickListener(this);
        moreButton = appBar.findViewById(R.id.web_title_more);
        moreButton.setOnClickListener(this);
        menuItems = new ArrayList<PopupMenu.MenuItem>();
    }

    /**
     * The tag stores shareTag on the button. Visibility takes a View constant such as View.GONE.
     */
    public final void setShareButton(int visibility, String shareTag) {
        shareButton.setTag(shareTag);
        shareButton.setVisibility(visibility);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.web_title_more) {
            // right menu
            if (menuBuilder != null
                    && menuBuilder.menu.isShowing()) {
                if (menuBuilder.menu.isShowing()) {
                    menuBuilder.menu.dismiss();
                }
                return;
            }

            if(menuItems==null||menuItems.size()==0 ){
                return;
            }

            final List<? extends PopupMenu.MenuItem> items = menuItems;
            if (menuBuilder == null) {// 未初始化
                PopupMenu.Builder builder = new PopupMenu.Builder(context);
                builder.setItems(items);
                // Forwards the selection with the arguments in the reverse order, index first and
                // then item.
                builder.menu.listener = new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemSelected(PopupMenu.MenuItem item, int index) {
                        if(listener != null){
                            listener.onMenuItemClick(index,item);
                        }
                    }
                };
                menuBuilder = builder;
            } else {
                menuBuilder.setItems(items);
            }

            // show popup menu
            PopupMenu.Builder builder = menuBuilder;
            // showAsDropDown anchors at the button's bottom-left. With a density of 2, the offsets
            // are -240px to the left and 16px down, so the 160dp menu sits mostly to the left of
            // the button.
            int gapX = 0, gapY = 0;
            gapX = -ScreenUtils.dip2px(context, 120);
            gapY += ScreenUtils.dip2px(context, 8);
            // 相对于moreButton的偏移.
            if (!builder.menu.isShowing()) {
                builder.menu.showAsDropDown(moreButton, gapX, gapY);
            }
        }
        else if(id == R.id.web_title_share){
            if (listener!=null){
                listener.onShareClick(v);
            }
        }
        else if(id == R.id.title_back){//android返回键
            // Back goes through onBackPressed so the activity's own back handling runs. Close
            // calls finish directly.
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        }
        else if(id == R.id.title_close){//关闭页面
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
