/*
 * Shows a full-screen, swipeable preview of local images and videos, lets the user select or
 * unselect each one, sends items to an image or video editor, and returns the selection to the
 * caller. getData takes the media list from the LocalMediaCache singleton and options from the
 * intent. initViews and initAdapter then build the pager and a horizontal strip of selected items.
 * The DropDownViewPager listener drives page changes and the drag-to-dismiss exit.
 * mCurrentPhotoList, mSelectedMedia and mCurrentPosition are shared by the handlers, and each
 * LocalMedia's picked flag is kept in step with whether it is in mSelectedMedia. Editor results
 * arrive in onActivityResult and are inserted after the current page; the activity exits through
 * onConfirm or onDropDownRelease.
 */
package com.jd.lib.unification.album.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jd.lib.un.utils.UnStringUtils;
import com.jd.lib.unification.album.adapter.PreviewPictureAdapter;
import com.jd.lib.unification.album.adapter.SelectPictureAdapter;
import com.jd.lib.unification.album.entity.ImageParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.mInterface.IBack;
import com.jd.lib.unification.album.utils.FileUtil;
import com.jd.lib.unification.album.utils.LocalMediaCache;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.lib.unification.album.view.HorizontalListView;
import com.jd.lib.unification.image.editor.ImageEditorActivity;
import com.jd.lib.unification.video.editor.VideoEditorActivity;
import com.jd.unalbumwidget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements OnClickListener for its own controls and DeletePictureCallBack so the strip can
 * report removals through onDelete. It implements IBack so that every exit is routed through
 * onCooActivityBack and the pager's finish animation.
 */
public class PicturePreviewActivity extends FragmentActivity implements View.OnClickListener, SelectPictureAdapter.DeletePictureCallBack, IBack {

    /**
     * Scroll offset passed to mListView.scrollTo whenever the current item is added to the
     * selection or is found to be in it.
     */
    private static final int SCROLL_TO_RIGHT = 9999;
    private RelativeLayout rlTopBlackLayer;
    private RelativeLayout rlBottomBlackLayer;
    private LinearLayout mBackContainer;
    private LinearLayout mSelectContainer;
    private ImageView mSelect;
    private DropDownViewPager mViewPager;
    private HorizontalListView mListView;
    private TextView mPrompt;
    private Button mConfirm;
    private SelectPictureAdapter mSelectPictureAdapter;
    private PreviewPictureAdapter mPreviewPictureAdapter;
    //照片集
    private ArrayList<LocalMedia> mCurrentPhotoList;
    //已选照片
    private ArrayList<LocalMedia> mSelectedMedia;
    /**
     * Videos written by the video editor during this visit. They are appended for request 1004,
     * removed from the page list when the preview is dragged away, and returned as "editVideos".
     */
    private final ArrayList<LocalMedia> mEditVideos = new ArrayList<>();
    /**
     * Index into mCurrentPhotoList of the shown page. It is changed by onPageSelected,
     * setCurrentPosition and setNewMediaPosition, and it is read by every click and editor-result
     * handler.
     */
    private int mCurrentPosition = 0;
    /**
     * Second counts held as text, because setPrompt and goVideoEditorActivity parse them with
     * Long.parseLong. They must therefore hold integer digits.
     */
    private String videoMinDuration = "3";
    private String videoMaxDuration = "10";
    /**
     * Only when this is true are the video duration limits and editorSwitch read from the intent.
     */
    private boolean loadVideo = false;
    private TextView tvPicBeautify;
    /**
     * Read from "videoEditoAction". 0 hides the video prompt and stops goVideoEditorActivity from
     * launching, while 1, 2 and 3 choose the prompt style in setPrompt. The value minus one is
     * sent to the editor.
     */
    private int editorSwitch = 0;
    /**
     * Images written by the image editor during this visit; they are returned as "editPics" on
     * drop-down release.
     */
    private ArrayList<LocalMedia> picEditorList = new ArrayList<>();
    /**
     * Path of the item last sent to an editor. onActivityResult compares it with the returned path
     * to tell an unchanged original from a newly written file.
     */
    private String editorMediaPath = "";
    private ImageView ivBeautifyHint;
    private boolean canBeautifyPic;
    /**
     * -1 when the extra is absent. Only the values 0 and 1 turn on cropping, both for showing the
     * beautify button and for choosing editorFunction.
     */
    public int cropShape;
    public float cropCircleRadius;
    public float cropRectX;
    public float cropRectY;
    /**
     * Upper limit on the selection size. It is shown as the denominator of the confirm label and
     * checked before every add.
     */
    private int needSelectCount = 1;
    // 预览图的根布局
    private View mRootView;

