/*
 * An abstract FragmentActivity that hosts a ReactFragment to show one React Native bundle.
 * onCreate reads the launch Intent: the app name, the module and the props, plus the version,
 * download, preload and update flags. It resolves the bundle file from the stored plugin version.
 * It then either reattaches the ReactFragment the FragmentManager restored or adds a new one
 * carrying those arguments. The fragment calls back through the ReactCallback and
 * ReactPageListener methods: showReactView puts the root view into the layout, and the other
 * callbacks forward to empty hooks that subclasses override. Activity results and the back and
 * menu keys are passed on to the fragment.
 */
package com.weltetia.common.jdreactFramework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;
import com.facebook.react.ReactPackage;
import com.weltetia.common.jdreactFramework.DefaultReactHost;
import com.weltetia.common.jdreactFramework.download.PluginVersion;
import com.weltetia.common.jdreactFramework.download.PluginVersionLoader;
import com.weltetia.common.jdreactFramework.interfaces.ReactCallback;
import com.weltetia.common.jdreactFramework.interfaces.ReactPageListener;
import com.weltetia.common.jdreactFramework.file.BundleParser;
import com.weltetia.common.jdreactFramework.manager.BundleInfo;
import com.weltetia.common.jdreactFramework.log.ReactLog;
import com.weltetia.common.jdreactFramework.permission.PermissionHelper2;
import com.weltetia.res.R;

import java.io.File;
import java.util.List;

public abstract class ReactBaseActivity extends FragmentActivity implements View.OnClickListener, ReactFragment.ReactFragmentListener, ReactPageListener, ReactCallback {

    /**
     * Null until onCreate assigns it, which is why the key and result forwarding below checks for
     * null.
     */
    private ReactFragment reactFragment;
    /**
     * Taken from the Intent's "appname" extra in onCreate, so getBundlePath only gives a real path
     * once onCreate has set it.
     */
    private String bundleName;

    /**
     *  是否是调试模式。默认是 false
     */
    public boolean isDebugMode() {
        return false;
    }

    /**
     * Passed to the fragment as its common module; an empty string is the default.
     */
    public String getCommonModule() {
        return "";
    }

    /**
     * 是否加载通用包
     */
    public boolean isCommonBundleEnabled() {
        return true;
    }

    /**
     * 是否允许Android返回键触发RN内部响应 默认是true
     */
    public boolean allowBackPress(){
        return true;
    }
    /**
     * Forwards the ReactFragmentListener callback to onPageReady, so subclasses can react to a
     * loaded page without overriding the interface method.
     */
    @Override
    public void onViewReady() {
        onPageReady();
    }
    /**
     * RN视图加载完成后回调
     */
    public void onPageReady(){

    }

    /**
     * Builds the bundle file path from the plugin version's directory, e.g. path "/data/x" with
     * bundleName "shop" gives "/data/x/shop.jsbundle". Returns "" when there is no plugin version or
     * its path is empty.
     */
    public String getBundlePath() {
        String result = "";
        PluginVersion pluginVersion = PluginVersionLoader.getPluginVersion(getApplicationContext(), bundleName);
        if (null != pluginVersion && !TextUtils.isEmpty(pluginVersion.path)) {
            result = pluginVersion.path + File.separator + bundleName + ".jsbundle";
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactFragment != null) {
            reactFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBtnBack:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Parsing happens first because bundleName must be set before getBundlePath runs a few
        // lines below.
        BundleInfo bundleInfo = parseIntentParams();
        bundleName = bundleInfo.getName();
        String moduleName = bundleInfo.getUrl();
        Bundle initProps = bundleInfo.getExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jdreactnative_layout_main);
        final Intent passIntent = getIntent();
        String bundlePath = getBundlePath();
        // Each extra has a default: false for the booleans, null for the strings, and 4 for "type"
        // below.
        boolean downloadFailed = passIntent.getBooleanExtra("download_failed", false);
        boolean force = passIntent.getBooleanExtra("force", false);
        String version = passIntent.getStringExtra("version");
        String commitId = passIntent.getStringExtra("commitId");
        String common = passIntent.getStringExtra("common");
        Boolean preload = passIntent.getBooleanExtra("preload", false);
        // A missing or empty "common" extra becomes "common", so the fragment always gets a
        // non-empty common bundle name.
        if (TextUtils.isEmpty(common)) {
            common = "common";
        }
        int type = passIntent.getIntExtra("type", 4);
        boolean forceCheckUpdate = passIntent.getBooleanExtra("forceCheckUpdate", false);
        boolean forceLoadAfterUpdateCheck = passIntent.getBooleanExtra("forceLoadAfterUpdateCheck", false);
        String backupUrl = passIntent.getStringExtra("backup_url");

        // After recreation the FragmentManager restores the fragment into R.id.main. Reusing it
        // stops a second fragment being stacked on top, and its saved arguments stay, so only the
        // callback is pointed at this new activity instance.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.main);
        if (existing instanceof ReactFragment) {
            reactFragment = (ReactFragment) existing;
            reactFragment.setReactCallback((ReactCallback)this);
            return;
        }
        // The arguments are positional and must match the order of newInstance's parameters.
        reactFragment = ReactFragment.newInstance(bundleName, moduleName, initProps, isDebugMode(), version, commitId, downloadFailed, force, bundlePath, common, false, getCommonModule(), isCommonBundleEnabled(), type, preload);
        reactFragment.putBooleanArgument("forceCheckUpdate", forceCheckUpdate);
        reactFragment.putBooleanArgument("forceLoadAfterUpdateCheck", forceLoadAfterUpdateCheck);
        reactFragment.putStringArgument("backup_url", backupUrl);
        reactFragment.setReactCallback((ReactCallback)this);
        // The commit is asynchronous, so the fragment is not attached yet when onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.main, reactFragment).commit();
    }

