/*
 * A dropdown popup window that lists menu item titles. Builder creates the window and replaces its
 * item list. MenuAdapter renders each item's title into a reused row view. A tapped row sends its
 * item and position to listener and then closes the menu. The caller must assign listener after
 * building; while it is null, taps do nothing and the menu stays open.
 */
package com.jd.android.hybrid.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.android.hybrid.R;
import com.jd.android.webview.WebSdk;
import com.weltetia.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public final class PopupMenu extends PopupWindow {

    private MenuAdapter adapter ;
    private ListView listView;

    private Context context;

    /**
     * Width is fixed at 160dp and height wraps the rows. The window takes focus and accepts
     * touches outside its bounds.
     */
    PopupMenu(Context context) {
        super(context) ;
        this.context = context;
        View mPopView = View.inflate(this.context, R.layout.jdwv_navi_sub_menu, null);
        listView = mPopView.findViewById(R.id.listview);
        setContentView(mPopView);

        setWidth(ScreenUtils.dip2px(this.context, 160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(null);
        setAnimationStyle(R.style.web_popwin_anim);

        // 菜单项
        adapter = new MenuAdapter() ;
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal happens only when a listener is set.
                if(listener != null){
                    listener.onItemSelected((MenuItem) adapter.getItem(position),position);
                    //自动隐藏
                    dismiss();
                }
            }
        });

    }

    /**
     *  listView 适配器
     */
    static final class MenuAdapter extends BaseAdapter {

        /**
         * Builder.setItems changes this list directly. getCount, getItem and getView read it by
         * position.
         */
        List<MenuItem> items = new ArrayList<MenuItem>();

        private MenuAdapter(){}


        @Override public final int getCount() {
            return items.size();
        }

        @Override public final Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The position doubles as the row id, because items have no ids of their own.
         */
        @Override public final long getItemId(int position) {
            return position;
        }

        @Override public final View getView(final int position, final View convertView,
                                            final ViewGroup parent) {
            // A new row is inflated only when there is no view to reuse. Its child views are
            // cached in a ViewHolder tag, so reused rows skip findViewById.
            View view = convertView;
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(WebSdk.getApp(), R.layout.jdwv_menuwindow_list_item, null);
                viewHolder.icon = view.findViewById(R.id.imageView);
                viewHolder.textView = view.findViewById(R.id.tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            final MenuItem item = items.get(position);
            // Only the title is bound to the row.
            viewHolder.textView.setText(item.getTitle());
            return view;
        }

        static final class ViewHolder {
            ImageView icon;
            TextView textView;
        }
    }

    /**
     * 菜单选择事件回调
     */
    public interface OnMenuItemClickListener {
        void onItemSelected(MenuItem item, int index);
    }

    OnMenuItemClickListener listener;

    public static final class Builder    {

        PopupMenu menu;

        Builder(Context context){
            menu  = new PopupMenu(context);
        }

        /**
         * Clears the list and then copies the new items in, so null leaves the menu empty.
         * notifyDataSetChanged makes the ListView redraw.
         */
        final Builder setItems(List<? extends MenuItem> items){
            menu.adapter.items.clear();
            if (items != null) {
                menu.adapter.items.addAll(items);
            }
            menu.adapter.notifyDataSetChanged();
            return this;
        }

    }

    public interface MenuItem {
        String getTitle();
    }

}