    /**
     * Window features and flags are applied before super.onCreate and setContentView. The init
     * calls run in order: initViews reads editorSwitch and mSelectedMedia loaded by getData, and
     * initAdapter needs the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // API 26 上不锁定竖屏
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // requestWindowFeature must run before any content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_ec_activity_album_preview);
        getData();
        initViews();
        initAdapter();
        registerListener();
    }

    /**
     * 获取照片集
     */
    private void getData() {
        Intent intent = getIntent();
        // The media list comes from the shared cache rather than the intent. onDropDownRelease
        // hands it back with putList.
        mCurrentPhotoList = LocalMediaCache.getInstance().popList();
        // This key is reused unchanged for the result extras in onDropDownRelease and onConfirm.
        // The list may be null if the caller sent none.
        mSelectedMedia = intent.getParcelableArrayListExtra("selcteMedias");
        // If the caller gives no position, the field's initial value of 0 is kept.
        mCurrentPosition = intent.getIntExtra("position", mCurrentPosition);
        loadVideo = intent.getBooleanExtra("loadVideo", false);
        if (loadVideo) {
            videoMinDuration = intent.getStringExtra("videoMinDuration");
            videoMaxDuration = intent.getStringExtra("videoMaxDuration");
            editorSwitch = intent.getIntExtra("videoEditoAction", 0);
            // Missing or empty limits fall back to 3 and 10 seconds, so later parseLong calls
            // always get digits.
            if (UnStringUtils.isEmpty(videoMinDuration)) {
                videoMinDuration = String.valueOf(3L);
            }
            if (UnStringUtils.isEmpty(videoMaxDuration)) {
                videoMaxDuration = String.valueOf(10L);
            }
        }
        canBeautifyPic = intent.getBooleanExtra("needEditorPic", false);
        cropShape = intent.getIntExtra("cropShape", -1);
        cropCircleRadius = intent.getFloatExtra("cropCircleRadius", 0);
        cropRectX = intent.getFloatExtra("cropRectX", 0);
        cropRectY = intent.getFloatExtra("cropRectY", 0);
        // Defaults to a single selectable item when the caller gives no limit.
        needSelectCount = intent.getIntExtra("canSelectedMediaCount", 1);
    }

    private void initViews() {
        mRootView = findViewById(R.id.lib_ec_album_preview_root);
        rlTopBlackLayer = findViewById(R.id.lib_ec_album_preview_title_bar);
        rlBottomBlackLayer = findViewById(R.id.lib_ec_album_preview_bottom);
        mBackContainer = findViewById(R.id.lib_ec_preview_back_container);
        mSelect = findViewById(R.id.lib_ec_album_preview_select);
        mSelectContainer = findViewById(R.id.lib_ec_preview_select_container);
        mViewPager = findViewById(R.id.lib_ec_album_preview_viewpager);
        mListView = findViewById(R.id.lib_ec_album_preview_horizontal_view);
        mPrompt = findViewById(R.id.lib_ec_album_preview_prompt);
        mConfirm = findViewById(R.id.lib_ec_photo_album_confirm);
        // 初始时完成按钮不可用
        mConfirm.setEnabled(false);
        tvPicBeautify = findViewById(R.id.lib_ec_album_preview_pic_beautify);
        ivBeautifyHint = findViewById(R.id.iv_beautify_hint);
        // setPrompt decides the prompt's visibility again for each video page afterwards.
        if (editorSwitch == 0)
            mPrompt.setVisibility(View.GONE);
        showListView();
    }

