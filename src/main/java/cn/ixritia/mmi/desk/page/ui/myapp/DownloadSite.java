/*
 * Shows the download-site page inside its parent MainActivity. Page start and finish arrive as
 * messages 0 and 1, which show and hide the progress bar. The page's JavaScript reaches a
 * MyAppJSHandler named "appCenter". Every download the page starts is handed to a new
 * DownloadApkTask, together with the parent MainActivity.
 */
package cn.ixritia.mmi.desk.page.ui.myapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.manager.net.NetContext;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.web.WebViewHelper;
import cn.ixritia.mmi.desk.page.web.YiChaWebChromeClient;
import cn.ixritia.mmi.desk.page.web.YiChaWebViewClient;
import cn.ixritia.mmi.desk.page.web.jshandler.MyAppJSHandler;
import cn.ixritia.mmi.desk.task.DownloadApkTask;

/**
 * 下载站（首页第4页）：页面里的apk由DownloadApkTask下载并提示安装
 */
public class DownloadSite extends BaseActivity {

	private WebView mWebView;
	private ProgressBar pro;
	private MainActivity main;

	/**
	 * This handler has no case 2, so messages 2 from the JavaScript bridge are ignored here.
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
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a MainActivity, or the cast throws. A null parent leaves main null,
		// and main is only used when a download starts.
		main = (MainActivity) getParent();
		setContentView(R.layout.activity_download_site);
		mWebView = (WebView) findViewById(R.id.webview_download);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		pro = (ProgressBar) findViewById(R.id.download_site_progress);

		WebViewHelper.webSetNoCache(mWebView);
		mWebView.setWebChromeClient(new YiChaWebChromeClient(this));
		mWebView.setWebViewClient(new YiChaWebViewClient(this, handler));
		// The third argument is 2 here and 1 in BrowserForAppDetial.
		mWebView.addJavascriptInterface(new MyAppJSHandler(mWebView, this, 2, handler), "appCenter");
		// 点到apk链接时下载
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Only the url is used; the user agent, mime type and length are dropped. Every
				// download event starts its own task, so the same link downloads again each time.
				new DownloadApkTask(main).execute(url);
			}
		});
		loadUrl();
	}

	public void loadUrl() {
		// Always the fixed address from NetContext; the intent is not read.
		mWebView.loadUrl(NetContext.DOWNLOAD_SITE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
}
