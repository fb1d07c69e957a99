/*
 * Static WebView helpers: settings presets that differ in cache mode and storage options, URL
 * loading, and an iTunes host check. InvisibleWebViewClient stops iTunes pages and remembers the
 * last finished URL. InvisibleLoadTask waits a fixed delay and then opens WebSearch with its URL,
 * unless a download was flagged first.
 */
package cn.ixritia.mmi.desk.page.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;

public class WebViewHelper {

    public static void webSet(final WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        // LOAD_DEFAULT uses valid cached content and otherwise goes to the network, unlike
        // webSetNoCache, which always loads from the network.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public static void webSetNoCache(final WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * @param mWebView
     */
    public static void webSetForSearch(final WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
    }

    /**
     * WebView加载Url
     * @param mWebView
     * @param url
     */
    public static void loadUrl(final WebView mWebView, String url) {
        if (url.startsWith("http"))
            mWebView.loadUrl(url);
        else
            mWebView.loadUrl("" + url);
    }

    /**
     * 判断是不是苹果网站
     * @param url
     * @return
     */
    public static boolean isAppleUrl(String url) {
        Uri uri = Uri.parse(url);
        // The encoded authority is the host part, including any port and user info. A URL without
        // one, such as a relative path, gives null and so returns false.
        String authority = uri.getEncodedAuthority();
        return authority != null && authority.contains("itunes.apple.com");
    }

    /**
     * 延时后跳转到最终地址，已开始下载时不跳转
     */
    public static class InvisibleLoadTask extends AsyncTask<Void, Void, String> {

        /**
         * Must be set before execute; if it is left null, doInBackground returns null and nothing
         * is opened.
         */
        private String url;
        private boolean isDownload = false;
        private Context context;

        public InvisibleLoadTask(Context context) {
            this.context = context;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        //开始了下载，就不再跳转到WebSearch
        public boolean isDownloading() {
            return isDownload;
        }

        public void setDownloadStart() {
            isDownload = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // The 5.5-second wait runs off the main thread, and setDownloadStart can be called
                // during it to cancel the jump.
                Thread.sleep(5500);
                if (isDownload) {
                    url = null;
                }
                result = url;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                // Runs on the main thread after the delay; the main activity's loading dialog is
                // dismissed only when a URL is actually opened.
                AppContext.getInstance().main.dismissLoadingDialog();
                context.startActivity(new Intent(context, WebSearch.class).putExtra("url", result));
            }
        }
    }

    /**
     * invisible的那个Webview
     */
    public static class InvisibleWebViewClient extends WebViewClient {
        private Context context;
        private String finalUrl;

        public InvisibleWebViewClient(Context context) {
            this.context = context;
        }

        //页面加载开始的时候
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //如果url是apple网站，那么则跳出，并告知用户不能加载该网站
            if (WebViewHelper.isAppleUrl(url)) {
                // Stops the load as soon as an iTunes URL starts and tells the user with a short
                // toast.
                view.stopLoading();
                Toast.makeText(context, R.string.url_from_itunes, Toast.LENGTH_SHORT).show();
            }
        }

        //加载结束的时候
        @Override
        public void onPageFinished(WebView view, String url) {
            // Overwritten on every finished page, so after redirects it holds the last page
            // reached; it is null until a page finishes.
            finalUrl = url;
        }

        public String getFinalUrl() {
            return finalUrl;
        }
    }
}
