/*
 * Hosts a web page inside a MainActivity tab that lists apps, and puts the installed app IDs and
 * the no-image setting into the request URL. One Handler is shared by the web view client and the
 * JavaScript bridge, and it turns message codes into progress-bar changes and a refresh broadcast.
 * The activity registers itself in AppContext. Other code can then call refreshAppCenter to
 * rebuild and reload the page, or refreshAppCenter_bg to push one changed app into it through a
 * JavaScript call.
 */
package cn.ixritia.mmi.desk.page.ui.appcenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.web.WebViewHelper;
import cn.ixritia.mmi.desk.page.web.YiChaWebChromeClient;
import cn.ixritia.mmi.desk.page.web.YiChaWebViewClient;
import cn.ixritia.mmi.desk.page.web.jshandler.MyAppJSHandler;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;
import cn.ixritia.mmi.desk.util.InstallAppUtil;

import com.mobclick.android.MobclickAgent;

import java.util.Arrays;

public class AppCenter extends BaseActivity {

	private static final String DEBUG_TAG = "AppCenter";
	private WebView mWebView;
	public ProgressBar pro;
	public MainActivity parent;
	private MyAppJSHandler js;

	/**
	 * Message codes: 0 shows the progress bar and 1 hides it. 2 broadcasts ACTION_MY_APP_REFRESH
	 * and, when the main screen's currentPoint is 2, switches the parent to page 0. Any other code
	 * is ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int type = msg.what;

			switch (type) {
			case 0:
				pro.setVisibility(ProgressBar.VISIBLE);
				break;
			case 1:
				pro.setVisibility(ProgressBar.GONE);
				break;
			case 2:
				sendBroadcast(new Intent(ACTION_MY_APP_REFRESH));
				if(AppContext.getInstance().main.currentPoint == 2){
					parent.showPage(0);
				}
				break;
			default:
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().appCenter = this;
		// The cast assumes this activity is embedded in MainActivity; handler code 2 relies on
		// parent being set.
		parent = (MainActivity) getParent();
		this.setContentView(R.layout.activity_app_center);
		initView();
		setWebView();
	}

	/**
	 * 初始化视图 创建时
	 */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.app_center);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		pro = (ProgressBar) findViewById(R.id.app_center_progress);
	}

	@Override
	protected void onResume() {
		Log.d("AppCenter onResume", "onResume");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		Log.i("MainActivity", "onDestroy in AppCenter");
		super.onDestroy();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 配置WebView并加载应用中心页面
	 */
	private void setWebView() {
		// 设置无缓存
		WebViewHelper.webSetNoCache(mWebView);
		mWebView.setWebChromeClient(new YiChaWebChromeClient(this));
		mWebView.setWebViewClient(new YiChaWebViewClient(this, handler));

		// The client and the bridge get the same handler, so either can send the codes above; page
		// scripts reach the bridge under the name appCenter.
		js = new MyAppJSHandler(mWebView, this, 0,handler);
		mWebView.addJavascriptInterface(js, "appCenter");
		loadUrl();
	}

	/**
	 * 通知页面显示刚变更的应用详情
	 */
	@Override
	public void refreshAppCenter_bg() {
		super.refreshAppCenter_bg();
		// Calls the page's addDetail with the changed app's ID, e.g. appChangeId 42 gives
		// javascript:addDetail(42). The ID is then reset to -1.
		mWebView.loadUrl("javascript:addDetail("
				+ AppContext.getInstance().appChangeId + ")");
		AppContext.getInstance().appChangeId = -1;
	}

	public void loadUrl() {
		mWebView.setBackgroundColor(Color.TRANSPARENT); // webview透明背景
		// app_ids takes the array's bracketed list form, e.g. IDs 3 and 7 give [3, 7]. trim does
		// not remove the inner space. no_pic is 1 in no-image mode and 0 otherwise.
		String url = "http://desk.example/desk/reAppInit_new.view"
				+ "?start=0&app_ids="
				+ Arrays.toString(InstallAppUtil.getInstallAppID()).trim()+ "&no_pic=" + (PropertyManager.getInstance().isNoImageMode() ? 1:0);
		Log.i(DEBUG_TAG, url);
		// Clearing history before the load keeps back navigation from returning to a page built
		// from an older app list.
		mWebView.clearHistory();
		mWebView.loadUrl(url);

	}

	@Override
	public void openApp(String tempUrl, String umAtClick, String umAddClick) {
		startActivity(new Intent(this, WebSearch.class).putExtra("url", tempUrl));
		super.openApp(tempUrl, umAtClick, umAddClick);
	}

	@Override
	public void openDetail(String tempUrl, String umAtClick, String umDetailVisit) {
		startActivity(new Intent(this, BrowserForAppDetial.class).putExtra("url",tempUrl));
		super.openDetail(tempUrl, umAtClick, umDetailVisit);
	}

	@Override
	public void refreshAppCenter() {
		super.refreshAppCenter();
		// Runs setWebView again, which installs fresh clients and a new bridge under the same name
		// and reloads the page; only then is the app-changed flag cleared.
		setWebView();
		AppContext.getInstance().isAppChanged = false;
	}
}
