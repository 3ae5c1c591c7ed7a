/*
 * Runs a local photo and video picker: it reads an AlbumParam from the launching intent, asks for
 * storage permission, then loads images, videos or both through LocalMediaUtil into a four-column
 * grid backed by PictureAlbumAdapter. Loading is chained so that images finish before videos
 * start, and only then is fillData called to build the all-media folder and show it. The selection
 * list mSelectImages is shared with the adapter, the preview page, the camera recorder and the
 * image editor, which hand back an updated list or new items through onActivityResult under
 * request codes 1001, 1002, 1003 and 1005. Every confirm path goes through onConfirm, which
 * returns the selection under the "selcteMedias" key and finishes the page.
 */
package com.jd.lib.unification.album.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jd.lib.un.utils.UnStringUtils;
import com.jd.lib.unification.album.adapter.PictureAlbumAdapter;
import com.jd.lib.unification.album.adapter.SelectAlbumAdapter;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.ImageParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.mInterface.IDialogListener;
import com.jd.lib.unification.album.utils.AlbumUtils;
import com.jd.lib.unification.album.utils.DialogUtils;
import com.jd.lib.unification.album.utils.FileUtil;
import com.jd.lib.unification.album.utils.GridSpacingItemDecoration;
import com.jd.lib.unification.album.utils.LocalMediaCache;
import com.jd.lib.unification.album.utils.LocalMediaUtil;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.lib.unification.album.utils.permission.annotation.PermissionFail;
import com.jd.lib.unification.album.utils.permission.annotation.PermissionSuccess;
import com.jd.lib.unification.album.utils.permission.core.PermissionHelper;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.lib.unification.album.view.FolderPopWindow;
import com.jd.lib.unification.image.editor.ImageEditorActivity;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地相册页面
 */
