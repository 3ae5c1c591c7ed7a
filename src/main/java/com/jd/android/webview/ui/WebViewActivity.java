/*
 * Hosts a web page in an activity with a toolbar, placing an MFragment built from the launch
 * intent's extras into a container view. Callers start it through loadUrl, which puts the URL,
 * progress bar flag and title into the intent; onCreate reads them back before initView creates
 * the fragment. Menu items open, share, copy or reload the current URL, and the back key is
 * offered to the fragment first. While resumed, the activity registers itself with WebSdk through
 * a weak reference, and it clears that entry on pause.
 */
package com.jd.android.webview.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.jd.android.webview.R;
import com.jd.android.webview.WebSdk;
import com.jd.android.webview.utils.StatusBarUtil;
import com.jd.android.webview.web.IJsInterface;
import com.jd.android.webview.web.IUrlChecker;
import com.jd.android.webview.web.IWebUIBinder;

import java.lang.ref.WeakReference;
import java.util.List;

public class WebViewActivity extends AppCompatActivity implements IWebUIBinder {

	protected MFragment mFragment;
	protected Toolbar mTitleToolBar;
	protected TextView tvTitle;
	protected FrameLayout wvContainer;
	protected String mTitle;
	protected Bundle extras;

	/**
	 * Called from initView after tvTitle is found, because setTitle writes to it. The action bar's
	 * own title is hidden, so only that TextView shows the title.
	 */
	private void initToolBar() {
		setSupportActionBar(mTitleToolBar);
		ActionBar ab =
				getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowTitleEnabled(false);
		}
		mTitleToolBar.setBackgroundColor(
				ContextCompat.getColor(this, R.color.colorWebviewTitle));
		mTitleToolBar.setOverflowIcon(ContextCompat
				.getDrawable(this, R.drawable.icon_websdk_actionbar_more));
		setTitle(mTitle);
	}

	private void initView() {
		StatusBarUtil.setColor(this, ContextCompat
				.getColor(this, R.color.colorWebviewTitle), 0);
		mTitleToolBar = findViewById(R.id.title_tool_bar);
		tvTitle = findViewById(R.id.tv_webview_title);
		initToolBar();
		wvContainer = findViewById(R.id.webview_container);
		// The fragment receives the whole extras bundle, so extras must be read before this runs.
		mFragment = MFragment.makeInstance(extras);
		getSupportFragmentManager().beginTransaction().add(R.id.webview_container, mFragment).commit();
	}

	public static void loadUrl(Context context, String url, String titletext) {
		loadUrl(context, url, titletext, true);
	}

	/**
	 * A null title becomes a loading placeholder. The keys mUrl, mProgressBar and mTitle are the
	 * ones that onCreate and getUrl read back.
	 */
	public static void loadUrl(Context context,
							   String url,
							   String titletext,
							   boolean isShowCusProgressBar) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("mUrl", url);
		intent.putExtra("mProgressBar", isShowCusProgressBar);
		intent.putExtra("mTitle", titletext == null ? "加载中..." : titletext);
		context.startActivity(intent);
	}

	public MFragment getMFragment() {
		return mFragment;
	}

	/**
	 * Prefers the web view's current URL once the fragment exists. Before that it falls back to
	 * the mUrl extra, or to an empty string when there are no extras.
	 */
	public String getUrl() {
		if (mFragment != null) {
			return mFragment.getWebView().getUrl();
		}
		return extras != null ? extras.getString("mUrl") : "";
	}

	public void handleFinish() {
		supportFinishAfterTransition();
	}

	@Override
	public void onBindUI() {
		// Adds every JS interface and URL checker held by WebSdk to the fragment; nothing is added
		// while the fragment is null.
		List<IJsInterface> jsInterfaces = WebSdk.getJsInterfaces();
		if (jsInterfaces != null) {
			for (IJsInterface obj : jsInterfaces) {
				if (mFragment != null) {
					mFragment.addJavascriptInterface(obj);
				}
			}
		}
		List<IUrlChecker> urlCheckers = WebSdk.getUrlCheckers();
		if (urlCheckers != null) {
			for (IUrlChecker urlChecker : urlCheckers) {
				if (mFragment != null) {
					mFragment.addUrlChecker(urlChecker);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_x5);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		Intent intent = getIntent();
		// Without an intent there is no URL or title to show, so the activity closes before the
		// fragment is created.
		if (intent == null) {
			finish();
			return;
		}
		extras = intent.getExtras();
		mTitle = intent.getStringExtra("mTitle");
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_webview, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment may consume the back key, and then true stops further handling. Otherwise
		// the activity finishes and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean intercept = false;
			if (mFragment != null) {
				intercept = mFragment.isInterruptKeyEvent(keyCode, event);
			}
			if (intercept) {
				return true;
			} else {
				handleFinish();
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Opens the URL in another app only when it starts with http, which covers both http
			// and https.
			case android.R.id.text1:
				String url = getUrl();
				if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				break;
			case android.R.id.button1:
				url = getUrl();
				if (!TextUtils.isEmpty(url)) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.websdk_action_share));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
					sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.websdk_action_share)));
				}
				break;
			case android.R.id.button2:
				url = getUrl();
				if (!TextUtils.isEmpty(url)) {
					// Both branches copy the URL to the clipboard through the WebSdk app context;
					// the newer branch also uses the URL as the clip's label.
					if (Build.VERSION.SDK_INT < 11) {
						ClipboardManager myClipboard;
						myClipboard = (ClipboardManager) WebSdk.getApp()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						myClipboard.setText(url);
					} else {
						ClipboardManager clipboard = (ClipboardManager) WebSdk.getApp()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(url, url);
						clipboard.setPrimaryClip(clip);
					}
					Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
				}
				break;
			case android.R.id.button3:
				reload();
				break;
			case android.R.id.home:
				handleFinish();
				break;
			default:
				break;
		}
		// Every item, whether handled above or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mFragment != null) {
			mFragment.onPause();
		}
		// Clears the WebSdk entry that onResume sets.
		WebSdk.webViewActivityClear();
	}

	@Override
	public void onReceivedTitle(String title) {
		setTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mFragment != null) {
			mFragment.onResume();
			// Registered only when a fragment exists, and held weakly.
			WebSdk.setWebViewActivityRef(new WeakReference<>(this));
		}
		// A landscape request is kept; any other orientation is reset to portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void reload() {
		if (mFragment != null) {
			mFragment.reload();
		}
	}

	/**
	 * Overloads Activity.setTitle, so calls with a String land here and set the toolbar's TextView
	 * rather than the window title.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
}
