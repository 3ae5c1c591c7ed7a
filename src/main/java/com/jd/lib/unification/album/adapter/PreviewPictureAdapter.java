/*
 * Pages through the preview media, one PreviewPictureFragment per item. It tracks which fragment
 * is primary so the previous page's video is paused, and it auto-starts playback once, on the page
 * set with setCurrentPosition.
 */
package com.jd.lib.unification.album.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.frag.PreviewPictureFragment;

import java.util.ArrayList;

public class PreviewPictureAdapter extends FragmentStatePagerAdapter {

    private ArrayList<LocalMedia> mPreviewPictureList;

    private PreviewPictureFragment oldFragment;

    private PreviewPictureFragment currentFragment;

    /**
     * The last position handled in setPrimaryItem. ViewPager calls setPrimaryItem repeatedly for
     * the same page, and this field filters those repeats out.
     */
    private int oldpos = -1;

    private int currentPosition = 0;

    /**
     * Cleared after the first adapterStart, so returning to the start page later does not
     * auto-play again.
     */
    private boolean isAutoPlay = true;

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public PreviewPictureAdapter(FragmentManager fm, ArrayList<LocalMedia> list) {
        super(fm);
        mPreviewPictureList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return PreviewPictureFragment.newInstance(mPreviewPictureList != null ? mPreviewPictureList.get(position) : null);
    }

    @Override
    public int getCount() {
        return mPreviewPictureList == null ? 0 : mPreviewPictureList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return super.isViewFromObject(view, o);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if(!(object instanceof PreviewPictureFragment)) {
            return;
        }
        currentFragment = (PreviewPictureFragment) object;
        // Pausing the previous fragment before switching keeps two videos from playing at once.
        if (oldFragment != null && oldFragment != currentFragment) {
            oldFragment.pauseVideo();
        }
        if (currentFragment != null && oldpos != position) {
            //防止重复回调
            if (currentPosition == position && isAutoPlay) {
                //恢复视频播放
                currentFragment.adapterStart();
                isAutoPlay = false;
            }
            oldpos = position;
            oldFragment = currentFragment;
        }
        super.setPrimaryItem(container, position, object);
    }

    public PreviewPictureFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page fragment, rather
        // than reusing them.
        return POSITION_NONE;
    }
}
