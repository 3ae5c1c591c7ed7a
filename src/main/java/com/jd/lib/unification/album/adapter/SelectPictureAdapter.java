/*
 * Backs a list view of the currently selected media. Each cell shows a thumbnail, a video marker
 * for videos, and a delete control. Deletes are only reported through DeletePictureCallBack. The
 * list changes only when the owner passes a new one to setSelectedMedias.
 */
package com.jd.lib.unification.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jd.lib.un.utils.UnStringUtils;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.unalbumwidget.R;
import com.weltetia.common.widget.image.UnNetImageView;

import java.util.ArrayList;

public class SelectPictureAdapter extends BaseAdapter {

    private DeletePictureCallBack callBack;
    private final Context mContext;
    /**
     * Replaced wholesale by the constructor and by setSelectedMedias, and may be null. getCount
     * then returns 0.
     */
    private ArrayList<LocalMedia> mSelectedMedias = new ArrayList<>();

    static class ViewHolder {
        UnNetImageView selectPicture;
        RelativeLayout deleteContainer;
        ImageView videoIcon;
    }

    public void setCallBack(DeletePictureCallBack callBack){
        this.callBack = callBack;
    }

    public SelectPictureAdapter(Context context, ArrayList<LocalMedia> selectedMedias) {
        mContext = context;
        mSelectedMedias = selectedMedias;
    }

    public void setSelectedMedias(ArrayList<LocalMedia> selectedMedias) {
        this.mSelectedMedias = selectedMedias;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSelectedMedias == null ? 0 : mSelectedMedias.size();
    }

    @Override
    public Object getItem(int position) {
        return mSelectedMedias == null ? null : mSelectedMedias.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view. Its holder is stored in the
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lib_ec_item_select_picture, null);
            holder.selectPicture = convertView.findViewById(R.id.lib_ec_select_picture);
            holder.deleteContainer = convertView.findViewById(R.id.lib_ec_delete_icon_container);
            holder.videoIcon = convertView.findViewById(R.id.lib_ec_select_picture_border);
            convertView.setTag(holder);
        } else {
            // A recycled view whose tag is not a ViewHolder gets a fresh holder with no views
            // assigned.
            if (convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
            }
        }
        final LocalMedia localMedia = mSelectedMedias.get(position);
        // A null item, or one with an empty path, leaves a recycled row showing its previous image
        // and delete listener.
        if (localMedia != null) {
            String path = localMedia.getPath();
            if (!UnStringUtils.isEmpty(path)) {
                if (PictureMimeType.isVideo(localMedia.getPictureType())) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                }
                holder.selectPicture.setImage("file://" + path);
                // The listener captures this row's LocalMedia. A delete tap reports that object
                // and does not remove it from mSelectedMedias.
                holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.onDelete(localMedia);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    public interface DeletePictureCallBack {
        void onDelete(LocalMedia localMedia);
    }
}
