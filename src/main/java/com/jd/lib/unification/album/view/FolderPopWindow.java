/*
 * Lists media folders in a full-screen popup with a translucent dark background. The constructor
 * inflates the layout, sizes the window to the screen, and builds the RecyclerView with a
 * SelectAlbumAdapter over the given folders. Item clicks go to the listener handed to the adapter
 * through setOnItemClickListener. Tapping the root layout dismisses the popup, and each dismiss
 * then notifies the OnDismissCallBack.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.album.adapter.SelectAlbumAdapter;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;

import java.util.ArrayList;

public class FolderPopWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private RecyclerView recyclerView;
    private LinearLayout llRoot;

    public void setOnDismissCallBack(OnDismissCallBack onDismissCallBack) {
        this.dismissCallBack = onDismissCallBack;
    }

    private OnDismissCallBack dismissCallBack;
    private SelectAlbumAdapter albumAdapter;
    private ArrayList<LocalMediaFolder> folders;

    /**
     * Delegates to the adapter. The adapter is created in the constructor's initRecyclerView call,
     * so this works on any constructed instance.
     */
    public void setOnItemClickListener(SelectAlbumAdapter.OnItemClickListener onItemClickListener) {
        this.albumAdapter.setOnItemClickListener(onItemClickListener);
    }


    public FolderPopWindow(Context context, ArrayList<LocalMediaFolder> folders) {
        this.mContext = context;
        this.folders = folders;
        View inflate = LayoutInflater.from(context).inflate(R.layout.lib_ec_fragment_select_album, null);
        recyclerView = inflate.findViewById(R.id.lib_ec_select_album_recyclerView);
        llRoot = inflate.findViewById(R.id.lib_ec_select_album_ll_root);
        setContentView(inflate);
        setWidth(ScreenUtils.getScreenWidth(context));
        setHeight(ScreenUtils.getScreenHeight(context));
        setAnimationStyle(R.style.lib_ec_top_dialog_style);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.argb(123, 0, 0, 0)));
        initRecyclerView();
    }

    private void initRecyclerView() {

        albumAdapter = new SelectAlbumAdapter(mContext, folders);
        recyclerView.setHasFixedSize(true);
        // The list takes half the screen height, for example 960 px on a 1920 px screen. The rest
        // of the root layout remains a tappable dimmed area.
        recyclerView.getLayoutParams().height = (int) (ScreenUtils.getScreenHeight(mContext) * 0.5);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecycleViewDivider(
                mContext, LinearLayoutManager.HORIZONTAL, ScreenUtils.dip2px(mContext, 0.0F), ContextCompat.getColor(mContext, R.color.transparent)));
        recyclerView.setAdapter(albumAdapter);
        llRoot.setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above, the height becomes the distance from the anchor's bottom edge to
        // the display bottom. For example, 1920 - 300 = 1620 px for an anchor ending at y 300, so
        // the popup covers only the area below the anchor.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        // The callback runs after the window has closed, for every dismissal that goes through
        // this override, including root taps.
        super.dismiss();
        if (dismissCallBack != null) {
            dismissCallBack.onDismissCallBack();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the root layout registers this listener, so clicks from any other id fall through
        // without action.
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.lib_ec_select_album_ll_root) {
            dismiss();
        }

    }

    public interface OnDismissCallBack {
        void onDismissCallBack();
    }
}
