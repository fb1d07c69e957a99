/*
 * Shows an app-detail web page whose address comes from the intent's "url" extra. The WebView
 * client posts messages 0 and 1 to handler, which show and hide the progress bar. The page's
 * JavaScript reaches a MyAppJSHandler named "appCenter", which can post message 2 so that the
 * added app's id is recorded in AppContext. openApp opens links in WebSearch.
 */
package cn.ixritia.mmi.desk.page.ui.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.web.WebViewHelper;
import cn.ixritia.mmi.desk.page.web.YiChaWebChromeClient;
import cn.ixritia.mmi.desk.page.web.YiChaWebViewClient;
import cn.ixritia.mmi.desk.page.web.jshandler.MyAppJSHandler;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;

/**
 * 应用详情页，地址由intent的"url"传入
 */
public class BrowserForAppDetial extends BaseActivity {

	private WebView mWebView;
	private ProgressBar pro;
	private String url;

	/**
	 * Created while the activity is being constructed on the main thread, so messages from the
	 * WebView client and from the JavaScript bridge are handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pro.setVisibility(ProgressBar.VISIBLE);
				break;
			case 1:
				pro.setVisibility(ProgressBar.GONE);
				break;
			case 2:
				// 记下添加的应用，回到首页时通知应用中心和我的应用
				AppContext.getInstance().appChangeId = msg.getData().getLong("id");
				AppContext.getInstance().isAppChanged = true;
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_center);
		// Read once here and used again by every later loadUrl call.
		url = getIntent().getStringExtra("url");
		mWebView = (WebView) findViewById(R.id.app_center);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		pro = (ProgressBar) findViewById(R.id.app_center_progress);

		// Set before the clients are attached and before the first load, so the first page is also
		// fetched without cache.
		WebViewHelper.webSetNoCache(mWebView);
		mWebView.setWebChromeClient(new YiChaWebChromeClient(this));
		mWebView.setWebViewClient(new YiChaWebViewClient(this, handler));
		// The third argument is 1 here and 2 in DownloadSite. Here, message 2 from this handler
		// records the app.
		mWebView.addJavascriptInterface(new MyAppJSHandler(mWebView, this, 1, handler), "appCenter");
		loadUrl();
	}

	public void loadUrl() {
		mWebView.loadUrl(url);
	}

	@Override
	public void openApp(String tempUrl, String umAtClick, String umAddClick) {
		startActivity(new Intent(this, WebSearch.class).putExtra("url", tempUrl));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy; nothing uses mWebView after this point.
		mWebView.destroy();
	}
}
