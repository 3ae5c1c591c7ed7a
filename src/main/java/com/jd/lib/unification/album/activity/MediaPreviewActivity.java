/*
 * Full-screen pager that shows a list of media items passed in the intent, opening at a given
 * index with a 1-based page counter. onCreate sizes the title bar, reads the intent, finds the
 * views and builds the pager adapter, and only then wires the listeners, so each step relies on
 * the one before it. A drag-down gesture on the pager drives the screen: starting a drag clears
 * the background, pauses video and hides the title; recovering restores them; releasing finishes
 * the activity. The back button and system back both hand the exit to the pager's animated finish,
 * each with its own action code.
 */
package com.jd.lib.unification.album.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.unification.album.adapter.PreviewPictureAdapter;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.mInterface.IBack;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;

import java.util.ArrayList;

public class MediaPreviewActivity extends AlbumBaseActivity implements View.OnClickListener, IBack {
    /**
     * Null when the intent carries no MEDIA_LIST; in that case the adapter is never built.
     */
    private ArrayList<LocalMedia> mCurrentPhotoList;

    private PreviewPictureAdapter mPreviewPictureAdapter;

    private TextView currentTv;
    private TextView countTv;

    private ImageView backIv;

    private DropDownViewPager mViewPager;
    private RelativeLayout titleLayout;
    private View mRootView;


    /**
     * Stays at 0 when the intent has no position extra.
     */
    private int mCurrentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because statusBarHint is overridden below, the base class applies mode 1 when this
        // content is set.
        setContentView(R.layout.lib_album_media_priview_activity);

        titleLayout = findViewById(R.id.lib_ec_album_preview_title_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        if (UnStatusBarTintUtil.isEnable(this)) {
            // With status-bar tinting enabled, the title bar grows by the status bar height so
            // that its 49dp of content sits below the bar.
            params.height = ScreenUtils.dip2px(this, 49) + UnStatusBarTintUtil.getStatusBarHeight(this);
        } else {
            params.height = ScreenUtils.dip2px(this, 49);
        }
        getData();
        initViews();
        initAdapter();
        registerListener();
    }


    private void getData() {
        Intent mIntent = getIntent();
        mCurrentPhotoList = mIntent.getParcelableArrayListExtra("MEDIA_LIST");
        mCurrentPosition = mIntent.getIntExtra("position", mCurrentPosition);
    }

    private void initViews() {
        mRootView = findViewById(R.id.lib_ec_album_preview_root);
        backIv = findViewById(R.id.lib_ec_album_preview_back);
        mViewPager = findViewById(R.id.lib_ec_album_preview_viewpager);
        currentTv = findViewById(R.id.currentPage);
        countTv = findViewById(R.id.pageCount);

    }

    private void initAdapter() {
        // Without a list, the counter, adapter and pager are left unset, and the listener
        // callbacks below fall back to null or false.
        if (mCurrentPhotoList == null) {
            return;
        }
        // The counter is 1-based, so position 2 in a list of five shows 3 and 5.
        currentTv.setText(String.valueOf(mCurrentPosition + 1));
        countTv.setText(String.valueOf(mCurrentPhotoList.size()));
        mPreviewPictureAdapter = new PreviewPictureAdapter(getSupportFragmentManager(), mCurrentPhotoList);
        mViewPager.setAdapter(mPreviewPictureAdapter);
        setCurrentPosition();

    }

    private void setCurrentPosition() {

        // The adapter learns the start index before the pager jumps there; false makes the jump
        // without a scroll animation.
        mPreviewPictureAdapter.setCurrentPosition(mCurrentPosition);
        mViewPager.setCurrentItem(mCurrentPosition, false);
    }


    private void registerListener() {
        backIv.setOnClickListener(this);
        mViewPager.setDropViewPagerListener(dropViewPagerListener);
    }

    /**
     * 滑动及下拉监听
     */
    private DropDownViewPager.DropViewPagerListener dropViewPagerListener = new DropDownViewPager.DropViewPagerListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int i) {
            // Pager indices are 0-based, so page i shows i + 1.
            currentTv.setText(String.valueOf(i + 1));
        }

        @Override
        public String getUniqueIdentifier() {
            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                return mPreviewPictureAdapter.getCurrentFragment().getUri();
            } else {
                return null;
            }
        }

        @Override
        public View getCurrentView() {
            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                return mPreviewPictureAdapter.getCurrentFragment().getView();
            } else {
                return null;
            }
        }

        @Override
        public boolean canDropDown() {
            // Drag-down is allowed only when a current fragment exists and reports that it can be
            // dragged.
            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                return mPreviewPictureAdapter.getCurrentFragment().canDropDown();
            } else {
                return false;
            }
        }

        @Override
        public Intent getIntent() {
            return MediaPreviewActivity.this.getIntent();
        }

        @Override
        public void onDropDownStart(boolean orignStart) {
            if (mRootView != null) {
                // For the drag, the background is cleared, the current video paused and the title
                // hidden. INVISIBLE keeps the title's space, so the layout does not shift.
                mRootView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                mPreviewPictureAdapter.getCurrentFragment().pauseVideo();
            }
            if (titleLayout != null && titleLayout.getVisibility() == View.VISIBLE) {
                titleLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDropDownRecovered(boolean orignStart) {
            if (mRootView != null) {
                mRootView.setBackgroundColor(Color.BLACK);
            }

            if (titleLayout != null && titleLayout.getVisibility() == View.INVISIBLE) {
                titleLayout.setVisibility(View.VISIBLE);
            }

            // Video restarts only when orignStart is true; otherwise it stays paused after
            // recovery.
            if (orignStart && mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                mPreviewPictureAdapter.getCurrentFragment().startVideoAfterInitAnimationEnd();
            }
        }

        @Override
        public void onDropDownRelease(String actionType, boolean orignStart) {
            MediaPreviewActivity.this.finish();
            // When orignStart is true, the default closing transition is replaced by none.
            if (orignStart) {
                overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lib_ec_album_preview_back) {
            // The back button passes action "1", while system back passes "4".
            onCooActivityBack("1");
        } else if (id == R.id.lib_ec_album_preview_title_bar || id == R.id.lib_ec_album_preview_bottom) {
            // 点击标题栏和底部栏不做处理
        }
    }

    @Override
    public void onBackPressed() {
        onCooActivityBack("4");
    }

    @Override
    public void onCooActivityBack(String action) {
        // The activity is not finished here; closing is left to the pager's animated finish, which
        // receives the action code.
        if (mViewPager != null) {
            mViewPager.finishWithAnimation(action);
        }
    }

    @Override
    public int statusBarHint() {
        /**
         * 0:状态栏字体为 白色  开发人员设置的颜色
         * 1:状态栏字体为 黑色  UI提供默认颜色
         * 由业务各自定义
         */
        return 1;
    }
}