    private void showListView() {
        // The strip is shown only when at least one item is selected; a null selection hides it.
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * If the cache returned no list, no adapter is attached and the pager stays empty.
     */
    private void initAdapter() {
        if (mCurrentPhotoList == null)
            return;
        // The strip adapter is built over mSelectedMedia and calls back into onDelete when the
        // user removes an entry there.
        mSelectPictureAdapter = new SelectPictureAdapter(this, mSelectedMedia);
        mSelectPictureAdapter.setCallBack(this);
        mListView.setAdapter(mSelectPictureAdapter);

        // Built over mCurrentPhotoList, so setNewMediaPosition and the editor branches call
        // notifyDataSetChanged after changing that list.
        mPreviewPictureAdapter = new PreviewPictureAdapter(getSupportFragmentManager(), mCurrentPhotoList);
        mViewPager.setAdapter(mPreviewPictureAdapter);
        initViewPager();
    }

    private void initViewPager() {
        // Opens the page the caller asked for, sets the check icon from that item's picked flag,
        // and refreshes the confirm button for the selection that was passed in.
        if (mCurrentPosition >= 0 && mCurrentPhotoList.size() > 0) {
            LocalMedia photo = mCurrentPhotoList.get(mCurrentPosition);
            setCurrentPosition(photo);
            boolean isPicked = photo.isPicked();
            mSelect.setImageResource(isPicked ? R.drawable.lib_uni_album_image_select_icon : R.drawable.lib_uni_album_image_not_select_icon);
            setCompleteProgress();
        }
    }

    /**
     * Finds the given item by path and not by reference, then points the adapter, pager and prompt
     * at that index.
     */
    private void setCurrentPosition(LocalMedia photo) {
        for (int i = 0; i < mCurrentPhotoList.size(); i++) {
            LocalMedia entity = mCurrentPhotoList.get(i);
            // Every match overwrites the index, so the last equal path wins. For example, matches
            // at 2 and 5 leave mCurrentPosition at 5.
            if (photo.getPath().equals(entity.getPath())) {
                mCurrentPosition = i;
            }
        }
        mPreviewPictureAdapter.setCurrentPosition(mCurrentPosition);
        // Passing false jumps straight to the page without a scroll animation.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        setPrompt(photo, true);
    }

    private void registerListener() {
        // Giving the top and bottom bars a click listener makes them take taps; onClick ignores
        // those ids.
        rlTopBlackLayer.setOnClickListener(this);
        rlBottomBlackLayer.setOnClickListener(this);
        mBackContainer.setOnClickListener(this);
        mSelectContainer.setOnClickListener(this);
        mPrompt.setOnClickListener(this);
        tvPicBeautify.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mViewPager.setDropViewPagerListener(dropViewPagerListener);
    }

    /**
     * The pager asks this listener for the launching intent and for the current fragment's uri,
     * view and drag permission. It reports page selection and the start, recovery and release of a
     * drag-down back to it.
     */
    private DropDownViewPager.DropViewPagerListener dropViewPagerListener = new DropDownViewPager.DropViewPagerListener() {
        @Override
        public Intent getIntent() {
            return PicturePreviewActivity.this.getIntent();
        }

        @Override
        public String getUniqueIdentifier() {
            // Returns null while no adapter exists or no fragment is current.
            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                return mPreviewPictureAdapter.getCurrentFragment().getUri();
            }
            return null;
        }

        @Override
        public View getCurrentView() {
            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                return mPreviewPictureAdapter.getCurrentFragment().getView();
            }
            return null;
        }

