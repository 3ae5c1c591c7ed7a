/*
 * Supplies the thumbnail strip under the trimmer. Items arrive one at a time through
 * addItemVideoInfo and are shown in arrival order, each loading its image from a local file path.
 * Each item view is given the fixed width itemW passed at construction, which keeps the strip's
 * pixel-to-time mapping uniform.
 */
package com.jd.lib.unification.video.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.unalbumwidget.R;
import com.weltetia.common.widget.image.UnNetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑器中底部的缩略图列表
 */
public class VideoEditAdapter extends RecyclerView.Adapter {

    private List<VideoEditInfo> lists = new ArrayList<>();
    private LayoutInflater inflater;
    private int itemW;

    public VideoEditAdapter(Context context, int itemW) {
        inflater = LayoutInflater.from(context);
        this.itemW = itemW;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditViewHolder(inflater.inflate(R.layout.lib_uni_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EditViewHolder) {
            EditViewHolder editViewHolder = (EditViewHolder) holder;
            editViewHolder.img.setImage("file://" + lists.get(position).path);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public void addItemVideoInfo(VideoEditInfo info) {
        lists.add(info);
        // Only the new last position is announced, so items already shown are not rebound.
        notifyItemInserted(lists.size() - 1);
    }

    private final class EditViewHolder extends RecyclerView.ViewHolder {
        public UnNetImageView img;
        public LinearLayout itemLayout;

        EditViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.id_image);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            // The width is set once when the holder is created, and because holders are reused
            // every item keeps the same width.
            ViewGroup.LayoutParams itemLp = itemLayout.getLayoutParams();
            itemLp.width = itemW;
            itemLayout.requestLayout();
        }

    }
}
