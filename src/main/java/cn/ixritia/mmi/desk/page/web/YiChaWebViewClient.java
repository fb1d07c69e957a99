/*
 * Reports page start and page finish to the activity's handler as empty messages 0 and 1, which
 * the activities use to show and hide a progress bar. When a load fails, the error page from
 * NetContext is loaded instead.
 */
package cn.ixritia.mmi.desk.page.web;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixritia.mmi.desk.manager.net.NetContext;
import cn.ixritia.mmi.desk.page.base.BaseActivity;

/**
 * 页面开始加载时发消息0，加载完成发消息1，出错时显示错误页
 */
public class YiChaWebViewClient extends WebViewClient {

	private Handler handler;

	/**
	 * Only the handler is kept; the page needs nothing else from the activity.
	 */
	public YiChaWebViewClient(BaseActivity activity, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The message is handled on the handler's thread; this callback does not touch any views
		// itself.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Loading the error page fires onPageStarted and onPageFinished again, so the handler also
		// gets 0 and then 1 for it.
		view.loadUrl(NetContext.ERROR_PAGE);
	}
}
