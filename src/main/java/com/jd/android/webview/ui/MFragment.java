/*
 * Hosts a web view in a fragment: it configures the view, loads the initial URL from its
 * arguments, and passes page events to the host activity and a list of URL checkers. onCreate
 * reads the arguments and casts the host activity to IWebUIBinder. onCreateView then inflates the
 * layout, sets up settings and clients, and loads mUrl if one was given. The chrome and web view
 * clients call back into the page-view methods here, which ask urlCheckers whether to stop a page
 * start or take over a URL, and which drive the progress bar. WebSdk holds a weak reference to
 * this fragment between onResume and onPause, and onDestroy detaches and destroys the web view.
 */
package com.jd.android.webview.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jd.android.webview.R;
import com.jd.android.webview.WebSdk;
import com.jd.android.webview.provider.IWebViewProvider;
import com.jd.android.webview.provider.ProviderManager;
import com.jd.android.webview.utils.NetUtils;
import com.jd.android.webview.web.DefaultUrlChecker;
import com.jd.android.webview.web.IJsInterface;
import com.jd.android.webview.web.IUrlChecker;
import com.jd.android.webview.web.IWebUIBinder;
import com.jd.android.webview.web.IX5WebPageView;
import com.jd.sentry.performance.network.instrumentation.x5webview.ShooterX5WebviewInstrumentation;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MFragment extends Fragment implements IX5WebPageView {

  protected WebView webView;
  protected IWebUIBinder uiBinder;
  protected WebProgress mProgressBar;

  protected Activity hostActivity;

  protected FrameLayout videoFullView;
  protected VideoChromeClient mWebChromeClient;
  /**
   * Created on the first addUrlChecker call as a copy-on-write list, so checkers can be added or
   * removed while onPageStart or onShouldOverrideUrlLoading iterates it; stays null until then.
   */
  protected List<IUrlChecker> urlCheckers;
  /**
   * Read from the "mProgressBar" argument and defaults to true; when false, startProgress ignores
   * updates and each load simply fills the bar to 100.
   */
  protected boolean showProgressBar;

  protected Bundle extras;

  /**
   * URL to load, passed to {@link #makeInstance(Bundle)} under the key "mUrl".
   */

  protected String mUrl;
  /**
   * The user agent the web view reported before initUserAgent replaced it, captured in
   * initWebView.
   */
  private String orgUserAgent;
  private IWebViewProvider provider;

  private void initProgressBar() {
    if (showProgressBar) {
      mProgressBar.show();
    } else {
      mProgressBar.setWebProgress(100);
    }
  }

  /**
   * Sets the agent to the provider's string followed by the original agent, or to the original
   * agent alone when no provider is registered; the provider lookup result is cached in the field.
   */
  private void initUserAgent() {
    StringBuilder sb = new StringBuilder();
    if (provider == null) {
      provider = ProviderManager.instanceOf(IWebViewProvider.class);
    }
    if (provider != null) {
      sb.append(provider.getUserAgent());
    }
    sb.append(getOrgUserAgent());
    webView.getSettings().setUserAgentString(sb.toString());
  }

  private void initWebView() {
    WebSettings webSettings = webView.getSettings();
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSaveFormData(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    // 设置是否支持缩放
    webSettings.setAppCacheEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    // 设置是否加载缓存、以及如何加载
    webSettings.setUseWideViewPort(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBlockNetworkImage(false);
    webSettings.setDomStorageEnabled(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSettings.setSupportMultipleWindows(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // 2: compatibility mode for mixed content
      webSettings.setMixedContentMode(2);
    }
    webSettings.setTextZoom(100);

    // Captured before initUserAgent overwrites the setting, so getOrgUserAgent returns the
    // unmodified agent and the provider prefix is added only once.
    orgUserAgent = webSettings.getUserAgentString();
    initUserAgent();

    mWebChromeClient = new VideoChromeClient(this);
    webView.setWebChromeClient(mWebChromeClient);
    // The page client is installed through the instrumentation helper rather than set directly on
    // the web view; onDestroy clears it the same way.
    ShooterX5WebviewInstrumentation.setWebViewClient(webView, new PageWebViewClient(this));
  }

  /**
   * The bundle should hold "mUrl" and may hold "mProgressBar"; onCreate reads both and
   * dereferences the bundle, so it must not be null.
   */
  public static MFragment makeInstance(Bundle extras) {
    MFragment f = new MFragment();
    f.setArguments(extras);
    return f;
  }

  /**
   * Registered under jsInterface.getName(); calls made before onCreateView are dropped because
   * webView is still null.
   */
  public void addJavascriptInterface(IJsInterface jsInterface) {
    if (webView != null) {
      webView.addJavascriptInterface(jsInterface, jsInterface.getName());
    }
  }

  /**
   * Null and already-present (equal) checkers are ignored; checkers run in insertion order, so
   * ones added before the view exists precede the DefaultUrlChecker that onCreateView appends.
   */
  public void addUrlChecker(IUrlChecker urlChecker) {
    if (urlChecker == null) {
      return;
    }
    if (urlCheckers == null) {
      urlCheckers = new CopyOnWriteArrayList<>();
    }
    if (!urlCheckers.contains(urlChecker)) {
      urlCheckers.add(urlChecker);
    }
  }

  @Override
  public void fullViewAddView(View view) {
    // Full-screen video is laid over the whole window by adding a new container to the decor view,
    // which is cast to FrameLayout; each call replaces the videoFullView reference.
    final FrameLayout decor = (FrameLayout) hostActivity.getWindow().getDecorView();
    videoFullView = new VideoFullFrameLayout(getContext());
    videoFullView.addView(view);
    decor.addView(videoFullView);
  }

  public String getOrgUserAgent() {
    return orgUserAgent;
  }

  @Override
  public FrameLayout getVideoFullView() {
    return videoFullView;
  }

  @Override
  public View getVideoLoadingProgressView() {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    return inflater.inflate(R.layout.video_loading_progress, null);
  }

  /**
   * Fragment对应WebView
   */
  public WebView getWebView() {
    return webView;
  }

  /**
   * Closes the custom view through the chrome client; the orientation request that follows does
   * nothing in this class.
   */
  public void hideCustomView() {
    mWebChromeClient.onHideCustomView();
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  public void hideVideoFullView() {
    videoFullView.setVisibility(View.GONE);
  }

  @Override
  public void hideWebView() {
    webView.setVisibility(View.INVISIBLE);
  }

  /**
   * 当Fragment内的WebView想要处理KeyDown事件时，将KeyCode交付与该方法
   */
  public boolean isInterruptKeyEvent(int keyCode, KeyEvent event) {
    // Back first closes a full-screen custom view, then steps back in web history; returning false
    // leaves the key to the caller.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mWebChromeClient.customView != null) {
        hideCustomView();
        return true;
      } else if (webView.canGoBack()) {
        webView.goBack();
        return true;
      }
    }
    return false;
  }

  /**
   * 加载data数据
   */
  public void loadData(String html) {
    loadData(html, "text/html", "UTF-8");
  }

  public void loadData(String data, String mimeType, String encoding) {
    if (webView != null) {
      webView.loadData(data, mimeType, encoding);
      initProgressBar();
    }
  }

  /**
   * Delegates with a null history URL, which in turn uses a null base URL and UTF-8.
   */
  public void loadDataWithBaseURL(String html, String mimeType) {
    loadDataWithBaseURL(html, mimeType, null);
  }

  public void loadDataWithBaseURL(String html, String mimeType, String historyUrl) {
    loadDataWithBaseURL(null, html, mimeType, "UTF-8", historyUrl);
  }

  public void loadDataWithBaseURL(
      String baseUrl, String data, String mimeType, String encoding,
      String historyUrl) {
    if (webView != null) {
      webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
      initProgressBar();
    }
  }

  public void loadJs(final String js) {
    if (webView == null) {
      return;
    }
    // evaluateJavascript exists from API 19; older versions run the script through loadUrl, so js
    // should then carry a "javascript:" scheme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(js, null);
    } else {
      webView.loadUrl(js);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hostActivity = getActivity();
    // Throws ClassCastException unless the host activity implements IWebUIBinder.
    uiBinder = (IWebUIBinder) hostActivity;
    extras = getArguments();
    mUrl = extras.getString("mUrl");
    showProgressBar = extras.getBoolean("mProgressBar", true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    View v = layoutInflater.inflate(R.layout.fragment_webview_x5, container, false);
    mProgressBar = v.findViewById(R.id.webview_progress);
    int startColor = ContextCompat.getColor(getContext(), R.color.colorWebviewPB);
    int endColor = ContextCompat.getColor(getContext(), R.color.colorWebviewPB);
    LinearGradient gradient = new LinearGradient(0, 0, mProgressBar.width, mProgressBar.height,
        startColor, endColor, Shader.TileMode.CLAMP);
    mProgressBar.paint.setShader(gradient);
    webView = v.findViewById(R.id.webview_detail);
    // The host binds its UI before settings are applied and before the first load starts.
    uiBinder.onBindUI();
    // Settings, user agent and clients are set before loadUrl so they apply to the first page.
    initWebView();
    if (!TextUtils.isEmpty(mUrl)) {
      webView.loadUrl(mUrl);
      initProgressBar();
    }
    // Appended after any checkers registered earlier through addUrlChecker, so those are asked
    // first.
    addUrlChecker(new DefaultUrlChecker());
    return v;
  }

  @Override
  public void onDestroy() {
    if (videoFullView != null) {
      videoFullView.removeAllViews();
    }
    if (webView != null) {
      // The view is detached, given a blank page and stripped of both clients before destroy, so
      // no callbacks reach this fragment afterwards; webView is then nulled, which the guarded
      // methods check.
      ViewGroup parent = (ViewGroup) webView.getParent();
      if (parent != null) {
        parent.removeView(webView);
      }
      webView.removeAllViews();
      webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      webView.stopLoading();
      webView.setWebChromeClient(null);
      ShooterX5WebviewInstrumentation.setWebViewClient(webView, null);
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    // Offline, a finished page forces the bar to 100 so it does not stay partly filled; online,
    // the bar is left to startProgress.
    if (!NetUtils.isNetworkAvailable()) {
      mProgressBar.setWebProgress(100);
    }
  }

  @Override
  public void onPageStart(WebView webView, String url, Bitmap favicon) {
    // The first checker returning true stops loading on this fragment's own webView field and
    // skips the rest; null entries are skipped.
    if (urlCheckers != null) {
      for (IUrlChecker urlChecker : urlCheckers) {
        if (urlChecker == null) {
          continue;
        }
        if (urlChecker.shouldInterruptPageStart(webView, url, favicon)) {
          this.webView.stopLoading();
          return;
        }
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    webView.onPause();
    // Clears the reference set in onResume, so WebSdk points at this fragment only while it is
    // resumed.
    WebSdk.mFragmentRefClear();
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    if (uiBinder != null) {
      uiBinder.onReceivedTitle(title);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    webView.onResume();
    webView.resumeTimers();
    WebSdk.setMFragmentRef(new WeakReference<>(this));
  }

  @Override
  public boolean onShouldOverrideUrlLoading(WebView webView, String url) {
    // True from the first checker that claims the URL tells the web view not to load it; false
    // lets loading proceed.
    if (urlCheckers != null) {
      for (IUrlChecker urlChecker : urlCheckers) {
        if (urlChecker == null) {
          continue;
        }
        if (urlChecker.shouldInterruptUrlOverride(webView, url)) {
          return true;
        }
      }
    }
    return false;
  }

  public void reload() {
    if (webView != null) {
      webView.reload();
    }
  }

  public void removeJavascriptInterface(IJsInterface jsInterface) {
    if (webView != null) {
      webView.removeJavascriptInterface(jsInterface.getName());
    }
  }

  public void removeUrlChecker(IUrlChecker urlChecker) {
    if (urlCheckers != null) {
      urlCheckers.remove(urlChecker);
    }
  }

  @Override
  public void setRequestedOrientation(int screenPortrait) {
    // no-op: orientation is not changed here
  }

  @Override
  public void showVideoFullView() {
    videoFullView.setVisibility(View.VISIBLE);
  }

  @Override
  public void showWebView() {
    webView.setVisibility(View.VISIBLE);
  }

  @Override
  public void startProgress(int newProgress) {
    // Updates are dropped when the bar was disabled, since initProgressBar already set it to 100.
    if (showProgressBar) {
      mProgressBar.setWebProgress(newProgress);
    }
  }

}