    protected BundleInfo parseIntentParams(){
        Intent intent = getIntent();
        // With no Intent, every field of the BundleInfo is null.
        if(intent == null)
            return new BundleInfo(null, null, null);
        String bundleName = intent.getStringExtra("appname");
        String moduleUrl = intent.getStringExtra("modulename");
        Bundle initProps = null;
        // "param" may arrive as a Bundle, used as it is, or as a String, turned into a Bundle by
        // BundleParser; any other type leaves the props null.
        Object o = intent.getExtras() != null ? intent.getExtras().get("param") : null;
        if (o instanceof Bundle) {
            initProps = (Bundle) o;
        } else if (o instanceof String) {
            initProps = BundleParser.parse((String) o);
        }
        return new BundleInfo(bundleName, moduleUrl, initProps);
    }

    /**
     * Subclass hook: returning true consumes the back key before the fragment sees it.
     */
    public boolean isKeyBackHandled(){return false;}
    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a fragment exists, the back key goes to handleBackPress and super is not called, so
        // the activity's own back handling in onKeyDown is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && reactFragment != null) {
            if (isKeyBackHandled()){
                return true;
            }
            reactFragment.handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is handled on key-up, and the fragment's result decides whether it counts
        // as consumed; with no fragment it falls through to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (reactFragment != null) {
                return reactFragment.handleMenuKey();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The framework result comes first, then PermissionHelper2 gets the same codes and grants.
        PermissionHelper2.handlePermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jdreactnative_layout_common;
    }

    /**
     * Subclasses should override createDefaultReactHost, not this method, to supply a different
     * host.
     */
    @Override
    public ReactPackage getReactHost() {
        return createDefaultReactHost();
    }
    /**
     * 业务侧可以根据特殊需求延展这个ReactHost
     * */
    public ReactPackage createDefaultReactHost(){
        return new DefaultReactHost();
    }

    @Override
    public List<ReactPackage> getReactPackages() {
        // Returns no extra packages by default.
        return null;
    }

    /**
     * @param visible 是否可见
     */
    public void onTopBarVisibilityChanged(boolean visible) {

    }

    /**
     * 创建子fragment
     */
    public Fragment buildChildFragment(String scene) {
        return null;
    }

    /**
     * 处理原生事件，默认不处理
     */
    public boolean shouldInterceptAction(String eventname) {
        return false;
    }

    /**
     * 不识别的协议页面跳转
     */
    public boolean shouldHandleLink(String url) {
        return false;
    }

    @Override
    public void showReactView(ReactRootView reactNativeView, String title, boolean hideTopBar, String businessId, String jsUrl) {
        // The businessId is passed on as configureView's moduleName.
        configureView(reactNativeView, title, hideTopBar, businessId, jsUrl);
    }

    protected void configureView(ReactRootView reactNativeView, String title, boolean hideTopBar, String moduleName, String jsUrl) {
        ImageView llBtnBack = findViewById(R.id.llBtnBack);
        LinearLayout rootview = findViewById(R.id.reactRootViewHolder);
        RelativeLayout rlParent = findViewById(R.id.parent);
        TextView textView = findViewById(R.id.reactTitle);
        RelativeLayout topBar = findViewById(R.id.rlTop);
        // A page without a module name or JS URL cannot be shown: the code logs it with the module
        // name and closes the activity before touching any view.
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(jsUrl)) {
            ReactLog.logMessage(9, moduleName);
            finish();
            return;
        }
        // An empty title keeps whatever text the layout already has.
        if(!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }

        // The top bar and the back button are optional in the layout and null-checked, but
        // reactRootViewHolder is used unchecked, so the layout set in onCreate must contain it.
        if (topBar != null){
            if (hideTopBar){
                topBar.setVisibility(View.GONE);
            } else {
                topBar.setVisibility(View.VISIBLE);
            }
        }
        if (llBtnBack != null){
            llBtnBack.setVisibility(View.VISIBLE);
            // A tap on it reaches onClick, whose llBtnBack case finishes the activity.
            llBtnBack.setOnClickListener(this);
        }
        // The React root view fills the holder in both directions.
        rootview.addView(reactNativeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    @Override
    public void handleLink(String url) {
        // The boolean from shouldHandleLink is not used here, so overrides act only by side
        // effect.
        shouldHandleLink(url);
    }
    @Override
    public void handleNativeAction(String eventName) {
        // As with links, the result of shouldInterceptAction is not used.
        shouldInterceptAction(eventName);
    }
    @Override
    public void setTopBarVisible(boolean visible) {
        onTopBarVisibilityChanged(visible);
    }
    @Override
    public boolean interceptBack() {
        // With the default allowBackPress, this returns true.
        return allowBackPress();
    }
    @Override
    public Fragment createChildFragment(String scene) {
        return buildChildFragment(scene);
    }
    @Override
    public void exitPage() {
        // Leaving the page goes through onBackPressed rather than finish, so any override of
        // onBackPressed still runs.
        onBackPressed();
    }
    /**
     * Empty by default; subclasses override it to react to load or runtime errors.
     */
    @Override
    public void onReactError(int errorType, String message, String module, ReactRootView reactNativeView) {

    }
}
