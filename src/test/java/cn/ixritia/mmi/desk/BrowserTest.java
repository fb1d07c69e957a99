/*
 * Robolectric tests of WebSearch, the in-app browser opened with a url extra. open builds the
 * activity and keeps its WebView and shadow. The tests then call the WebView's clients, download
 * listener and context menu as a page would, idling the main looper so that posted UI work runs.
 * Link checks and image jobs finish off the UI thread, so waitForLoad and waitForToast poll until
 * their result reaches the UI.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The browser (WebSearch); its WebView's clients are driven as the page would. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private static final String PAGE = "http://search.example/union/u.jsp?p=page&site=1&key=x";

	@Rule
	public Host host = new Host();

	private WebSearch browser;
	private WebView web;
	private ShadowWebView page;

	private void open() {
		// Each call builds a new activity and replaces browser, web and page, so a test may call
		// it again after changing a setting.
		browser = Robolectric.buildActivity(WebSearch.class, new Intent().putExtra("url", PAGE)).setup().get();
		web = (WebView) browser.findViewById(R.id.web_search);
		page = shadowOf(web);
	}

	/** Waits up to 10 s for the background task's toast. */
	private static void waitForToast(String text) throws InterruptedException {
		// The loop runs 100 rounds of 100 ms, idling each round so posted toasts appear. The final
		// assert then reports the last toast seen.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Waits up to 10 s for the link's HEAD request to answer and the page to load. */
	private void waitForLoad(String url) throws InterruptedException {
		for (int i = 0; i < 100 && !url.equals(page.getLastLoadedUrl()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(url, page.getLastLoadedUrl());
	}

	@Test
	public void loadsPageWithProgressAndFollowsLink() throws InterruptedException {
		open();
		assertEquals(PAGE, page.getLastLoadedUrl());
		View loading = browser.findViewById(R.id.web_search_progress);
		ProgressBar bar = (ProgressBar) browser.findViewById(R.id.pb);
		// Progress 40 shows both indicators and sets the bar. Progress 100 together with page
		// finished hides both.
		page.getWebViewClient().onPageStarted(web, PAGE, null);
		page.getWebChromeClient().onProgressChanged(web, 40);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		page.getWebChromeClient().onProgressChanged(web, 100);
		page.getWebViewClient().onPageFinished(web, PAGE);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());

		// the HEAD request finds the page: it loads here
		String link = "http://search.example/union/u.jsp?p=page&site=1&key=y";
		// true means the browser takes over the link instead of the WebView loading it.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(PAGE, page.getLastLoadedUrl()); // the UI thread does not wait for the request
		waitForLoad(link);
	}

	@Test
	public void linksDialShowErrorPageOrDownload() throws InterruptedException {
		open();
		WebViewClient client = page.getWebViewClient();
		ShadowActivity started = shadowOf(browser);
		client.shouldOverrideUrlLoading(web, "tel:10086");
		Intent dial = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		client.shouldOverrideUrlLoading(web, "wtai://wp/mc;10010");
		assertEquals("tel:10010", started.getNextStartedActivity().getDataString());

		// A link whose HEAD request finds no page loads the asset error page instead.
		client.shouldOverrideUrlLoading(web, "http://search.example/gone");
		waitForLoad("file:///android_asset/e.html");
		// no such host: the HEAD request fails and the WebView is left to show its own error
		client.shouldOverrideUrlLoading(web, "http://nowhere.example/");
		waitForLoad("http://nowhere.example/");

		String apk = "http://download.example/apk/notes.apk";
		// A download started from the browser is handed to another app as ACTION_VIEW on the same
		// URL.
		page.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
		Intent view = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());
	}

	@Test
	public void toolbarFollowsHistory() {
		open();
		View back = browser.findViewById(R.id.back);
		View forward = browser.findViewById(R.id.forward);
		// Two history entries are pushed with the second one current, so once a page finishes,
		// back is on and forward is off.
		page.pushEntryToHistory(PAGE);
		page.pushEntryToHistory("http://search.example/union/u.jsp?p=page&site=1&key=y");
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());
		// Each click moves through history and updates both buttons.
		back.performClick();
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertTrue(back.isEnabled());
		browser.findViewById(R.id.refresh).performClick();
		assertEquals(1, page.getReloadInvocations());
		// The first back returns to the first entry. A back with no history left finishes the
		// activity.
		back.performClick();
		assertFalse(browser.isFinishing());
		back.performClick();
		assertTrue(browser.isFinishing());

		open();
		// home also finishes the browser.
		browser.findViewById(R.id.home).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy graphics makes a bitmap of any bytes
	public void imageLongPressSavesOrSetsWallpaper() throws InterruptedException {
		open();
		// Images load by default, and the no-image setting at the end turns this off.
		assertFalse(web.getSettings().getBlockNetworkImage());
		String img = "http://portal.example/img/app_novel.png";
		// A long press on an image offers save and set-as-wallpaper, with item ids 1 and 2.
		page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
		ContextMenuBuilder menu = new ContextMenuBuilder(browser);
		web.createContextMenu(menu);
		assertEquals("保存图片", menu.getItem(0).getTitle());
		assertEquals("设置为壁纸", menu.getItem(1).getTitle());
		// Saving writes the image to external storage under the URL's file name, app_novel.png
		// here.
		menu.performIdentifierAction(1, 0);
		waitForToast("图片已保存在sd卡!");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "app_novel.png").length() > 0);
		menu.performIdentifierAction(2, 0);
		waitForToast("壁纸设置成功!");
		// The wallpaper shadow's bitmap field holds whatever was set.
		ShadowWallpaper wallpaper = Shadow.extract(WallpaperManager.getInstance(browser));
		assertNotNull(wallpaper.bitmap);
		// a page is no image: the wallpaper stays
		Bitmap set = wallpaper.bitmap;
		// An image hit whose URL is a page cannot be decoded, so the failure toast shows and the
		// earlier bitmap is kept.
		page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, PAGE));
		menu = new ContextMenuBuilder(browser);
		web.createContextMenu(menu);
		menu.performIdentifierAction(2, 0);
		waitForToast("修改壁纸失败!");
		assertSame(set, wallpaper.bitmap);

		// a link is no image: no menu
		page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, PAGE));
		menu = new ContextMenuBuilder(browser);
		web.createContextMenu(menu);
		assertEquals(0, menu.size());

		PropertyManager.getInstance().saveWebSetting(true); // no-image mode
		// open reads the setting again, so the new activity blocks network images.
		open();
		assertTrue(web.getSettings().getBlockNetworkImage());
	}
}
