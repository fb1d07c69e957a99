/*
 * Robolectric tests of the main screen's app center page, the app detail browser and the download
 * site page, each reached through MainActivity's local activities by page key. Helpers find a
 * page's WebView, take the object registered as its "appCenter" JavaScript interface and call it
 * as page script would. They then idle the main looper so that posted UI work runs before the
 * asserts. Each test starts from openMain, which seeds one label before the activity is built, so
 * the center's id list begins as [1].
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.net.NetContext;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.ui.appcenter.BrowserForAppDetial;
import cn.ixritia.mmi.desk.page.web.jshandler.MyAppJSHandler;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** App center (page 2), app detail, download site (page 3), driven as their pages would. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
	/**
	 * The bracketed app id list and the no_pic flag are appended to this prefix. For example,
	 * "[1]&no_pic=0" means one app in normal mode.
	 */
	private static final String CENTER = "http://desk.example/desk/reAppInit_new.view?start=0&app_ids=";
	/**
	 * This is the detail for app 5, the id the detail test adds and later expects to see echoed as
	 * addDetail(5).
	 */
	private static final String DETAIL = "http://desk.example/desk/appDetail.view?appId=5&added=0&no_pic=0";
	private static final String NOTES = "http://download.example/apk/notes.apk";
	/**
	 * This MIME type marks a download as an installable package, and the download tests both pass
	 * it and expect it back.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	@Rule
	public Host host = new Host();

	private ActivityController<MainActivity> screen;
	private MainActivity main;

	/** The main screen with one app (s_id 1) in my apps, as the sync leaves it. */
	private void openMain() {
		Label novel = new Label();
		novel.s_id = 1;
		novel.name = "小说";
		novel.icon = "http://portal.example/img/app_novel.png";
		// The label is inserted before the activity is built, so the very first center load
		// already lists s_id 1.
		DBManager.getInstance().insertLabel(novel);
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
	}

	private WebView web(int page, int id) {
		// Pages are keyed by their index as a string, and each page's WebView has its own view id.
		return (WebView) main.getLocalActivityManager().getActivity(String.valueOf(page)).findViewById(id);
	}

	private static MyAppJSHandler js(WebView web) {
		// The handler is the one the page registered, so calls made through it follow the same
		// path as page script.
		return (MyAppJSHandler) shadowOf(web).getJavascriptInterface("appCenter");
	}

	private static void add(WebView web, long id, String name) {
		// The search URL and icon URL are derived from id; for example, id 4 gives key=4 and
		// app_4.png. The remaining strings are passed as given.
		js(web).onAdd(id, name, "http://search.example/union/u.jsp?p=page&key=" + id,
				"http://portal.example/img/app_" + id + ".png", 0, "add", "del", "at", "add");
		// The handler posts its UI changes, so idling makes them visible to the next assert.
		ShadowLooper.idleMainLooper();
	}

	/** Apps shown on page 0, less its "qr" and "add" cells. */
	private int myAppsShown() {
		View grid = main.getLocalActivityManager().getActivity("0").findViewById(R.id.my_apps_grid);
		// With the seeded app plus one added app the adapter holds 4 cells, and 4 - 2 = 2.
		return ((GridView) grid).getAdapter().getCount() - 2;
	}

	@Test
	public void appCenterAddsOpensAndShowsDetail() {
		openMain();
		WebView web = web(2, R.id.app_center);
		assertEquals(CENTER + "[1]&no_pic=0", shadowOf(web).getLastLoadedUrl());
		View loading = main.getLocalActivityManager().getActivity("2").findViewById(R.id.app_center_progress);
		// The page client is driven by hand: the progress view must show on start and hide on
		// finish.
		shadowOf(web).getWebViewClient().onPageStarted(web, CENTER, null);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, loading.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, CENTER);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, loading.getVisibility());

		// An add made while page 2 shows switches the pager to page 0, where my apps now holds the
		// seeded app and app 4.
		main.showPage(2);
		add(web, 4, "天气");
		assertEquals(0, main.currentPoint);
		assertEquals(2, myAppsShown());
		// refresh reloads the center with the current id list, which is now [1, 4].
		js(web).refresh();
		assertEquals(CENTER + "[1, 4]&no_pic=0", shadowOf(web).getLastLoadedUrl());

		// onOpen starts WebSearch with the url as an extra, and openDet starts BrowserForAppDetial
		// with the detail URL.
		js(web).onOpen("http://search.example/union/u.jsp?p=page&key=4", "at", "add");
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WebSearch.class.getName(), open.getComponent().getClassName());
		assertEquals("http://search.example/union/u.jsp?p=page&key=4", open.getStringExtra("url"));
		js(web).openDet(DETAIL, "at", "at");
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserForAppDetial.class.getName(), detail.getComponent().getClassName());
		assertEquals(DETAIL, detail.getStringExtra("url"));
	}

	@Test
	public void detailAddIsToldToAppCenterOnReturn() {
		openMain();
		WebView center = web(2, R.id.app_center);
		js(center).openDet(DETAIL, "at", "at");
		// The main screen is paused while the detail screen runs. Only after its resume does the
		// center receive the add.
		screen.pause();
		ActivityController<BrowserForAppDetial> detail = Robolectric.buildActivity(BrowserForAppDetial.class,
				shadowOf(main).getNextStartedActivity()).setup();
		WebView web = (WebView) detail.get().findViewById(R.id.app_center);
		assertEquals(DETAIL, shadowOf(web).getLastLoadedUrl());
		// refresh in the detail browser reloads its own detail URL, not whatever the WebView
		// loaded last.
		web.loadUrl("http://elsewhere.example/");
		js(web).refresh();
		assertEquals(DETAIL, shadowOf(web).getLastLoadedUrl());

		add(web, 5, "美图");
		detail.pause().stop().destroy();
		screen.resume();
		ShadowLooper.idleMainLooper();
		// After the resume, the center gets app 5 by script, appChangeId is back at -1, and my
		// apps shows the seeded app plus app 5.
		assertEquals("javascript:addDetail(5)", shadowOf(center).getLastLoadedUrl());
		assertEquals(-1, AppContext.getInstance().appChangeId);
		assertEquals(2, myAppsShown());
	}

	@Test
	public void downloadSiteDownloadsStoresAndOffersInstall() throws InterruptedException {
		// The file is removed first, so the later checks see only this test's download.
		File apk = new File(FileManager.APK, "notes.apk");
		apk.delete();
		openMain();
		WebView web = web(3, R.id.webview_download);
		assertEquals(NetContext.DOWNLOAD_SITE, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getDownloadListener().onDownloadStart(NOTES, "", "", APK_TYPE, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Intent install = null;
		// The download runs off the main thread. The loop polls up to 100 times at 100 ms, idling
		// the looper each round, until the install intent shows up.
		for (int i = 0; i < 100 && (install = shadowOf(main).getNextStartedActivity()) == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(install);
		assertFalse(progress.isShowing());
		// The install intent points at the stored file and carries the package MIME type.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(APK_TYPE, install.getType());
		// The downloaded package is recorded as a label under its package name, with is_install 3.
		Cursor label = DBManager.getInstance().getLabelInstalled("cn.example.notes");
		assertTrue(label.moveToFirst());
		assertEquals(3, Label.cursorToLabel(label).is_install);
		label.close();
	}

	@Test
	public void cancelledDownloadLeavesNothing() {
		File apk = new File(FileManager.APK, "notes.apk");
		apk.delete();
		openMain();
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are queued instead of run, so the cancel below lands before the
		// download task starts.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		WebView web = web(3, R.id.webview_download);
		shadowOf(web).getDownloadListener().onDownloadStart(NOTES, "", "", APK_TYPE, 0);
		// The dialog is cancelled first and the queued task run after. A cancelled download must
		// then leave neither the temp file nor the apk, and must start no install.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		background.get(0).run();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(FileManager.APK, AppContext.DOWNLOAD_APK_TEMP_NAME).exists());
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pageRules() {
		openMain();
		WebView center = web(2, R.id.app_center);
		// A failed center load makes the page show the error page.
		shadowOf(center).getWebViewClient().onReceivedError(center, -2, "no host", CENTER);
		assertEquals(NetContext.ERROR_PAGE, shadowOf(center).getLastLoadedUrl());
		// the menu's no-image mode: the app center is asked again, without pictures
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		assertEquals(CENTER + "[1]&no_pic=1", shadowOf(center).getLastLoadedUrl());
		// an add while another page shows leaves that page
		main.showPage(1);
		add(center, 4, "天气");
		assertEquals(1, main.currentPoint);

		WebView site = web(3, R.id.webview_download);
		// refresh on the download site returns it to its home URL, whatever it showed before.
		site.loadUrl(NOTES);
		js(site).refresh();
		assertEquals(NetContext.DOWNLOAD_SITE, shadowOf(site).getLastLoadedUrl());
	}
}
