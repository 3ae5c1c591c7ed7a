/*
 * Lists the media folders for an album picker. Each row shows the folder's first image as the
 * cover and its name plus item count. A tap hands the folder name and its media list to
 * OnItemClickListener.
 */
package com.jd.lib.unification.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.unalbumwidget.R;
import com.weltetia.common.widget.image.UnNetImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumAdapter extends RecyclerView.Adapter<SelectAlbumAdapter.ViewHolder> {
    private final Context mContext;
    private List<LocalMediaFolder> folders = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    public SelectAlbumAdapter(Context context, List<LocalMediaFolder> folders) {
        this.mContext = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        // A null or empty folder list both give zero rows.
        return folders == null || folders.size() == 0 ? 0 : folders.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's RecyclerView layout
        // params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.lib_ec_item_select_album, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LocalMediaFolder localMediaFolder = folders.get(position);
        holder.cover.setImage("file://" + localMediaFolder.getFirstImagePath());
        holder.name.setText(localMediaFolder.getName() + " " + String.valueOf(localMediaFolder.getImageNum()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener receives the folder's own images list, not a copy made here.
                    onItemClickListener.onItemClick(localMediaFolder.getName(), localMediaFolder.getImages());
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final UnNetImageView cover;
        final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.lib_ec_item_select_album_cover);
            name = itemView.findViewById(R.id.lib_ec_item_select_album_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * 当相册文件被点击时触发
         * @param folderName 相册名称
         * @param mediaList 文件列表
         */
        void onItemClick(String folderName, ArrayList<LocalMedia> mediaList);
    }
}
