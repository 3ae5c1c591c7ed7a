/*
 * Builds the profile tab. After inflating the layout, bindViews looks up the views, fills in a
 * fixed avatar, account name and version text, shows the combined cache size and wires the
 * clear-cache, work-sheet and privacy rows. Both the cache size and clearing go through CacheUtils
 * on the internal and external caches, and the size label is recomputed after each clear attempt.
 */
package com.weltetia.mpaas.demo.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.common.ui.WebActivity;
import com.weltetia.mpaas.demo.startup.CacheUtils;
import com.weltetia.mpaas.demo.switches.PrivacyHelper;

/**
 * 个人主页
 */
public class UserFragment extends Fragment {

    private View rootView;

    private View layoutUser;

    private ImageView avatarView;

    private TextView usernameView;

    private View workSheetLayout;

    private View privacyLayout;

    private View clearCacheLayout;

    private TextView cacheSizeView;

    private TextView versionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; bindViews needs rootView set before it runs.
        rootView = inflater.inflate(R.layout.fragment_user, container, false);

        bindViews();
        return rootView;
    }

    /**
     * findViewById, setOnClickListener
     */
    private void bindViews() {
        layoutUser = rootView.findViewById(R.id.layout_user);
        avatarView = rootView.findViewById(R.id.iv_user_header);
        usernameView = rootView.findViewById(R.id.tv_username);

        workSheetLayout = rootView.findViewById(R.id.layout_work_sheet);
        privacyLayout = rootView.findViewById(R.id.layout_privacy);

        clearCacheLayout = rootView.findViewById(R.id.layout_clear_cache);
        cacheSizeView = rootView.findViewById(R.id.tv_cache_size);

        versionView = rootView.findViewById(R.id.tv_demo_app_version);


        loadAvatar(R.drawable.ic_user_header_login);
        usernameView.setText("demo体验账户1");

        cacheSizeView.setText(getCacheSizeText());
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is refreshed even after a failed clear, because the internal cache may
                // have been cleared before the external clear failed.
                if (!clearCache()) {
                    Toast.makeText(getActivity(), "清除缓存失败", Toast.LENGTH_SHORT).show();
                }
                cacheSizeView.setText(getCacheSizeText());
            }
        });

        versionView.setText("EMOP demoApp Android Version 1.0.0 build 10");

        workSheetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                // Opens the web screen with its action bar hidden, loading the contact page passed
                // as the url extra.
                intent.putExtra("showActionBar", false);
                intent.putExtra("url", "https://demo-portal.example/contact/");
                startActivity(intent);
            }
        });

        privacyLayout.setOnClickListener(view -> {
            onPrivacyClicked(view);
        });
    }

    private void onPrivacyClicked(View view) {
        PrivacyHelper.openPrivacyPolicy(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 本地缓存大小
     *
     * @return
     */
    private String getCacheSizeText() {
        float sum = CacheUtils.getCacheSize(getActivity()) + CacheUtils.getExternalCacheSize(getActivity());
        // Converts bytes to megabytes with one decimal: 3,670,016 bytes gives 3.5M. The format
        // uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1fM", sum / 1024f / 1024f);
    }

    /**
     * 清除本地缓存
     */
    private boolean clearCache() {
        // The && short-circuits, so the external cache is left untouched when clearing the
        // internal one fails.
        return CacheUtils.clearCache(getActivity()) && CacheUtils.clearExternalCache(getActivity());
    }

    /**
     * 加载用户头像
     *
     * @param imageId 头像图片Id
     */
    private void loadAvatar(int imageId) {
        // Boxing the id selects Glide's resource-id load, and the circle-crop option makes the
        // avatar round; the request is tied to the host activity's lifecycle.
        Glide.with(getActivity()).load(Integer.valueOf(imageId)).apply(RequestOptions.circleCropTransform()).into(avatarView);
    }
}
