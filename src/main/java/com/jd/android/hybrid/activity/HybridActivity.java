package com.jd.android.hybrid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.android.hybrid.R;
import com.jd.android.hybrid.jsinterface.ContactsJsInterface;
import com.jd.android.hybrid.jsinterface.AppUniteJsInterface;
import com.jd.android.hybrid.jsinterface.NaviJsInterface;
import com.jd.android.hybrid.jsinterface.SoundJsInterface;
import com.jd.android.hybrid.jsinterface.UploadImgJsInterface;
import com.jd.android.hybrid.jsinterface.HybridJsInterface;
import com.jd.android.hybrid.jsinterface.WebPageJsInterface;
import com.jd.android.hybrid.menu.ActionListener;
import com.jd.android.hybrid.menu.ColorFallbackListener;
import com.jd.android.hybrid.menu.PopupMenu;
import com.jd.android.hybrid.menu.TitleBar;
import com.jd.android.hybrid.router.ClassRegistry;
import com.jd.android.hybrid.sharemenu.ShareData;
import com.jd.android.hybrid.sharemenu.ShareItemList;
import com.jd.android.hybrid.sharemenu.ShareMenuItem;
import com.jd.android.hybrid.urlcheck.HybridUrlChecker;
import com.jd.android.hybrid.manager.HybridManager;
import com.jd.android.webview.provider.IImageLoaderProvider;
import com.jd.android.webview.provider.ProviderManager;
import com.jd.android.webview.ui.MFragment;
import com.jd.android.webview.utils.Logger;
import com.jd.android.webview.utils.StatusBarUtil;
import com.jd.android.webview.web.IWebUIBinder;
import com.weltetia.common.utils.ShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HybridActivity extends AppCompatActivity
        implements ActionListener, IWebUIBinder {
    private static final String TAG = "HybridActivity";
    private static boolean routerInit = false;

    protected MFragment mFragment;
    protected String mTitle;
    protected Bundle extras;
    protected FrameLayout wvContainer;

    private TitleBar titleNavigationManager;
    public ShareItemList naviBtnStates = new ShareItemList();
    public ShareData jsBridgeEntity = new ShareData();
    /** Addresses of the files the user picked or shot for this page, the only ones it may read back. */
    public final Set<String> pickedFiles = Collections.synchronizedSet(new HashSet<String>());
    private List<ShareMenuItem> popupItemEntities;
    private ActivityResultDispatcher hybridActivityResult;

    //init布局显示
    private void initView() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            StatusBarUtil.setFitSystemUI(this, true);
            RelativeLayout bar = findViewById(R.id.app_bar);
            RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.
                    LayoutParams) bar.getLayoutParams();
            barLayoutParams.height += StatusBarUtil.getStatusBarHeight(this);
        }
        titleNavigationManager = new TitleBar(this);
        wvContainer = findViewById(R.id.web_view_placement);
        mFragment = MFragment.makeInstance(extras);
        getSupportFragmentManager().beginTransaction().add(
                R.id.web_view_placement, mFragment).commit();

        setNavigationClickListener(this);

    }

    public static void loadUrl(Context context, String url, String title) {
        loadUrl(context, url, title, true);
    }

    public static void loadUrl(Context context, String url, String title, boolean showProgressBar) {
        if (title == null) {
            title = "加载中...";
        }
        Intent intent = new Intent(context, HybridActivity.class);
        intent.putExtra("mUrl", url);
        intent.putExtra("mProgressBar", showProgressBar);
        intent.putExtra("mTitle", title);
        context.startActivity(intent);
    }

    public void configBtn(String configParam) {
        Logger.d(TAG, "configParam:" + configParam);
        ShareMenuItem itemEntity = ShareMenuItem.parse(configParam);
        if (itemEntity != null && "hidemore".equals(itemEntity.type)) {
            setButtonShareVisibility(View.GONE);
        }
        naviBtnStates.update(itemEntity);
        updateStates(naviBtnStates);
    }


    public MFragment getMFragment() {
        return mFragment;
    }

    public String getUrl() {
        if (null != mFragment) {
            return mFragment.getWebView().getUrl();
        } else if (null != extras) {
            return extras.getString("mUrl");
        }
        return "";
    }

    public void handleFinish() {
        supportFinishAfterTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hybridActivityResult == null) {
            hybridActivityResult = new ActivityResultDispatcher(this);
        }
        hybridActivityResult.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBindUI() {

        mFragment.addJavascriptInterface(new NaviJsInterface(this));
        mFragment.addJavascriptInterface(new HybridJsInterface(this));
        mFragment.addJavascriptInterface(new WebPageJsInterface(this));
        mFragment.addJavascriptInterface(new AppUniteJsInterface(this));
        mFragment.addJavascriptInterface(new UploadImgJsInterface(this));
        mFragment.addJavascriptInterface(new SoundJsInterface(this));
        mFragment.addJavascriptInterface(new ContactsJsInterface(this));
        mFragment.addUrlChecker(new HybridUrlChecker(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        extras = intent.getExtras();
        mTitle = intent.getStringExtra("mTitle");
        initView();
        ClassRegistry.addPackagePrefix("com.jd.android.hybrid.router");
        HybridManager.getInstance().hybridActivity = this;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragment != null && mFragment.isInterruptKeyEvent(keyCode, event)) {
                return true;
            }
            handleFinish();
        }
        return false;

    }

    @Override
    public void onMenuItemClick(int position, PopupMenu.MenuItem item) {
        Logger.d(TAG, "onMenuItemClick:" + item);
        if (item instanceof ShareMenuItem && TextUtils.equals(((ShareMenuItem) item).type, "custom")) {
            String jumpUrl = ((ShareMenuItem) item).jumpUrl;
            if (TextUtils.isEmpty(jumpUrl)) {
                return;
            }
            try {
                Uri uri = Uri.parse(jumpUrl);
                Logger.d(TAG, "Uri:" + uri);
                if (uri.getScheme().toLowerCase().contains("http")) {
                    loadUrl(this, uri.toString(), "");
                } else if (com.jd.android.hybrid.jump.JumpUtil.isOpenAppScheme(
                        uri.getScheme())) {
                    Intent it = new Intent();
                    it.setData(uri);
                    com.jd.android.hybrid.jump.JumpHandler.startJump(this, it);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        setTitleText(title);
    }

    @Override
    public void onShareClick(View view) {
        ShareUtil.shareActivityAction = getPackageName() + ".ACTION_SHARE_UTIL_ACTIVITY";
        Object objTag = view.getTag();
        if (objTag != null && !TextUtils.isEmpty(objTag.toString()) && !TextUtils.isEmpty(jsBridgeEntity.url)) {
            mFragment.loadJs("javascript:" + jsBridgeEntity.url + "('');");
        } else {
            com.weltetia.common.entity.ShareInfo shareInfo = jsBridgeEntity.params;
            if (shareInfo != null) {
                if (shareInfo.hasCustomCallback()) {
                    ShareUtil.share(this, shareInfo, shareInfo.getShareCallback(), shareInfo.getListener());
                    return;
                }
                ShareUtil.share(this, shareInfo, jsBridgeEntity.shareCallback, jsBridgeEntity.listener);
            }
        }
    }

    public void reload() {
        if (mFragment != null) {
            mFragment.reload();
        }
    }

    public void resetBtn() {
        ShareMenuItem clearItem = new ShareMenuItem("clear_js");
        naviBtnStates.update(clearItem);
        updateStates(naviBtnStates);
    }

    public void setAppBarBackground(int colorInt) {
        titleNavigationManager.appBar.setBackgroundColor(colorInt);
    }

    public void setAppBarBackground(Drawable drawable) {
        titleNavigationManager.appBar.setBackgroundDrawable(drawable);
    }

    public void setAppBarBackground(String url, String callback) {
        if (titleNavigationManager.imageLoader == null) {
            titleNavigationManager.imageLoader = ProviderManager.instanceOf(IImageLoaderProvider.class);
        }
        if (titleNavigationManager.imageLoader != null) {
            titleNavigationManager.imageLoader.displayImage(url, titleNavigationManager.appBar,
                    new ColorFallbackListener(titleNavigationManager, callback));
        }
    }

    public void setAppBarTheme(String theme) {
        int themeIndex;
        switch (theme) {
            case "1":
                themeIndex = 1;
                break;
            case "2":
                themeIndex = 0;
                break;
            default:
                themeIndex = -1;
                break;
        }
        // only theme "2" uses the light icons, any other value the dark ones
        if (themeIndex != 0) {
            titleNavigationManager.titleText.setTextColor(Color.BLACK);
            titleNavigationManager.backButton.setImageResource(R.drawable.back_dark);
            titleNavigationManager.closeButton.setImageResource(R.drawable.close_dark);
            titleNavigationManager.moreButton.setImageResource(R.drawable.more_dark);
            titleNavigationManager.shareButton.setImageResource(R.drawable.share_dark);
            StatusBarUtil.setFitSystemUI(this, true);
            return;
        }
        titleNavigationManager.titleText.setTextColor(Color.WHITE);
        titleNavigationManager.backButton.setImageResource(R.drawable.back_light);
        titleNavigationManager.closeButton.setImageResource(R.drawable.close_light);
        titleNavigationManager.moreButton.setImageResource(R.drawable.more_light);
        titleNavigationManager.shareButton.setImageResource(R.drawable.share_light);
        StatusBarUtil.setFitSystemUI(this, false);
    }

    public final void setButtonBackVisibility(int visibility) {
        titleNavigationManager.backButton.setVisibility(visibility);
    }

    public final void setButtonCloseVisibility(int visibility) {
        titleNavigationManager.closeButton.setVisibility(visibility);
    }

    public final void setButtonMoreVisibility(int visibility) {
        titleNavigationManager.moreButton.setVisibility(visibility);
    }

    public final void setButtonShareVisibility(int visibility) {
        setButtonShareVisibility(visibility, "");
    }

    public final void setButtonShareVisibility(int visibility, String jsCallback) {
        titleNavigationManager.setShareButton(visibility, jsCallback);
    }

    public void setNavigationClickListener(ActionListener listener) {
        titleNavigationManager.listener = listener;
    }

    public void setNavigationMenu(List<? extends PopupMenu.MenuItem> list) {
        titleNavigationManager.menuItems = list;
    }

    public void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            // long titles are cut to 10 characters
            String shownTitle = title.length() > 10 ? title.substring(0, 10) + "..." : title;
            titleNavigationManager.titleText.setText(shownTitle);
            return;
        }
        titleNavigationManager.titleText.setText(R.string.app_name);
    }

    public void updateStates(ShareItemList shareItemList) {
        if (shareItemList.items.size() > 0) {
            popupItemEntities = new ArrayList<>();
            popupItemEntities.addAll(shareItemList.items);
        }
        setButtonMoreVisibility(shareItemList.items.isEmpty() ? View.GONE : View.VISIBLE);
        setNavigationMenu(popupItemEntities);
    }
}