public class PhotoAlbumActivity extends AlbumBaseActivity implements View.OnClickListener,
        PictureAlbumAdapter.ClickPictureCallBack, PictureAlbumAdapter.OnItemClickListener,
        SelectAlbumAdapter.OnItemClickListener, FolderPopWindow.OnDismissCallBack {
    private ImageView mBack;
    private RelativeLayout albumTitleLayout;
    private View titleBarView;
    private TextView albumTitle;
    private TextView previewButton;
    private Button mConfirm;
    private RelativeLayout rlBottom;
    /**
     * Every loaded item: images first, then videos. After a video load it is sorted by date, and
     * fillData wraps it as the all-media folder.
     */
    private final ArrayList<LocalMedia> mMedias = new ArrayList<>();
    /**
     * The list the grid shows at the moment. Switching folders, taking a photo or video, or
     * returning from preview replaces it or adds to its front.
     */
    private ArrayList<LocalMedia> mCurrentMediaList = new ArrayList<>();
    /**
     * The same list object is handed to FolderPopWindow in initViews while it is still empty. The
     * load callbacks fill it later, so the popup sees folders added after it was built.
     */
    private final ArrayList<LocalMediaFolder> mMediaFolders = new ArrayList<>();
    /**
     * Current selection. It starts as a copy of AlbumParam.selectedMedia or an empty list. The
     * adapter, the preview result and the editor result may later swap in a different list.
     */
    private ArrayList<LocalMedia> mSelectImages;
    private PictureAlbumAdapter pictureAlbumAdapter;
    private FolderPopWindow popWindow;
    private String source;
    /**
     * Chooses the recorder mode in openMediaCenter: 1 and 3 configure recording limits, any other
     * value uses recordFunctionControl 2.
     */
    private int cameraOrVideoAction = 0;
    private String videoMinDuration = "3";
    private String videoMaxDuration = "10";
    private int loadCameraOrVideo = 0; //资源加载（1.只加载图片 2.只加载视频）
    private int videoEditorAction = 0; //视频剪辑（0.全部 1.大于最小时长的全部计入可选 否则只能选图片裁剪）
    private boolean picEditor = false; //图片美化
    private boolean showAnimatePic = false; //图片美化是否展示进入退出动画
    /**
     * Selection limit. It stays 2 only when no AlbumParam arrives; with one, a value of zero or
     * less becomes 9. A value of 1 switches the whole page into single-pick mode.
     */
    private int needSelectCount = 2;
    private AlbumParam albumParam;
    /**
     * Set when a grid tap opens the preview and cleared at the top of onActivityResult, so a
     * second tap cannot open another preview in the meantime.
     */
    private boolean isStartPreviewActivity = false;
    /**
     * Together with isVideoLoaded, makes each load callback act at most once. Repeated callbacks
     * would otherwise add the same media to mMedias again.
     */
    private boolean isImageLoaded;
    private boolean isVideoLoaded;
    public int cropShape; //裁剪形状
    public float cropCircleRadius; //圆形：应用的半径
    public float cropRectX; //正方形：裁剪长
    public float cropRectY; //正方形：裁剪宽

    @Override
    public int statusBarHint() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_uni_album_activity_photo_album);
        // Every setting below keeps its field default unless the intent carries a Parcelable extra
        // "albumParam" that is an AlbumParam.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getParcelableExtra("albumParam") instanceof AlbumParam) {
                albumParam = intent.getParcelableExtra("albumParam");
                if (albumParam != null) {
                    source = albumParam.source;
                    cameraOrVideoAction = albumParam.cameraOrVideoAction; //相机视频拍摄功能(0.全部 1.只拍摄 2.只录制 3.照片拍摄+视频录制)
                    loadCameraOrVideo = albumParam.loadCameraOrVideo; //资源加载（1.只加载图片 2.只加载视频）
                    // Duration limits and the video edit mode are read only when videos are loaded
                    // (mode 0 or 2). In images-only mode they stay at "3" and "10" seconds.
                    if (loadCameraOrVideo == 0 || loadCameraOrVideo == 2) {
                        videoMinDuration = albumParam.videoMinTime; //视频允许的最小时长(单位：秒)
                        videoMaxDuration = albumParam.videoMaxTime; //视频允许的最大时长(单位：秒)
                        videoEditorAction = albumParam.videoEditorAction; //视频剪辑(1.大于最小时长的全部计入可选 否则只能选图片裁剪)
                        // Empty strings fall back to the defaults because the limits are later
                        // parsed with Long.parseLong and Integer.parseInt. Those calls need a
                        // decimal integer and throw on anything else.
                        if (UnStringUtils.isEmpty(videoMinDuration))
                            videoMinDuration = String.valueOf(3);
                        if (UnStringUtils.isEmpty(videoMaxDuration))
                            videoMaxDuration = String.valueOf(10);
                    }
                    if (albumParam.selectedMedia != null && !albumParam.selectedMedia.isEmpty()) {
                        mSelectImages = new ArrayList<>();
                        mSelectImages.addAll(albumParam.selectedMedia);
                    }
                    picEditor = albumParam.needEditorPic; //图片编辑是否启用(例如裁剪、DIY设计)
                    cropShape = albumParam.cropShape; //裁剪形状
                    cropCircleRadius = albumParam.cropCircleRadius; //圆形：应用的半径
                    cropRectX = albumParam.cropRectX; //正方形：裁剪长
                    cropRectY = albumParam.cropRectY; //正方形：裁剪宽
                    showAnimatePic = albumParam.showAnimatePic; //图片美化是否展示进入退出动画
                    needSelectCount = albumParam.canSelectMediaCount; //最大可选数量上限
                    if (needSelectCount <= 0) {
                        needSelectCount = 9;
                    }
                }
            }
        }
        // Guarantees a non-null selection before initViews hands it to the adapter and to
        // setBottomStatusBar.
        if (mSelectImages == null) {
            mSelectImages = new ArrayList<>();
        }
        // Views must exist before registerListener attaches click handlers. Permission is
        // requested last because its success callback starts loading data into the adapter that
        // initViews creates.
        initViews();
        registerListener();
        applyPermission();
    }


    private void initViews() {
        titleBarView = findViewById(R.id.lib_ec_photo_album_title_bar);
        mBack = findViewById(R.id.lib_ec_photo_album_left);
        albumTitle = findViewById(R.id.lib_ec_photo_album_title);
        RecyclerView recyclerView = findViewById(R.id.lib_ec_photo_album_recyclerView);
        recyclerView.setHasFixedSize(true);
        // Four columns with 4 dp spacing, matching the span count of the GridLayoutManager on the
        // next line.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 4),
                false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Turning off change animations stops rows from cross-fading each time setData rebinds the
        // grid after a selection change.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        rlBottom = findViewById(R.id.lib_ec_photo_album_bottom);
        previewButton = findViewById(R.id.lib_ec_album_preview);
        mConfirm = findViewById(R.id.lib_ec_photo_album_confirm);
        // In images-only mode the bottom bar is hidden when a single pick is allowed, because a
        // tap then confirms or edits at once. In other modes its visibility is left as the layout
        // sets it.
        if (loadCameraOrVideo == 1) {
            if (needSelectCount == 1)
                rlBottom.setVisibility(View.GONE);
            else
                rlBottom.setVisibility(View.VISIBLE);
        }

        popWindow = new FolderPopWindow(this, mMediaFolders);
        popWindow.setOnItemClickListener(this);
        popWindow.setOnDismissCallBack(this);
        if (pictureAlbumAdapter == null) {
            // The adapter starts with the still-empty current list. Real data arrives later
            // through setData in fillData.
            pictureAlbumAdapter = new PictureAlbumAdapter(this, cameraOrVideoAction, source, videoMinDuration,
                    videoMaxDuration, mCurrentMediaList, mSelectImages, needSelectCount);
        }
        recyclerView.setAdapter(pictureAlbumAdapter);
        pictureAlbumAdapter.setCallBack(this);
        // Sets the preview and confirm buttons from any preselected media before loading starts,
        // e.g. two preselected items with a limit of 9 enable both buttons.
        setBottomStatusBar(mSelectImages);

        RelativeLayout.LayoutParams titleBarLayoutParams = (RelativeLayout.LayoutParams) titleBarView.getLayoutParams();
        // With a tinted status bar the title bar is made taller by the status-bar height so that
        // its 49 dp of content sits below the status bar.
        if (UnStatusBarTintUtil.isEnable(this)) {
            titleBarLayoutParams.height = UnStatusBarTintUtil.getStatusBarHeight(this) + ScreenUtils.dip2px(this, 49);
            if (!UnStatusBarTintUtil.setStatusBarLightMode(this)) {
                UnStatusBarTintUtil.setDefaultBg(this, false);
            }
        } else {
            titleBarLayoutParams.height = ScreenUtils.dip2px(this, 49);
        }
        titleBarView.setLayoutParams(titleBarLayoutParams);
    }

    private void registerListener() {
        mBack.setOnClickListener(this);
        albumTitle.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    /**
     * Uses request code 200, which routes the result to onSucess or onFail through the annotations
     * below.
     */
    private void applyPermission() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // Read storage permission is added from API 16 upward, the level where
        // READ_EXTERNAL_STORAGE became an enforceable permission.
        PermissionHelper.with(PhotoAlbumActivity.this).permissions(permissions)
                .requestCode(200)
                .lisener(this)
                .request();
    }

    @PermissionSuccess(requestCode = 200)
    public void onSucess() {
        loadMediaData();
    }

    /**
     * Without storage access the album has nothing to show, so the page closes.
     */
    @PermissionFail(requestCode = 200)
    public void onFail() {
        finish();
    }

    /**
     * Mode 0 loads images and then videos, mode 1 loads images only, and any other value,
     * including 2, loads videos only.
     */
    private void loadMediaData() {
        if (loadCameraOrVideo == 0) { //全部
            loadLocalMedia(true);
        } else if (loadCameraOrVideo == 1) { //只加载图片
            loadLocalMedia(false);
        } else { //只加载视频
            loadLocalVideo();
        }
    }

    /**
     * 加载本地资源
     *
     * @param isLoadVideo 图片加载完后是否继续加载视频
     */
    private void loadLocalMedia(final boolean isLoadVideo) {
        Log.d("medial", "loadLocalMedia");
        // Type 1 asks LocalMediaUtil for images; the duration and select arguments are zero and
        // false here. The callback may arrive off the main thread, so it is posted back with
        // runOnUiThread before it touches views or lists.
        LocalMediaUtil.localMedia(1, 0, 0, false, PhotoAlbumActivity.this, new LocalMediaUtil.LocalMediaLoadListener() {
            @Override
            public void loadComplete(final ArrayList<LocalMediaFolder> folders) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A second callback is ignored here. It would otherwise duplicate every
                        // image in mMedias and in the folder list.
                        if (isImageLoaded) {
                            return;
                        }
                        isImageLoaded = true;
                        // Folder 0 is the aggregate of all images and feeds mMedias. Folders from
                        // index 1 on are real directories and go to the popup list.
                        if (folders != null && folders.size() > 0) {
                            ArrayList<LocalMedia> localImages = folders.get(0).getImages();//所有图片
                            mMedias.addAll(localImages);
                            for (int i = 1; i < folders.size(); i++) {
                                mMediaFolders.add(folders.get(i)); //图库文件夹
                            }
                        }
                        // In mixed mode fillData is left to the video callback, so that the grid
                        // is built once from images and videos together.
                        if (isLoadVideo) {
                            loadLocalVideo();
                        } else {
                            fillData();
                        }
                    }
                });

            }
        });
    }

    /**
     * 加载视频资源
     */
    private void loadLocalVideo() {
        Log.d("medial", "loadLocalVideo");
        // Edit modes 1 and 2 set the flag that LocalMediaUtil receives as its fourth argument;
        // mode 0 leaves it false.
        boolean isCanVideoAllSelect = false; //视频剪辑（0.全部 1.大于最小时长的全部计入可选 否则只能选图片裁剪）
        if (videoEditorAction == 1 || videoEditorAction == 2) {
            isCanVideoAllSelect = true;
        }
        // Type 2 asks for videos, with the minimum and maximum durations in seconds, e.g. "3" and
        // "10" become 3L and 10L.
        LocalMediaUtil.localMedia(2, !UnStringUtils.isEmpty(videoMinDuration) ? Long.parseLong(videoMinDuration) : 3, !UnStringUtils.isEmpty(videoMaxDuration) ? Long.parseLong(videoMaxDuration) : 10, isCanVideoAllSelect, PhotoAlbumActivity.this, new LocalMediaUtil.LocalMediaLoadListener() {
            @Override
            public void loadComplete(final ArrayList<LocalMediaFolder> folders) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isVideoLoaded) {
                            return;
                        }
                        isVideoLoaded = true;
                        // A null result ends the load without calling fillData, even when images
                        // were loaded before.
                        if (folders == null) {
                            return;
                        }
                        if (folders.size() > 0) {
                            ArrayList<LocalMedia> localVideos = folders.get(0).getImages(); //所有视频
                            mMedias.addAll(localVideos);
                            // Video folders are merged by name into the image folders, so that a
                            // directory holding both kinds appears once in the popup.
                            filterDuplicateAlbum(folders, mMediaFolders); //更改或添加新的视频文件夹
                        }

                        // With no media at all the grid stays empty and fillData is skipped;
                        // fillData would also return early on an empty list.
                        if (mMedias.size() == 0) {
                            return;
                        }
                        // Sorting happens only on the video path. In images-only mode mMedias
                        // keeps the order LocalMediaUtil returned.
                        LocalMediaUtil.sortMediaByDate(mMedias); //对所有存在的资源排序
                        fillData();
                    }
                });
            }
        });
    }

    /**
     * 合并同名文件夹
     */
    private void filterDuplicateAlbum(ArrayList<LocalMediaFolder> sourceList, ArrayList<LocalMediaFolder> targetList) {
        // Starts at 1 to skip the aggregate folder at index 0, which the caller has already added
        // to mMedias.
        for (int i = 1; i < sourceList.size(); i++) {
            LocalMediaFolder folder = sourceList.get(i);
            boolean contain = false;
            for (int j = 0; j < targetList.size(); j++) {
                LocalMediaFolder targetFolder = targetList.get(j);
                // Names are compared exactly. For example, a target "Camera" folder with 5 images
                // and a source "Camera" folder with 2 videos becomes one folder with 7 items and
                // imageNum 7.
                if (folder.getName().equals(targetFolder.getName())) {
                    targetFolder.getImages().addAll(folder.getImages());
                    targetFolder.setImageNum(targetFolder.getImages().size());
                    contain = true;
                    break;
                }
            }
            // Source folders with no name match are appended after the existing ones.
            if (!contain) {
                targetList.add(folder);
            }
        }
    }

    /**
     * 默认文件夹
     */
    private void setFirstFolder(ArrayList<LocalMedia> localMedia) {
        LocalMediaFolder bucket = new LocalMediaFolder();
        // Needs a non-empty list; fillData checks this before calling. The first item's path
        // becomes the cover of the folder.
        bucket.setFirstImagePath(localMedia.get(0).getPath());

        String folderName = getString(R.string.uni_album_title);
        bucket.setImageNum(localMedia.size());
        bucket.setName(folderName);
        bucket.setImages(localMedia);
        // Inserted at index 0, so the popup lists the all-media folder first and fillData can read
        // it back with get(0).
        mMediaFolders.add(0, bucket);
    }

    /**
     * 填充数据,控制列表显示
     */
    private void fillData() {
        // Returning here leaves the grid empty and does not add the all-media folder.
        if (mMedias.isEmpty()) {
            return;
        }
        setFirstFolder(mMedias);
        // The grid opens on the all-media folder built just above.
        mCurrentMediaList = mMediaFolders.get(0).getImages();
        if (pictureAlbumAdapter != null) {
            pictureAlbumAdapter.setData(mCurrentMediaList, mSelectImages);
            // The item click listener is attached only after data arrives, so taps on the grid
            // before loading finishes do not reach onPictureItemClick.
            pictureAlbumAdapter.setOnItemClickListener(this);
        }
    }

    private void addVideo(String photoPath) {
        //添加此视频并插队显示第一条
        String pictureType = PictureMimeType.createVideoType(photoPath);
        long duration = FileUtil.getVideoDuration(photoPath);
        LocalMedia localMedia = new LocalMedia(photoPath, duration, true, pictureType);
        localMedia.setPicture(false);
        mCurrentMediaList.add(0, localMedia);//先在当前列表中插入
        // A newly recorded video is put at the front of both the grid and the selection, so that
        // it shows first and counts as picked.
        mSelectImages.add(0, localMedia); //预选
        pictureAlbumAdapter.setData(mCurrentMediaList, mSelectImages);
        setBottomStatusBar(mSelectImages);
    }

    /**
     * Single-pick path after the recorder returns. It replaces the selection with the captured
     * file and confirms at once.
     */
    private void returnPathAndFinish(Intent data) {
        int videoRecordReturnState = data.getIntExtra("videoRecordReturnState", 0);
        if (needSelectCount == 1 && mSelectImages != null) {
            mSelectImages.clear();
            String localPath = "";
            boolean isPicture = true;
            // State 100 carries "videoPath" and state 101 carries "photoPath". Any other state
            // leaves an empty path marked as a picture, which is still added and returned.
            if (videoRecordReturnState == 100) {
                localPath = data.getStringExtra("videoPath"); //视频/照片路径
                isPicture = false;
            } else if (videoRecordReturnState == 101) {
                localPath = data.getStringExtra("photoPath"); //视频/照片路径
                isPicture = true;
            }
            mSelectImages.add(new LocalMedia(localPath, false, isPicture));
            PhotoAlbumActivity.this.onConfirm();
        }
    }

    /**
     * Multi-pick path after the recorder returns. It adds the captured video or photo to the grid
     * and to the selection without leaving the page.
     */
    private void showMedia(Intent data) {
        int videoRecordReturnState = data.getIntExtra("videoRecordReturnState", 0);
        if (videoRecordReturnState == 100) {
            //拍摄视频
            String videoPath = data.getStringExtra("videoPath"); //视频路径
            // Missing paths and files that no longer exist on disk are ignored silently.
            if (UnStringUtils.isEmpty(videoPath)) {
                return;
            }
            boolean isVideoExist = new File(videoPath).exists();
            if (!isVideoExist) {
                return;
            }
            if (mSelectImages != null && mSelectImages.size() > 0) {
                // Only the first selected item is checked. When it is a video, a new recording
                // replaces it, so at most one recorded video stays preselected at the front.
                if (PictureMimeType.isVideo(mSelectImages.get(0).getPictureType())) { // 此时只允许预选一个视频
                    // When the user has chosen not to be reminded again, the old video is replaced
                    // without a dialog.
                    boolean noReminders = AlbumUtils.getVideoReplaceReminders(PhotoAlbumActivity.this);
                    if (!noReminders) {
                        //再次拍摄弹出弹窗
                        String content = getString(R.string.uni_album_replace_video_prompt_toast);
                        DialogUtils.getInstance().showReplaceVideoDialog(PhotoAlbumActivity.this, content, new IDialogListener() {
                            // Cancelling keeps the old selection and drops the new recording.
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                mSelectImages.remove(0);
                                addVideo(videoPath);
                            }

                            @Override
                            public void onCheckClick(boolean check) {
                                // The checkbox state is saved right away, so it counts even if the
                                // user then cancels.
                                AlbumUtils.setVideoReplaceReminders(PhotoAlbumActivity.this, check);
                            }
                        });
                    } else {
                        mSelectImages.remove(0);
                        addVideo(videoPath);
                    }
                } else {
                    addVideo(videoPath);
                }
            } else {
                addVideo(videoPath);
            }
        } else if (videoRecordReturnState == 101) {
            //拍摄照片
            String photoPath = data.getStringExtra("photoPath"); //拍摄照片路径
            if (UnStringUtils.isEmpty(photoPath))
                return;
            boolean isPhotoExist = new File(photoPath).exists();
            if (!isPhotoExist)
                return;
            // The photo is refused when the selection is already exactly at the limit, e.g. 9 of
            // 9; a toast shows the limit.
            if (mSelectImages != null && mSelectImages.size() == needSelectCount) {
                Toast.makeText(PhotoAlbumActivity.this, getString(R.string.uni_album_select_max_toast, needSelectCount), Toast.LENGTH_SHORT).show();
                return;
            }
            //添加此照片并插队显示第一条
            LocalMedia localMedia = new LocalMedia(photoPath, true, true);
            mCurrentMediaList.add(0, localMedia);
            if (mSelectImages == null) {
                mSelectImages = new ArrayList<>();
            }
            // Unlike a recorded video, a photo is added to the end of the selection while it still
            // shows first in the grid.
            mSelectImages.add(localMedia); //预选
            pictureAlbumAdapter.setData(mCurrentMediaList, mSelectImages);
            setBottomStatusBar(mSelectImages);
        }
    }

    // 对用户选择完成确定
    private void onConfirm() {
        // The selection goes back under "selcteMedias", and "back_finish" is true so a caller that
        // checks it knows this is a final confirm.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selcteMedias", mSelectImages);
        // The shared cache is cleared because no preview page will pop it after the album closes.
        LocalMediaCache.getInstance().clear();
        intent.putExtra("back_finish", true);
        PhotoAlbumActivity.this.setResult(RESULT_OK, intent);
        PhotoAlbumActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back clears the cache and finishes without setResult, so the caller receives
        // RESULT_CANCELED and no data.
        if (id == R.id.lib_ec_photo_album_left) {
            LocalMediaCache.getInstance().clear();
            finish();
        } else if (id == R.id.lib_ec_photo_album_title) {
            // The folder popup opens only after at least one folder has loaded.
            if (mMediaFolders == null || mMediaFolders.size() == 0) {
                return;
            }
            showPopUpWindow();
        } else if (id == R.id.lib_ec_album_preview) {
            goPreviewActivity();
        } else if (id == R.id.lib_ec_photo_album_confirm) {
            onConfirm();
        }
    }

    /**
     * 前往预览界面
     */
    private void goPreviewActivity() {
        // A quick second tap is dropped so that two previews cannot start at once.
        if (AlbumUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(PhotoAlbumActivity.this, PicturePreviewActivity.class);
        // The cache holds only the selection here, so the preview pages through picked items only.
        // That is why the 1003 result does not pop the cache.
        LocalMediaCache.getInstance().putList(mSelectImages);
        intent.putExtra("source", source);
        intent.putParcelableArrayListExtra("selcteMedias", mSelectImages);
        intent.putExtra("position", 0);

        // Video limits travel only when videos can be loaded, matching the modes in which onCreate
        // read them.
        if (loadCameraOrVideo == 0 || loadCameraOrVideo == 2) {
            intent.putExtra("loadVideo", true);
            intent.putExtra("videoMinDuration", videoMinDuration);
            intent.putExtra("videoMaxDuration", videoMaxDuration);
            intent.putExtra("videoEditoAction", videoEditorAction);
        }
        intent.putExtra("needEditorPic", picEditor);
        intent.putExtra("picBeautifyAnimateSwitch", showAnimatePic);
        intent.putExtra("cropShape", cropShape);
        intent.putExtra("cropCircleRadius", cropCircleRadius);
        intent.putExtra("cropRectX", cropRectX);
        intent.putExtra("cropRectY", cropRectY);
        intent.putExtra("canSelectedMediaCount", needSelectCount);
        startActivityForResult(intent, 1003);

    }


    /**
     * 显示下拉列表
     */
    private void showPopUpWindow() {
        // Toggles the popup. The arrow points up and the back button is hidden while the folder
        // list is open.
        if (popWindow == null) {
            return;
        }
        if (popWindow.isShowing()) {
            popWindow.dismiss();
            mBack.setVisibility(View.VISIBLE);
        } else {
            Drawable topDrawable = ContextCompat.getDrawable(this, R.drawable.lib_uni_album_photo_album_up_arrow);
            albumTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, topDrawable, null);
            popWindow.showAsDropDown(titleBarView);
            mBack.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the down arrow and the back button, however the popup was closed.
     */
    @Override
    public void onDismissCallBack() {
        Drawable bottomDrawable = ContextCompat.getDrawable(this, R.drawable.lib_uni_album_photo_album_down_arrow);
        albumTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, bottomDrawable, null);
        mBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses an open popup before the page goes away, so its window is not left attached to
        // a destroyed activity.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    /**
     * Called when a folder is picked in the popup. The grid switches to that folder's media and
     * the current selection is kept.
     */
    @Override
    public void onItemClick(String folderName, ArrayList<LocalMedia> medias) {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        mCurrentMediaList = medias;
        albumTitle.setText(folderName);
        pictureAlbumAdapter.setData(mCurrentMediaList, mSelectImages);
    }

    /**
     * The adapter reports selection changes here and may pass a different list object, so the
     * field is replaced rather than updated.
     */
    @Override
    public void onSelectChange(ArrayList<LocalMedia> selectImages) {
        mSelectImages = selectImages;
        setBottomStatusBar(mSelectImages);
    }

    /**
     * A null collection leaves the buttons unchanged. An empty one disables preview and confirm
     * and shows the plain complete label.
     */
    private void setBottomStatusBar(ArrayList<LocalMedia> collection) {
        if (collection != null) {
            if (collection.size() == 0) {
                if (previewButton.isEnabled()) {
                    previewButton.setEnabled(false);
                }
                if (mConfirm.isEnabled()) {
                    mConfirm.setEnabled(false);
                }
                mConfirm.setText(getString(R.string.uni_album_complete));
            } else {
                if (!previewButton.isEnabled()) {
                    previewButton.setEnabled(true);
                }
                if (!mConfirm.isEnabled()) {
                    mConfirm.setEnabled(true);
                }
                // Non-empty label: the complete text, a space, the count, the slash resource and
                // the limit, e.g. 3 picked with a limit of 9 shows the complete text followed by
                // 3, the slash and 9.
                mConfirm.setText(getString(R.string.uni_album_complete) + " " +
                        collection.size() + getString(R.string.uni_album_slash) + needSelectCount);
            }
        }
    }

    @Override//录制视频
    public void openVideo() {
        // Recording needs the camera as well as storage access. Request code 300 routes the result
        // to the two handlers below.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionHelper.with(this).permissions(permissions)
                .requestCode(300)
                .lisener(this)
                .request();
    }

    @Override//拍摄照片
    public void openCamera() {
        // Same permissions as for video, under request code 400, so the result reaches the camera
        // handlers instead.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionHelper.with(this).permissions(permissions)
                .requestCode(400)
                .lisener(this)
                .request();
    }

    @PermissionSuccess(requestCode = 300)
    public void onSucessOpenVideo() {
        openMediaCenter("0");
    }

    /**
     * A refused camera permission closes the whole album, not only the recorder request.
     */
    @PermissionFail(requestCode = 300)
    public void onFailOpenVideo() {
        finish();
    }

    @PermissionSuccess(requestCode = 400)
    public void onSucessOpenCamera() {
        openMediaCenter("1");
    }

    @PermissionFail(requestCode = 400)
    public void onFailOpenCamera() {
        finish();
    }

    /**
     * Translates the album settings into a VideoParam for the recorder. currentState "0" opens it
     * in recording mode and "1" opens it in photo mode.
     */
    private void openMediaCenter(String currentState) {
        Intent intent = new Intent(PhotoAlbumActivity.this, VideoRecorderActivity.class);
        VideoParam videoParam = new VideoParam();

        // 配置【录制或拍摄照片】
        if (cameraOrVideoAction == 1 || cameraOrVideoAction == 3) {
            // 视频最大时长
            videoParam.recordMaxTime = Integer.parseInt(videoMaxDuration);
            // 视频最小时长
            videoParam.recordMinTime = Integer.parseInt(videoMinDuration);
            // Action 1 maps to recordFunctionControl 0 and action 3 to 1. Every other action falls
            // to the else branch and gets 2.
            if (cameraOrVideoAction == 1) {
                videoParam.recordFunctionControl = 0;
            } else {
                videoParam.recordFunctionControl = 1;
            }

            // Edit modes 1 to 3 map to editorFunctionControl 0 to 2. The cut limits are converted
            // from seconds to milliseconds, e.g. "10" becomes 10000.
            if (videoEditorAction != 0) {
                videoParam.editorFunctionControl = videoEditorAction - 1;// 编辑的功能控制
                videoParam.needEditor = true; // 是否需要编辑
                videoParam.cutMaxTime = Long.parseLong(videoMaxDuration) * 1000; //裁剪: 目标视频最大时长
                videoParam.cutMinTime = Long.parseLong(videoMinDuration) * 1000; //裁剪: 目标视频最小时长
            } else {
                videoParam.needEditor = false; // 是否需要编辑
            }
        } else { //仅录制视频
            videoParam.recordFunctionControl = 2;
        }

        videoParam.needEditorPic = picEditor; // 是否需要美化照片

        // 0=录制, 1=拍照 (第一次使用的功能)
        if (currentState.equals("1")) {
            videoParam.recordCurrentState = Integer.valueOf("1");
        } else if (currentState.equals("0")) {
            videoParam.recordCurrentState = Integer.valueOf("0");
        }
        videoParam.cropShape = cropShape; //裁剪形状
        videoParam.cropCircleRadius = cropCircleRadius; //圆形：应用的半径
        videoParam.cropRectX = cropRectX; //正方形：裁剪长
        videoParam.cropRectY = cropRectY; //正方形：裁剪宽

        // Cover image and camera support settings are copied only when an AlbumParam was received.
        if (albumParam != null) {
            videoParam.coverImagePath = albumParam.coverImagePath;
            videoParam.isCoverImageBg = albumParam.isCoverImageBg;
            videoParam.cameraSupport = albumParam.cameraSupport; //设置摄像头支持情况
        }
        intent.putExtra("videoParam", videoParam);
        // The result comes back as request code 1001 and is handled by returnPathAndFinish or
        // showMedia.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onPictureItemClick(ArrayList<LocalMedia> media, ArrayList<LocalMedia> allSelectImages, int position, View view) {
        // Ignores taps while a preview started by this method is still open.
        if (isStartPreviewActivity) {
            return;
        }
        if (AlbumUtils.isFastDoubleClick()) {
            return;
        }
        LocalMedia localMedia = media.get(position);
        // In single-pick mode a tap either opens the image editor, when beautify is on or the crop
        // shape is 0 or 1, or picks this item alone and confirms at once.
        if (needSelectCount == 1) { //单选
            if (localMedia != null) {
                if (picEditor || (cropShape == 0 || cropShape == 1)) { //跳转图片编辑
                    toImageEditorActivity(media.get(position).getPath());
                } else {
                    mSelectImages.clear();
                    mSelectImages.add(media.get(position));
                    onConfirm();
                }
            }
        } else { //多选
            boolean isVideo = PictureMimeType.isVideo(localMedia.getPictureType());
            long duration = localMedia.getDuration();
            // In multi-pick mode, videos longer than 10 minutes (600000 ms) are not previewed, nor
            // are videos shorter than the minimum, e.g. "3" seconds means under 3000 ms.
            if (isVideo && duration > 1000 * 60 * 10) { // 视频不预览超过10分钟
                Toast.makeText(PhotoAlbumActivity.this, getString(R.string.uni_album_over_ten_minutes_toast), Toast.LENGTH_SHORT).show();
            } else if (isVideo && duration < Long.parseLong(videoMinDuration) * 1000) { // 视频不预览小于最小录制时长
                Toast.makeText(PhotoAlbumActivity.this, getString(R.string.uni_album_less_three_seconds_toast, videoMinDuration), Toast.LENGTH_SHORT).show();
            } else {
                isStartPreviewActivity = true;
                // Takes the adapter's selection as the page's own before passing it to the
                // preview.
                mSelectImages = allSelectImages;
                Intent intent = new Intent(PhotoAlbumActivity.this, PicturePreviewActivity.class);
                // The whole current list goes into the cache, so the preview can page through
                // every item. The 1002 result pops it back as the grid list.
                LocalMediaCache.getInstance().putList(media);
                intent.putExtra("source", source);
                intent.putParcelableArrayListExtra("selcteMedias", mSelectImages);
                intent.putExtra("position", position);
                if (loadCameraOrVideo == 0 || loadCameraOrVideo == 2) {
                    intent.putExtra("loadVideo", true);
                    intent.putExtra("videoMinDuration", videoMinDuration);
                    intent.putExtra("videoMaxDuration", videoMaxDuration);
                    intent.putExtra("videoEditoAction", videoEditorAction);
                }
                intent.putExtra("needEditorPic", picEditor);
                intent.putExtra("picBeautifyAnimateSwitch", showAnimatePic);
                intent.putExtra("cropShape", cropShape);
                intent.putExtra("cropCircleRadius", cropCircleRadius);
                intent.putExtra("cropRectX", cropRectX);
                intent.putExtra("cropRectY", cropRectY);
                intent.putExtra("canSelectedMediaCount", needSelectCount);
                // Uses the overload below, which attaches the tapped view's position for the
                // opening animation.
                startActivityForResult(this, intent, 1002, view);
            }
        }
    }

    /**
     * 跳转图片编辑
     *
     * @param imagePath 待编辑图片路径
     */
    private void toImageEditorActivity(String imagePath) {
        // The editor result returns as request code 1005.
        Intent intent = new Intent(this, ImageEditorActivity.class);
        ImageParam imageParam = new ImageParam();
        imageParam.editorImagePath = imagePath;
        // Crop shapes 0 and 1 turn on cropping and picEditor turns on beautify, giving mode 0 for
        // both, 1 for crop only, 2 for beautify only and -1 for neither.
        if ((cropShape == 0 || cropShape == 1) && picEditor) { //剪切+美化
            imageParam.editorFunction = 0;
        } else if (cropShape == 0 || cropShape == 1) { //仅裁剪
            imageParam.editorFunction = 1;
        } else if (picEditor) { //仅美化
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

    public void startActivityForResult(FragmentActivity activity, Intent intent, int requestCode, View fromView) {
        // Any null argument makes this a silent no-op, so nothing is started.
        if (activity == null || intent == null || fromView == null) return;
        // 携带点击视图的位置信息，供预览页做展开动画
        intent.putExtra("EXTRA_VIEW_INFO", DropDownViewPager.captureValues(fromView));
        activity.startActivityForResult(intent, requestCode);
        // Turns off the default window transition for the preview launch.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before the result code is checked, so a cancelled preview also unblocks grid
        // taps.
        isStartPreviewActivity = false;
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 1001: //录制/拍摄
                if (data != null) {
                    // In single-pick mode a capture becomes the final answer; in multi-pick mode
                    // it is added to the grid.
                    if (needSelectCount == 1) {
                        returnPathAndFinish(data);
                    } else {
                        showMedia(data);
                    }
                }
                break;
            case 1002: //预览
                if (data != null) {
                    mSelectImages = data.getParcelableArrayListExtra("selcteMedias");
                    // 预览界面编辑完视频
                    ArrayList<LocalMedia> editVideos = data.getParcelableArrayListExtra("editVideos");
                    // Takes back the list that onPictureItemClick pushed into the cache.
                    mCurrentMediaList = LocalMediaCache.getInstance().popList();
                    if (editVideos != null && editVideos.size() > 0) {
                        // Each edited video is inserted at index 0, so the last one lands first,
                        // e.g. edited [A, B] gives B, A, then the old list.
                        for (int i = 0; i < editVideos.size(); i++) {
                            if (mCurrentMediaList == null) {
                                mCurrentMediaList = new ArrayList<>();
                            }
                            mCurrentMediaList.add(0, editVideos.get(i));
                        }
                    }
                    boolean backFinish = data.getBooleanExtra("back_finish", false);
                    // "back_finish" means the user confirmed inside the preview, so the album
                    // returns the selection at once instead of refreshing.
                    if (backFinish) {
                        onConfirm();
                    } else {
                        pictureAlbumAdapter.setData(mCurrentMediaList, mSelectImages);
                        setBottomStatusBar(mSelectImages);
                    }
                }
                break;
            case 1003: //预览已选
                if (data != null) {
                    // The cache is not popped here, so the grid keeps its current list and only
                    // gains the edited items at its front.
                    mSelectImages = data.getParcelableArrayListExtra("selcteMedias");
                    // 预览界面编辑完图片
                    ArrayList<LocalMedia> editPics = data.getParcelableArrayListExtra("editPics");
                    // Edited pictures are added before edited videos, so the videos end up ahead
                    // of them in the grid.
                    if (editPics != null && editPics.size() > 0) {
                        for (int i = 0; i < editPics.size(); i++) {
                            if (mCurrentMediaList == null) {
                                mCurrentMediaList = new ArrayList<>();
                            }
                            mCurrentMediaList.add(0, editPics.get(i));
                        }
                    }
                    // 预览界面编辑完视频
                    ArrayList<LocalMedia> editVideos = data.getParcelableArrayListExtra("editVideos");
                    if (editVideos != null && editVideos.size() > 0) {
                        for (int i = 0; i < editVideos.size(); i++) {
                            if (mCurrentMediaList == null) {
                                mCurrentMediaList = new ArrayList<>();
                            }
                            mCurrentMediaList.add(0, editVideos.get(i));
                        }
                    }
                    boolean backFinish = data.getBooleanExtra("back_finish", false);
                    if (backFinish) {
                        onConfirm();
                    } else {
                        pictureAlbumAdapter.setData(mCurrentMediaList, mSelectImages);
                        setBottomStatusBar(mSelectImages);
                    }
                }
                break;
            case 1005://图片编辑回调
                // This branch reads data without a null check. Only an edit the user applies
                // replaces the selection with the edited image and confirms.
                boolean isEditorReturn = data.getBooleanExtra("editorReturn", false);
                if (isEditorReturn) { //编辑完成点击应用
                    String path = data.getStringExtra("imageEditorReturnPath"); // 编辑后图片地址
                    LocalMedia img = new LocalMedia(path, true, true);
                    if (mSelectImages != null) {
                        mSelectImages.clear();
                    } else {
                        mSelectImages = new ArrayList<>();
                    }
                    mSelectImages.add(img);
                    onConfirm();
                }
                break;
            default:
        }
    }
}
