/*
 * Shows the album grid: an optional camera or video cell at position 0, then one square thumbnail
 * per LocalMedia. mSelectImages is the single record of what is selected. Each bind resets every
 * media's picked flag from that list. onCheck edits the list and reports it through
 * ClickPictureCallBack.onSelectChange. Taps on a thumbnail go to OnItemClickListener, and taps on
 * the header cell go to openCamera or openVideo, but only while checkSelectCount allows it.
 */
package com.jd.lib.unification.album.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.un.utils.UnStringUtils;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.utils.AlbumUtils;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;
import com.weltetia.common.widget.image.UnNetImageView;

import java.util.ArrayList;

public class PictureAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every instance shares it. getItemCount rewrites it on each call: 0 without a
     * header cell, 1 with one. Binding and click handlers subtract it from adapter positions to
     * get indices into mLocalMedias.
     */
    public static int HEAD_COUNT;

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        UnNetImageView image;
        View floatView;
        ImageView checked;
        LinearLayout checkedLayout;
        TextView duration;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.lib_ec_photo_album_image);
            floatView = itemView.findViewById(R.id.float_view);
            checked = itemView.findViewById(R.id.lib_ec_photo_album_checked);
            checkedLayout = itemView.findViewById(R.id.lib_ec_photo_album_checked_layout);
            duration = itemView.findViewById(R.id.lib_ec_tv_duration);
        }
    }

    /**
     * 头布局 Holder
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.lib_ec_preview_camera_icon);
        }
    }

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_CAMERA = 2;

    private ArrayList<LocalMedia> mLocalMedias;
    private ArrayList<LocalMedia> mSelectImages;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private ClickPictureCallBack callBack;

    // 视频最短时长 单位：秒
    private String videoMinDuration = "";
    // 视频最长时长
    private String videoMaxDuration = "";

    /**
     * 0 means no header cell. Any other value puts the camera cell at position 0. Values 1 and 3
     * show the video icon, and only 3 makes a header tap call openVideo instead of openCamera.
     */
    private int cameraOrVideoAction = 0;

    /**
     * Selection cap used by onCheck and checkSelectCount. A value of 1 also hides the checkbox on
     * image cells.
     */
    private int needSelectCount = 0;

    private String source;

    /**
     * 设置点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setCallBack(ClickPictureCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Both lists are kept as references, not copies, so the selection edits made by onCheck land
     * in the caller's selectImages list when it is non-null.
     */
    public PictureAlbumAdapter(Context context, int cameraOrVideoAction, String source, String videoMinDuration, String videoMaxDuration, final ArrayList<LocalMedia> images, ArrayList<LocalMedia> selectImages, int needSelectCount) {
        this.mContext = context;
        this.cameraOrVideoAction = cameraOrVideoAction;
        this.source = source;
        this.videoMinDuration = videoMinDuration;
        this.videoMaxDuration = videoMaxDuration;
        this.mInflater = LayoutInflater.from(context);
        this.mLocalMedias = images;
        this.mSelectImages = selectImages;
        this.needSelectCount = needSelectCount;
    }

    /**
     * 刷新图片列表数据
     *
     * @param images
     */
    public void setData(final ArrayList<LocalMedia> images, ArrayList<LocalMedia> selectImages) {
        // After this call every visible row rebinds, and onBindViewHolder recomputes each picked
        // flag against the new selection list.
        this.mLocalMedias = images;
        this.mSelectImages = selectImages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (cameraOrVideoAction == 0) {
            return TYPE_PICTURE;
        } else {
            return position == 0 ? TYPE_CAMERA : TYPE_PICTURE;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 media with a nonzero action give 11 items, with media index = position -
        // 1. A null or empty list still yields 1, so the camera cell stays visible.
        if (cameraOrVideoAction == 0) {
            HEAD_COUNT = 0;
            return mLocalMedias == null || mLocalMedias.size() == 0 ? 0 : mLocalMedias.size();
        } else {
            HEAD_COUNT = 1;
            return mLocalMedias == null || mLocalMedias.size() == 0 ? 1 : mLocalMedias.size() + 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_CAMERA) {
            View headerView = mInflater.inflate(R.layout.lib_uni_album_camera_item, null);
            holder = new HeaderViewHolder(headerView);
        } else {
            View itemView = mInflater.inflate(R.layout.lib_uni_album_item_photo_album, null);
            holder = new AlbumViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        int type = getItemViewType(position);
        if (type == TYPE_CAMERA) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                if (cameraOrVideoAction == 1 || cameraOrVideoAction == 3) {
                    headerViewHolder.imageView.setImageResource(R.drawable.lib_uni_album_shoot_video_icon_g);
                } else {
                    headerViewHolder.imageView.setImageResource(R.drawable.lib_uni_album_take_photos_icon_g);
                }
                headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the camera is refused when the selection is already full. It is
                        // also refused when mSelectImages is null, because checkSelectCount
                        // returns false in that case.
                        if (!checkSelectCount()) {
                            return;
                        }
                        if (callBack != null) {
                            if (cameraOrVideoAction == 3) {
                                callBack.openVideo();
                            } else {
                                callBack.openCamera();
                            }
                        }
                    }
                });
            }
        } else if (type == TYPE_PICTURE) {
            if (holder instanceof AlbumViewHolder) {
                final AlbumViewHolder viewHolder = (AlbumViewHolder) holder;

                // The cell size comes from the activity or screen width minus 5 px, split into
                // four columns. For example, 1080 px gives 1075 / 4 = 268 px for both width and
                // height. The size is applied only when the image sits in a RelativeLayout.
                int width = mContext instanceof Activity ? ScreenUtils.getActivityWidth((Activity) mContext) : ScreenUtils.getScreenWidth(mContext);
                width = width - 5;

                // 用RelativeLayout包裹ImageView，图片宽高设置成一样，沿宽度4等分
                int imgWidth = width / 4;
                if(imgWidth > 0 && viewHolder.image.getLayoutParams() instanceof RelativeLayout.LayoutParams){
                    RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
                    para.width = imgWidth;
                    para.height = imgWidth;
                    viewHolder.image.setLayoutParams(para);
                }

                // The picked flag lives on the shared LocalMedia objects, so it is resynced here
                // on every bind. List membership, tested with contains (equals), is the source of
                // truth.
                final LocalMedia localMedia = mLocalMedias.get(position - HEAD_COUNT);
                if (mSelectImages != null && mSelectImages.size() > 0) {
                    if (mSelectImages.contains(localMedia)) {
                        localMedia.setPicked(true);
                    } else {
                        localMedia.setPicked(false);
                    }
                } else {
                    localMedia.setPicked(false);
                }
                String pictureType = PictureMimeType.isVideo(localMedia.getPictureType()) ? "video" : "image";
                if (pictureType.equals("video")) {
                    // 视频最小时长
                    boolean noDurationBound = UnStringUtils.isEmpty(videoMinDuration) || UnStringUtils.isEmpty(videoMaxDuration);
                    viewHolder.duration.setVisibility(View.VISIBLE);
                    viewHolder.duration.setText(AlbumUtils.parseTime(localMedia.getDuration()));
                    long durationSec = (long)Math.floor(localMedia.getDuration() / 1000);
                    // When set, both bounds must be numeric strings, or parseLong throws
                    // NumberFormatException.
                    Long minDuration = noDurationBound ? 0L : Long.parseLong(videoMinDuration);
                    Long maxDuration = noDurationBound ? Long.MAX_VALUE : Long.parseLong(videoMaxDuration);
                    // Example with min "3" and max "60": a 2 s clip shows the float overlay and no
                    // checkbox. A 30 s clip shows the checkbox. A 65 s clip hides both the
                    // checkbox and the overlay.
                    if (durationSec < minDuration) {
                        // 小于最小时长
                        viewHolder.checkedLayout.setVisibility(View.GONE);
                        viewHolder.floatView.setVisibility(View.VISIBLE);
                    } else if (minDuration <= durationSec && durationSec <= maxDuration) {
                        // 大于最小时长，小于等于最大时长
                        viewHolder.checkedLayout.setVisibility(View.VISIBLE);
                        viewHolder.floatView.setVisibility(View.GONE);
                    } else if (maxDuration < durationSec) {
                        // 大于最大时长
                        viewHolder.checkedLayout.setVisibility(View.GONE);
                        viewHolder.floatView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.duration.setVisibility(View.GONE);
                    viewHolder.floatView.setVisibility(View.GONE);
                    // With a cap of 1, image cells offer no checkbox at all.
                    viewHolder.checkedLayout.setVisibility(needSelectCount == 1 ? View.GONE : View.VISIBLE);
                    viewHolder.checked.setVisibility(needSelectCount == 1 ? View.GONE : View.VISIBLE);
                }
                viewHolder.image.setImage("file://" + localMedia.getPath());
                if (localMedia.isPicked()) {
                    viewHolder.checked.setImageResource(R.drawable.lib_uni_album_image_select_icon);
                } else {
                    viewHolder.checked.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
                }

                viewHolder.checkedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured at bind time. HEAD_COUNT is read when the
                        // click happens.
                        onCheck(position - HEAD_COUNT, viewHolder);
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onPictureItemClick(mLocalMedias, mSelectImages, position - HEAD_COUNT, viewHolder.image);
                        }
                    }
                });
            }
        }
    }

    /**
     * 回调接口
     */

    public interface OnItemClickListener {

        /**
         * @param data 图片列表
         * @param selectData 被选中的图片列表
         * @param clickPosition
         */
        void onPictureItemClick(ArrayList<LocalMedia> data, ArrayList<LocalMedia> selectData, int clickPosition, View view);
    }

    public interface ClickPictureCallBack {

        void onSelectChange(ArrayList<LocalMedia> selectData);

        void openCamera();

        void openVideo();
    }

    /**
     * Only the first selected item is checked. This is enough because onCheck always inserts a
     * video at index 0.
     */
    private boolean isHaveVideo() {
        if (mSelectImages == null) {
            return false;
        }
        if (mSelectImages.size() == 0) {
            return false;
        }
        return PictureMimeType.isVideo(mSelectImages.get(0).getPictureType());

    }

    /**
     * Toggles selection for mLocalMedias[position]. Before adding, it enforces the cap and a
     * one-video limit. On success it updates the flag, the check icon and the callback. Example:
     * with a cap of 9 and a video already selected, a full list shows the limit message formatted
     * with 8.
     */
    private void onCheck(int position, AlbumViewHolder viewHolder) {

        final LocalMedia image = mLocalMedias.get(position);

        boolean isChecked = !image.isPicked();

        boolean isHaveVideo = isHaveVideo();
        boolean isVideo = PictureMimeType.isVideo(image.getPictureType());
        int maxSelectNum = needSelectCount;

        if (isChecked) {
            // The size test runs before the video test, so a full list reports the count limit
            // even if the tapped item is a second video.
            if (mSelectImages != null && mSelectImages.size() >= maxSelectNum) {
                if (isHaveVideo) {
                    Toast.makeText(mContext, mContext.getString(R.string.uni_album_video_picture_limit, needSelectCount - 1), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.uni_album_select_max_toast, needSelectCount), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (isHaveVideo && isVideo) {
                Toast.makeText(mContext, mContext.getString(R.string.uni_album_one_video_at_most), Toast.LENGTH_SHORT).show();
                return;
            }
            // The list is created lazily. That new list is not the caller's original reference.
            if (mSelectImages == null) {
                mSelectImages = new ArrayList<>();
            }
            if (isVideo) {
                mSelectImages.add(0, image);
            } else {
                mSelectImages.add(image);
            }
            image.setPicked(isChecked);

            viewHolder.checked.setImageResource(R.drawable.lib_uni_album_image_select_icon);

            if (callBack != null) {
                callBack.onSelectChange(mSelectImages);
            }
        } else {
            image.setPicked(isChecked);
            viewHolder.checked.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
            // The unselect branch assumes mSelectImages is non-null. Reaching it requires a picked
            // item, and a picked flag can only be set while the list is non-empty.
            mSelectImages.remove(image);
            if (callBack != null) {
                callBack.onSelectChange(mSelectImages);
            }
        }
    }

    /**
     * Returns true only when the selection list exists and holds fewer than needSelectCount items.
     * When the list is full, it shows the same toast choice as onCheck.
     */
    private boolean checkSelectCount() {
        boolean isHaveVideo = isHaveVideo();
        if (mSelectImages != null) {
            if (mSelectImages.size() >= needSelectCount) {
                if (isHaveVideo) {
                    Toast.makeText(mContext, mContext.getString(R.string.uni_album_video_picture_limit, needSelectCount - 1), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.uni_album_select_max_toast, needSelectCount), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
