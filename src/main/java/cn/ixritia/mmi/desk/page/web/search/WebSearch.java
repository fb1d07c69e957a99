/*
 * Shows a full-screen WebView page with a back, forward, refresh and home toolbar, starting from
 * the address passed in the "url" intent extra. onCreate reads that address, initView binds the
 * views, and setWebView attaches all clients before the first load. The clients route every link
 * the page follows: phone links go to the dialer, and other links are status-checked off the UI
 * thread before they load. Page start and finish events drive the spinner through the Handler and
 * refresh the enabled state of the back and forward buttons. Long-pressing an image offers save
 * and set-as-wallpaper actions.
 */
package cn.ixritia.mmi.desk.page.web.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.manager.net.NetContext;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.web.WebViewHelper;
import cn.ixritia.mmi.desk.task.ResponseStatusTask;
import cn.ixritia.mmi.desk.task.SaveImageTask;
import cn.ixritia.mmi.desk.task.SetWallpaperTask;

import java.net.HttpURLConnection;

/**
 * 使用webview实现的搜索界面：搜索时的
 * <p>
 * 新增 底部的工具栏， 点击首页时，直接finish当前页面，回到首页。
 * <p>
 */
public class WebSearch extends BaseActivity implements View.OnClickListener {

    private WebView mWeb;



    private ImageView back, forward, refresh, home;
    private ProgressBar pro;

    private ProgressBar pb;


    // 这个是用来处理加载状态圈子的
    private Handler handler = new Handler() {

        // Runs on the thread that built the activity, so the view change is safe even when the
        // message is sent from a client callback; 0 comes from onPageStarted and 1 from
        // onPageFinished, and any other what is ignored.
        public void handleMessage(final Message msg) {
            int type = msg.what;
            switch (type) {
                case 0:
                    // 开始读取的时候，显示进程框
                    pro.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // 读取完成的时候，隐藏进程框
                    pro.setVisibility(View.GONE);
                    break;
            }
        }
    };
    // 要加载的地址
    private String url;