        @Override
        public boolean canDropDown() {
            // With no current fragment, false is returned and the drag is refused.
            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                return mPreviewPictureAdapter.getCurrentFragment().canDropDown();
            }
            return false;
        }

        @Override
        public void onPageSelected(int position) {
            // Works out the picked flag again from membership in mSelectedMedia, found with
            // contains and so with LocalMedia.equals, instead of trusting the flag stored on the
            // page item.
            mCurrentPosition = position;
            if (mCurrentPosition >= 0 && (mCurrentPosition < mCurrentPhotoList.size())) {
                LocalMedia photo = mCurrentPhotoList.get(mCurrentPosition);
                if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
                    if (mSelectedMedia.contains(photo)) {
                        mSelect.setImageResource(R.drawable.lib_uni_album_image_select_icon);
                        photo.setPicked(true);
                        mListView.scrollTo(SCROLL_TO_RIGHT);
                    } else {
                        photo.setPicked(false);
                        mSelect.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
                    }
                } else {
                    photo.setPicked(false);
                    mSelect.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
                }
                // Writes the same object back at its index, so the list's contents are unchanged
                // apart from the flag already set on it.
                mCurrentPhotoList.set(mCurrentPosition, photo);
                setPrompt(photo, false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onDropDownStart(boolean isVideo) {
            // A transparent root lets what lies beneath show through while the page is being
            // dragged.
            if (mRootView != null) {
                mRootView.setBackgroundColor(Color.TRANSPARENT);
            }
            // 拖动开始，视频暂停
            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                mPreviewPictureAdapter.getCurrentFragment().pauseVideo();
            }
            // Bars are hidden with INVISIBLE and not GONE. onDropDownRecovered restores only views
            // that are INVISIBLE, so a strip that was GONE because nothing is selected stays GONE.
            if (rlTopBlackLayer != null && rlTopBlackLayer.getVisibility() == View.VISIBLE) {
                rlTopBlackLayer.setVisibility(View.INVISIBLE);
            }
            if (rlBottomBlackLayer != null && rlBottomBlackLayer.getVisibility() == View.VISIBLE) {
                rlBottomBlackLayer.setVisibility(View.INVISIBLE);
            }
            if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDropDownRecovered(boolean isVideo) {
            if (mRootView != null) {
                // The opaque black background removed in onDropDownStart is put back when the drag
                // springs back.
                mRootView.setBackgroundColor(Color.BLACK);
            }
            if (rlTopBlackLayer != null && rlTopBlackLayer.getVisibility() == View.INVISIBLE) {
                rlTopBlackLayer.setVisibility(View.VISIBLE);
            }
            if (rlBottomBlackLayer != null && rlBottomBlackLayer.getVisibility() == View.INVISIBLE) {
                rlBottomBlackLayer.setVisibility(View.VISIBLE);
            }
            if (mListView != null && mListView.getVisibility() == View.INVISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            }
            // 拖动回弹，如果是视频就播视频
            if (isVideo && mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                // Playback restarts only when the dragged page is a video.
                mPreviewPictureAdapter.getCurrentFragment().startVideoAfterInitAnimationEnd();
            }
        }

        @Override
        public void onDropDownRelease(String mediaType, boolean isVideo) {
            // Edited videos are taken out of the page list before it returns to the cache. Their
            // picked flags are then reset, so only one that sits at the head of the selection
            // stays picked.
            if (mEditVideos.size() > 0) {
                removeNewEditVideo();
                initSelectedStatus(mEditVideos);
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selcteMedias", mSelectedMedia);
            intent.putParcelableArrayListExtra("editVideos", mEditVideos);
            intent.putParcelableArrayListExtra("editPics", picEditorList);
            // Hands the page list back to the shared cache for the launching screen.
            LocalMediaCache.getInstance().putList(mCurrentPhotoList);
            setResult(RESULT_OK, intent);
            finish();
            // For videos the window transition is turned off after finish.
            if (isVideo) {
                overridePendingTransition(0, 0);
            }
        }
    };

    /**
     * For a video, the duration in ms is cut to whole seconds and compared with the limits.
     * Example: 12500 ms gives 12 s, and with a max of 10 the over-max branch hides the select
     * control, leaving only the edit prompt. A value from 3 to 10 inclusive shows it. A duration
     * below the minimum matches neither branch and changes nothing further. For images the prompt
     * is hidden and select is shown.
     */
    private void setPrompt(LocalMedia photo, boolean init) {
        // 图片视频类型提示
        if (PictureMimeType.isVideo(photo.getPictureType())) {
            mPrompt.setVisibility(View.VISIBLE);
            tvPicBeautify.setVisibility(View.GONE);
            ivBeautifyHint.setVisibility(View.GONE);
            // Integer division truncates, so 10999 ms counts as 10 s and still passes a 10 s
            // maximum.
            long currentDuration = photo.getDuration() / 1000;
            long minDuration = Long.parseLong(videoMinDuration);
            long maxDuration = Long.parseLong(videoMaxDuration);
            currentDuration = (long) Math.floor(currentDuration);
            if (currentDuration > maxDuration) {
                // Cases 1 and 2 show the clipping icon with small coloured text, case 3 shows
                // plain white 15sp text, and any other value hides the prompt.
                switch (editorSwitch) {
                    case 1:
                    case 2:
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.lib_uni_album_preview_video_clipping_icon);
                        mPrompt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        mPrompt.setTextColor(getResources().getColor(R.color.lib_uni_album_preview_cut_font_color));
                        mPrompt.setTextSize(12);
                        mPrompt.setText(getString(R.string.uni_album_over_ten_seconds_prompt));
                        break;
                    case 3:
                        mPrompt.setTextSize(15);
                        mPrompt.setText(getString(R.string.uni_album_video_beautify_clip));
                        mPrompt.setTextColor(Color.WHITE);
                        mPrompt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        break;
                    default:
                        mPrompt.setVisibility(View.GONE);
                        break;
                }
                mSelectContainer.setVisibility(View.GONE);
            } else if (currentDuration >= minDuration && currentDuration <= maxDuration) {

                if (editorSwitch != 0) {
                    mPrompt.setTextColor(Color.WHITE);
                    mPrompt.setTextSize(15);
                    mPrompt.setText(getString(R.string.uni_album_video_beautify_clip));
                    mPrompt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    mPrompt.setVisibility(View.GONE);
                }

                mSelectContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mPrompt.setVisibility(View.GONE);
            mSelectContainer.setVisibility(View.VISIBLE);
            // 需要 P 图的情况
            if (canBeautifyPic || cropShape == 0 || cropShape == 1) {
                tvPicBeautify.setVisibility(View.VISIBLE);
            } else {
                tvPicBeautify.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选择照片
     */
    private void selectPicture(LocalMedia photo) {
        // When the selection is full, only a toast is shown. If a video is selected, the picture
        // limit in the message is one less, so a limit of 9 is reported as 8.
        if (mSelectedMedia.size() == needSelectCount) {
            if (isHaveVideo()) {
                Toast.makeText(this, getString(R.string.uni_album_video_picture_limit, needSelectCount - 1), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.uni_album_select_max_toast, needSelectCount), Toast.LENGTH_SHORT).show();
            }
        } else {
            //是否有视频
            boolean isHaveVideo = isHaveVideo();
            //预览的是视频
            boolean isCompressVideo = PictureMimeType.isVideo(photo.getPictureType());
            //已有视频时不能再选择视频
            if (isHaveVideo && isCompressVideo) {
                Toast.makeText(this, getString(R.string.uni_album_one_video_at_most), Toast.LENGTH_SHORT).show();
                return;
            }
            mSelect.setImageResource(R.drawable.lib_uni_album_image_select_icon);
            photo.setPicked(true);
            if (PictureMimeType.isVideo(photo.getPictureType())) {
                // Videos go to index 0 so that isHaveVideo, removeFirstVideo and
                // initSelectedStatus can find the single video by looking at the head only.
                mSelectedMedia.add(0, photo);
            } else {
                mSelectedMedia.add(photo);
            }
            mSelectPictureAdapter.notifyDataSetChanged();
            mListView.scrollTo(SCROLL_TO_RIGHT);
        }
    }

    /**
     * Toggles the current item from its picked flag, then refreshes the strip visibility and the
     * confirm label to match the new selection size.
     */
    private void setPickState(boolean isPicked, LocalMedia photo) {
        if (isPicked) {
            cancelSelectedPicture(photo);
        } else {
            selectPicture(photo);
        }
        showListView();
        setCompleteProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Results that are not RESULT_OK are ignored. 1004 comes from goVideoEditorActivity and 1005
     * from goPicEditorActivity, and both are dropped when the selection is already full.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1004:
                if (mSelectedMedia != null && mSelectedMedia.size() >= needSelectCount) {
                    return;
                }
                if (data != null) {
                    String videoEditorOutPath = data.getStringExtra("videoEditorOutPath");
                    if (UnStringUtils.isEmpty(videoEditorOutPath)) {
                        return;
                    }
                    // The result is used only if the returned path exists as a file, has a
                    // measurable video type and is non-empty.
                    File file = new File(videoEditorOutPath);
                    if (file.exists()) {
                        long videoDuration = FileUtil.getVideoDuration(videoEditorOutPath);
                        String videoType = PictureMimeType.createVideoType(videoEditorOutPath);
                        if (UnStringUtils.isEmpty(videoType)) {
                            return;
                        }
                        // When the editor returned the same path, the original is only marked
                        // picked and moved into the head video slot. Otherwise a new item is
                        // inserted after the current page, the old one is unpicked, and the new
                        // one is recorded in mEditVideos and made the selected video.
                        if (TextUtils.equals(editorMediaPath, videoEditorOutPath)) {
                            LocalMedia photo = mCurrentPhotoList.get(mCurrentPosition);
                            boolean isPicked = photo.isPicked();
                            if (!isPicked) {
                                photo.setPicked(true);
                                mCurrentPhotoList.set(mCurrentPosition, photo);
                                mPreviewPictureAdapter.notifyDataSetChanged();
                                // Removing any existing head video before adding keeps the rule of
                                // at most one video, always at index 0.
                                removeFirstVideo();
                                if (mSelectedMedia != null) {
                                    addSelectedVideo(photo);
                                }
                            }
                        } else {
                            LocalMedia localMedia = new LocalMedia(videoEditorOutPath, videoDuration, true, videoType);
                            // The old item is read before setNewMediaPosition moves
                            // mCurrentPosition onto the new entry.
                            LocalMedia oldPhoto = mCurrentPhotoList.get(mCurrentPosition);
                            oldPhoto.setPicked(false);
                            setNewMediaPosition(localMedia);
                            mEditVideos.add(localMedia);
                            removeFirstVideo();
                            addSelectedVideo(localMedia);
                        }
                        showListView();
                        setCompleteProgress();
                    }
                }
                break;
            case 1005:
                if (mSelectedMedia != null && mSelectedMedia.size() >= needSelectCount) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // The image branch acts only when the editor flags editorReturn and returns an
                // existing, non-empty path.
                boolean editorReturn = data.getBooleanExtra("editorReturn", false);
                if (editorReturn) {
                    String imageEditorReturnPath = data.getStringExtra("imageEditorReturnPath");
                    if (TextUtils.isEmpty(imageEditorReturnPath))
                        return;
                    if (new File(imageEditorReturnPath).exists()) {
                        if (TextUtils.equals(editorMediaPath, imageEditorReturnPath)) {
                            LocalMedia photo = mCurrentPhotoList.get(mCurrentPosition);
                            boolean isPicked = photo.isPicked();
                            if (!isPicked) {
                                photo.setPicked(true);
                                mCurrentPhotoList.set(mCurrentPosition, photo);
                                mPreviewPictureAdapter.notifyDataSetChanged();
                                // Added only if not already present, which avoids a duplicate
                                // entry in the strip.
                                if (mSelectedMedia != null && !mSelectedMedia.contains(photo)) {
                                    photo.setPicked(true);
                                    mSelectedMedia.add(photo);
                                    notifySelectPictureAdapter();
                                }
                            }
                        } else {
                            // A new image takes the old one's slot in the selection, or is
                            // appended if the old one was not selected. For example, [A, B] with B
                            // edited into B' becomes [A, B'].
                            LocalMedia localMedia = new LocalMedia(imageEditorReturnPath, true, true);
                            LocalMedia oldPhoto = mCurrentPhotoList.get(mCurrentPosition);
                            oldPhoto.setPicked(false);
                            setNewMediaPosition(localMedia);
                            picEditorList.add(localMedia);
                            if (mSelectedMedia != null) {
                                if (mSelectedMedia.contains(oldPhoto)) {
                                    int index = mSelectedMedia.indexOf(oldPhoto);
                                    localMedia.setPicked(true);
                                    mSelectedMedia.set(index, localMedia);
                                    notifySelectPictureAdapter();
                                } else {
                                    localMedia.setPicked(true);
                                    mSelectedMedia.add(localMedia);
                                    notifySelectPictureAdapter();
                                }
                            }
                        }
                        showListView();
                        setCompleteProgress();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the video picked and puts it at the head of the selection, keeping the video-first
     * order.
     */
    private void addSelectedVideo(LocalMedia photo) {
        photo.setPicked(true);
        mSelectedMedia.add(0, photo);
        notifySelectPictureAdapter();
    }

    /**
     * Passes the selection to the strip and shows the current page as selected. Every caller has
     * just selected the current item or the edited copy now being shown.
     */
    private void notifySelectPictureAdapter() {
        mSelectPictureAdapter.setSelectedMedias(mSelectedMedia);
        mSelect.setImageResource(R.drawable.lib_uni_album_image_select_icon);
        mSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the new item just after the current page and moves there. For example, editing on page
     * 3 inserts at index 4 and shifts later pages one to the right.
     */
    private void setNewMediaPosition(LocalMedia newMedia) {
        mCurrentPosition = mCurrentPosition + 1;
        mCurrentPhotoList.add(mCurrentPosition, newMedia);
        mPreviewPictureAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    @Override
    public void onDelete(LocalMedia choosedMedia) {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            choosedMedia.setPicked(false);
            mSelectedMedia.remove(choosedMedia);
            mSelectPictureAdapter.notifyDataSetChanged();

            if (mCurrentPhotoList != null && mCurrentPosition >= 0 && mCurrentPhotoList.size() > 0) {
                LocalMedia mCurrentMedia = mCurrentPhotoList.get(mCurrentPosition);
                if (mCurrentMedia.getPath().equals(choosedMedia.getPath())) {
                    mCurrentMedia.setPicked(false);
                    mSelect.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
                }
                showListView();
                setCompleteProgress();
            }
        }
    }

    /**
     * Removes every selected entry with the same path, not just the same object. The Iterator is
     * used so that removing during the loop does not throw ConcurrentModificationException.
     */
    private void cancelSelectedPicture(LocalMedia currentMedia) {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            currentMedia.setPicked(false);
            mSelect.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
            Iterator<LocalMedia> iterator = mSelectedMedia.iterator();
            while (iterator.hasNext()) {
                LocalMedia localMedia = iterator.next();
                String path = localMedia.getPath();
                if (path.equals(currentMedia.getPath())) {
                    iterator.remove();
                }
            }
            mSelectPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Relies on the rule that a selected video sits at index 0; an image at the head is left
     * alone.
     */
    private void removeFirstVideo() {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            String localPhotoType = mSelectedMedia.get(0).getPictureType();
            if (PictureMimeType.isVideo(localPhotoType)) {
                mSelectedMedia.remove(0);
            }
        }
    }

    /**
     * Does nothing while there is no list, no valid index or no items; otherwise it toggles the
     * current page.
     */
    private void clickSelectButton() {
        if (mCurrentPhotoList == null || mCurrentPosition < 0 || mCurrentPhotoList.size() <= 0)
            return;
        LocalMedia photo = mCurrentPhotoList.get(mCurrentPosition);
        setPickState(photo.isPicked(), photo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each control is identified by view id. The back control and the hardware back both go
        // through onCooActivityBack, with tags "1" and "4".
        if (id == R.id.lib_ec_preview_back_container) {
            // 点击了返回按钮
            onCooActivityBack("1");
        } else if (id == R.id.lib_ec_preview_select_container) {
            // 点击了 “√”
            clickSelectButton();
        } else if (id == R.id.lib_ec_album_preview_prompt) {
            // 点击了视频编辑提示
            LocalMedia localMedia = mCurrentPhotoList.get(mCurrentPosition);
            // Prompt taps open the editor only for video pages with both duration limits present.
            if (PictureMimeType.isVideo(localMedia.getPictureType())) {

                if (UnStringUtils.isEmpty(videoMinDuration) || UnStringUtils.isEmpty(videoMaxDuration)) {
                    return;
                }
                goVideoEditorActivity(localMedia);
            }
        } else if (id == R.id.lib_ec_album_preview_pic_beautify) {
            // 点击了 “美化”
            goPicEditorActivity(mCurrentPhotoList.get(mCurrentPosition));
        } else if (id == R.id.lib_ec_photo_album_confirm) {
            // 点击了 “完成”
            onConfirm();
        } else if (id == R.id.lib_ec_album_preview_title_bar || id == R.id.lib_ec_album_preview_bottom) {
            // 标题栏和底栏的点击不做处理
        }
    }

    /**
     * Does nothing when the path is empty or editorSwitch is 0. Seconds become ms, so "10" gives
     * cutMaxTime 10000, and editorSwitch 1 to 3 becomes editorFunctionControl 0 to 2.
     */
    private void goVideoEditorActivity(LocalMedia photo) {
        if (UnStringUtils.isEmpty(photo.getPath())) {
            return;
        }
        //跳转编辑页面
        if (editorSwitch != 0) {
            // Recorded so that onActivityResult can tell whether the editor returned this same
            // file.
            editorMediaPath = photo.getPath();
            Intent intent = new Intent(PicturePreviewActivity.this, VideoEditorActivity.class);
            VideoParam videoParam = new VideoParam();
            videoParam.editorVideoPath = photo.getPath();
            long maxDuration = Long.parseLong(videoMaxDuration) * 1000;
            videoParam.cutMaxTime = maxDuration;
            long minDuration = Long.parseLong(videoMinDuration) * 1000;
            videoParam.cutMinTime = minDuration;
            videoParam.editorFunctionControl = editorSwitch - 1;
            intent.putExtra("videoParam", videoParam);
            startActivityForResult(intent, 1004);
        }
    }

    /**
     * editorFunction is set to 0 when both crop and beautify are on, 1 for crop only, 2 for
     * beautify only, and -1 when neither is on. The crop geometry is always forwarded.
     */
    private void goPicEditorActivity(LocalMedia photo) {
        Intent intent = new Intent(PicturePreviewActivity.this, ImageEditorActivity.class);
        editorMediaPath = photo.getPath();
        ImageParam imageParam = new ImageParam();
        imageParam.editorImagePath = photo.getPath();
        boolean needCrop = cropShape == 0 || cropShape == 1;
        if (needCrop && canBeautifyPic) {
            imageParam.editorFunction = 0;
        } else if (needCrop) {
            imageParam.editorFunction = 1;
        } else if (canBeautifyPic) {
            imageParam.editorFunction = 2;
        } else {
            imageParam.editorFunction = -1;
        }
        imageParam.cropShape = cropShape;
        imageParam.cropCircleRadius = cropCircleRadius;
        imageParam.cropRectX = cropRectX;
        imageParam.cropRectY = cropRectY;
        intent.putExtra("imageParam", imageParam);
        startActivityForResult(intent, 1005);
    }

    @Override
    public void onBackPressed() {
        // Hardware back ends through the pager's finish animation instead of a direct finish.
        onCooActivityBack("4");
    }

    /**
     * 移除新编辑的视频
     */
    private void removeNewEditVideo() {

        Iterator<LocalMedia> iterator = mCurrentPhotoList.iterator();
        while (iterator.hasNext()) {
            LocalMedia localMedia = iterator.next();
            String localPath = localMedia.getPath();
            if (UnStringUtils.isEmpty(localPath)) {
                continue;
            }
            for (LocalMedia editMedia : mEditVideos) {
                if (localPath.equals(editMedia.getPath())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 初始化选中状态
     */
    private void initSelectedStatus(ArrayList<LocalMedia> editVideos) {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            String path = mSelectedMedia.get(0).getPath();
            for (LocalMedia localMedia : editVideos) {
                if (!UnStringUtils.isEmpty(path) && path.equals(localMedia.getPath())) {
                    localMedia.setPicked(true);
                } else {
                    localMedia.setPicked(false);
                }
            }
        }
    }

    /**
     * 点击完成时回调
     */
    private void onConfirm() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selcteMedias", mSelectedMedia);
        intent.putExtra("back_finish", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * True only when the first selected item has a non-empty video type, which relies on videos
     * being kept at the head.
     */
    private boolean isHaveVideo() {
        if (mSelectedMedia == null || mSelectedMedia.size() == 0) {
            return false;
        }
        String localPhotoType = mSelectedMedia.get(0).getPictureType();
        //有视频
        if (!UnStringUtils.isEmpty(localPhotoType) && PictureMimeType.isVideo(localPhotoType)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the confirm button and strip in line with the selection size; for example, 2 of 9
     * gives the label "complete 2/9". An empty or null selection disables the button and hides the
     * strip.
     */
    private void setCompleteProgress() {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            // 完成按钮可以用了
            mConfirm.setEnabled(true);
            mConfirm.setText(getString(R.string.uni_album_complete) + " " + mSelectedMedia.size() + "/" + needSelectCount);
        } else {
            // 完成按钮要置灰，不可以点击
            mConfirm.setEnabled(false);
            mListView.setVisibility(View.GONE);
            mConfirm.setText(getString(R.string.uni_album_complete));
        }
    }

    @Override
    public void onCooActivityBack(String tag) {
        // Finishing is left to the pager, which runs its exit animation and passes the tag along.
        if (mViewPager != null)
            mViewPager.finishWithAnimation(tag);
    }

}
