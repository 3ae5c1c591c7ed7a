/*
 * Builds the home screen. It sets up a title bar with a settings button and a header that opens a
 * bundled web page. It also fills three grids from UIConfig: frameworks, the first six systems,
 * and modules. Other taps open the full systems list and a process page. All setup runs once, from
 * onCreateView through initViews, which needs rootView to be inflated first.
 */
package com.weltetia.mpaas.demo.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.common.ui.WebActivity;
import com.weltetia.mpaas.demo.config.UIConfig;
import com.weltetia.common.ScreenUtils;

public class HomeFragment extends Fragment {

    private static final String TAG = "a";

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before initViews runs, because every lookup there goes through rootView.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // Hides the back button of the shared action bar layout; the other activities in this
        // package use the same bar with back enabled.
        rootView.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
        TextView titleView = rootView.findViewById(R.id.actionbar_title);
        titleView.setText(R.string.home_navi_home_page);

        ImageView btn = rootView.findViewById(R.id.actionbar_btn);
        btn.setImageResource(R.drawable.ic_setting);
        btn.setVisibility(View.VISIBLE);
        int padding = ScreenUtils.dip2px(getActivity(), 8.0F);
        btn.setPadding(padding, padding, padding, padding);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });

        rootView.findViewById(R.id.head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // Passes the address under the "url" key; the file: URL names a page packaged in
                // the app's assets directory.
                intent.putExtra("url", "file:///android_asset/emop/index.html");
                getActivity().startActivity(intent);
            }
        });

        RecyclerView frameworkRecycler = rootView.findViewById(R.id.framework_recycler);
        // Span counts differ per section: 4 columns for frameworks, 3 for systems and 5 for
        // modules.
        frameworkRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        frameworkRecycler.setAdapter(new ModuleAdapter(UIConfig.getFrameworks()));

        RecyclerView sysRecycler = rootView.findViewById(R.id.system_recycler);
        sysRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        // subList needs at least six systems or it throws IndexOutOfBoundsException, and it
        // returns a view backed by the UIConfig list rather than a copy.
        sysRecycler.setAdapter(new SystemAdapter(UIConfig.getSystems().subList(0, 6)));

        RecyclerView modRecycler = rootView.findViewById(R.id.moudle_recycler);
        modRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        modRecycler.setAdapter(new ModuleAdapter(UIConfig.getModules()));

        // The footer leads to SystemsActivity, which lists every system grouped by category.
        View footerView = rootView.findViewById(R.id.system_more);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SystemsActivity.class));
            }
        });

        View bottomView = rootView.findViewById(R.id.bottom);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ProcessActivity.class));
            }
        });
    }
}