    // 定义是建立浏览器的布局
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_search);

        // A missing extra leaves url null, and that null is passed straight to loadUrl in
        // initView.
        this.url = this.getIntent().getStringExtra("url");
        initView();

        setListener();
    }

    /**
     * 初始化浏览器的所有控件
     */
    private void initView() {
        mWeb = (WebView) findViewById(R.id.web_search);


        back = (ImageView) findViewById(R.id.back);
        forward = (ImageView) findViewById(R.id.forward);
        refresh = (ImageView) findViewById(R.id.refresh);
        home = (ImageView) findViewById(R.id.home);
        pro = (ProgressBar) findViewById(R.id.web_search_progress);

        // 调用配置浏览器的方法
        setWebView();

        // This runs after setWebView, so the first page already goes through the clients and the
        // spinner and progress bar react to it.
        mWeb.loadUrl(url);
    }

    /**
     * 加载网页类
     */
    private void setWebView() {
        // Reads the no-image preference once when the page opens, so changing it later only
        // affects pages opened afterwards.
        mWeb.getSettings().setBlockNetworkImage(PropertyManager.getInstance().isNoImageMode());
        mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebViewHelper.webSetForSearch(mWeb);


        //设置WebChromeClient类
        mWeb.setWebChromeClient(new WebChromeClient() {

            // Drives the horizontal bar pb, which is separate from the spinner pro; every change
            // makes it visible and 100 hides it again, so a reload shows it from the start.
            @Override
            public void onProgressChanged(WebView view, int newProgress)//更新进度
            {
                super.onProgressChanged(view, newProgress);

                Log.d("onProgressChanged", "progress=" + newProgress);

                pb = (ProgressBar) findViewById(R.id.pb);

                pb.setVisibility(View.VISIBLE);

                if (newProgress < 100) {
                    pb.setProgress(newProgress);
                } else {
                    pb.setProgress(100);
                    pb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title)//获取标题
            {
                super.onReceivedTitle(view, title);

            }
        });

        // 设置不用系统浏览器打开,直接显示在当前Webview
        mWeb.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never follows a link by itself; each link is
            // either handed to the dialer or loaded later by the status task.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String _url) {
                if (_url.startsWith("tel:")) {
                    Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(_url));
                    startActivity(it);
                } else if (_url.contains("wtai:")) {
                    String tel = "tel:";
                    int sidx = _url.indexOf("wtai://wp/mc;") + 13;

                    tel += _url.substring(sidx);
                    Uri uri = Uri.parse(tel);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                } else {


                    //判断url返回码
                    // The HEAD request runs off the UI thread; the link loads once it answers.
                    ResponseStatusTask task = new ResponseStatusTask() {
                        // Loads the link only when the status check ends, so a slow check delays
                        // navigation. A null code, or any https link, always loads the requested
                        // address; only an http link that answers 404 shows the error page.
                        @Override
                        protected void onPostExecute(Integer responseCode) {
                            Log.d("WebSearch", "responseCode=" + responseCode);
                            //这里认为404才显示找不到
                            if (_url.startsWith("http://") && responseCode != null && responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                // Stops whatever is still loading so the error page replaces it
                                // instead of racing it.
                                view.stopLoading();
                                view.loadUrl(NetContext.ERROR_PAGE);
                            } else {
                                view.loadUrl(_url);
                            }

                            Log.d("shouldOverrideUrlLoading", _url);
                        }
                    };
                    task.execute(_url);

                }

                return true;
            }

            // Fires after the history changes, so the toolbar arrows are refreshed here as well as
            // after each button press.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                checkBackAndForward();
                handler.sendEmptyMessage(1);
                Log.d("onPageFinished", url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted", url);
                super.onPageStarted(view, url, favicon);
                handler.sendEmptyMessage(0);
            }


        });


        // 设置自己的Download类
        mWeb.setDownloadListener(new MyWebViewDownLoadListener());


        // The menu is built only for image hits; for any other long-press target nothing is added
        // and no menu items appear.
        mWeb.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // 创建菜单监听
                MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
                    // This local listener shadows the spinner Handler field of the same name. It
                    // reads the image address back from the intent attached to the item and
                    // dispatches on the item ids 1 and 2 that are given below.
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String url = item.getIntent().getStringExtra("url");
                        switch (item.getItemId()) {
                            case 1:
                                new SaveImageTask(WebSearch.this).execute(url);
                                break;
                            case 2:
                                new SetWallpaperTask(WebSearch.this).execute(url);
                                break;
                        }
                        return true;
                    }
                };
                // getExtra holds the image address for IMAGE_TYPE hits, and it is used both as the
                // menu title and as the "url" extra read by the listener.
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    menu.setHeaderTitle(result.getExtra());
                    Intent i = new Intent();
                    i.putExtra("url", result.getExtra());
                    MenuItem item = menu.add(0, 1, 0, "保存图片");
                    item.setOnMenuItemClickListener(handler).setIntent(i);
                    menu.add(0, 2, 0, "设置为壁纸").setOnMenuItemClickListener(handler).setIntent(i);

                }
            }
        });

    }

    /**
     * Never downloads inside the app; the file address is handed to whichever app handles
     * ACTION_VIEW for it.
     */
    private class MyWebViewDownLoadListener implements
            DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }


    /**
     * 用来处理 返回与退出事件的
     */
    private void goBack() {
        // Shared logic with the system back key: it steps back in page history and closes the page
        // when there is none.
        if (mWeb.canGoBack()) {
            mWeb.goBack();
        } else {
            finish();
        }
        // Checked right away so the buttons react to the press; onPageFinished checks again once
        // the navigated page has loaded.
        checkBackAndForward();
    }

    /**
     * 控制前进
     */
    private void forward() {
        if (mWeb.canGoForward()) {
            mWeb.goForward();
        }
        checkBackAndForward();
    }

    /**
     * 检测后退前进的可用性
     */
    private void checkBackAndForward() {
        // The toolbar images are disabled instead of hidden, so the layout stays fixed while
        // history changes.
        back.setEnabled(mWeb.canGoBack());
        forward.setEnabled(mWeb.canGoForward());

    }

    /**
     * 设置监听
     */
    private void setListener() {

        back.setOnClickListener(this);
        forward.setOnClickListener(this);
        refresh.setOnClickListener(this);
        home.setOnClickListener(this);

    }

    /**
     * 处理事件的监听
     */
    public void onClick(View v) {

        // The home button only finishes this activity, which drops the whole page history along
        // with it.
        switch (v.getId()) {

            case R.id.back:
                goBack();// 返回键 也会退出的
                break;
            case R.id.forward:
                forward();// 前进
                break;
            case R.id.refresh:
                mWeb.reload();// 刷新
                break;
            case R.id.home:
                finish();// 结束
                break;

            default:
                break;
        }

    }

    /**
     * 浏览器结束的时候清除缓存的，在程序退出的时候调用.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; passing true also removes cached files on disk, not just
        // memory, before destroy releases the WebView.
        mWeb.clearCache(true);
        mWeb.clearHistory();
        mWeb.destroy();
    }

    /**
     * 返回键：能后退则后退，否则退出
     */
    @Override
    public void onBackPressed() {
        // Unlike goBack, this does not refresh the toolbar here; onPageFinished refreshes it when
        // the previous page loads.
        if (mWeb.canGoBack()) {
            mWeb.goBack();
        } else {
            finish();
        }
    }

}
