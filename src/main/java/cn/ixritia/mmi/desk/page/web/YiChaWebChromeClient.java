/*
 * Shows a page's JavaScript alert as a short Toast instead of a dialog. The alert is confirmed at
 * once, so the script goes on without waiting for the user.
 */
package cn.ixritia.mmi.desk.page.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import cn.ixritia.mmi.desk.page.base.BaseActivity;

/**
 * 页面的alert用Toast显示（嵌入的Activity弹不出对话框）
 */
public class YiChaWebChromeClient extends WebChromeClient {

	private BaseActivity activity;

	public YiChaWebChromeClient(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		result.confirm();
		return true;
	}
}
