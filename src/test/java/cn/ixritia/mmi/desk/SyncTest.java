/*
 * Each test first runs the YiChaService start that Application.onCreate queued. The tests then
 * poll the main looper until the four refresh broadcasts are out, and read the tables back as
 * strings through DBManager cursors. One test deletes eight icon files first and checks that they
 * are fetched and cached again. Another makes two portal addresses fail through the standin.fail
 * system property and expects the asset defaults. The third switches the shadowed active network
 * and sends connectivity broadcasts to see when the service is started again. runService consumes
 * the queued start intent, so later getNextStartedService calls see only new starts.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixritia.mmi.desk.app.Application;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.cache.CacheManager;
import cn.ixritia.mmi.desk.model.Category;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.model.SubCategory;
import cn.ixritia.mmi.desk.model.WebSiteType;
import cn.ixritia.mmi.desk.service.YiChaService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

/** YiChaService fills SQLite from the portal and tells the pages; network back restarts it. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	@Rule
	public Host host = new Host();

	/**
	 * The four actions the sync must broadcast. sent() needs all of them, in any order, with
	 * repeats and other actions allowed.
	 */
	private static final String[] REFRESHES = { "action.my_app_refresh", "action.refresh_category",
			"action.website_refresh", "action.refresh_sub_category" };

	/**
	 * The cast throws if the manifest names an Application other than the app's own class.
	 */
	private final Application app = (Application) RuntimeEnvironment.getApplication();

	@Test
	public void serviceFillsDatabaseFromPortalAndBroadcastsRefreshes() {
		String[] icons = { "se_yicha.png", "se_bing.png", "se_novel.png", "sub_page.png", "sub_novel.png",
				"sub_mp3.png", "sub_img.png", "sub_soft.png" };
		// Deleting the icons first means the final length checks prove this run downloaded them,
		// not an earlier one.
		for (String icon : icons)
			new File(FileManager.IMAGEPATH + icon).delete();
		runService();
		// Waits for the refresh broadcasts and for every icon name in the cache, since the icons
		// may land after the tables are filled.
		waitFor(() -> sent(REFRESHES) && List.of(icons).stream().allMatch(CacheManager.getInstance()::isContainName));

		DBManager db = DBManager.getInstance();
		// The lists compare in order, so they also fix the order in which DBManager returns the
		// rows.
		assertEquals(List.of("小说", "新闻", "音乐"), read(db.getLabel(), c -> Label.cursorToLabel(c).name));
		assertEquals(List.of("网页:易查,必应", "小说:易查"), read(db.getCategorys(), c -> {
			Category t = Category.cursorToCategory(c);
			// Each category becomes name:engine,engine; for example, 网页 with engines 易查 and 必应
			// gives 网页:易查,必应.
			return t.name + ":" + t.getEngines().stream().map(e -> e.name).collect(Collectors.joining(","));
		}));
		assertEquals(List.of("新闻:今日新闻,体育新闻", "生活:天气预报,美食"), webs());
		assertEquals(List.of("网页", "小说", "MP3", "美图", "软件", "本地搜索"),
				read(db.getSubCategory(), c -> SubCategory.cursorToModel(c).name));
		for (String icon : icons)
			assertTrue(icon, new File(FileManager.IMAGEPATH + icon).length() > 0);
	}

	@Test
	public void failedAppAndSiteLoadsFallBackToAssetDefaults() {
		// Comma-separated addresses that are made to fail. The property is set before the service
		// starts and cleared in finally, so later tests see these addresses answer.
		System.setProperty("standin.fail", "portal.example/desk/defaultapp.view,portal.example/desk/website.view");
		try {
			runService();
			// Only the broadcasts are awaited here, because this test deletes no icons.
			waitFor(() -> sent(REFRESHES));
		} finally {
			System.clearProperty("standin.fail");
		}
		// These lists differ from the first test's portal lists, so the labels and site types came
		// from the defaults.
		assertEquals(List.of("新闻", "天气", "小说", "音乐"),
				read(DBManager.getInstance().getLabel(), c -> Label.cursorToLabel(c).name));
		assertEquals(List.of("新闻:新浪,网易,搜狐", "购物:淘宝,京东"), webs());
	}

	@Test
	public void networkComingBackStartsServiceAgain() {
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no active network, the change broadcast must leave the service unstarted.
		net.setActiveNetworkInfo(null);
		runService();
		connectivityChanged();
		assertNull(shadowOf(app).getNextStartedService());

		// A connected Wi-Fi network. The next broadcast should queue one new YiChaService start
		// with ACTION_INIT.
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		connectivityChanged();
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(YiChaService.class.getName(), again.getComponent().getClassName());
		assertEquals(YiChaService.ACTION_INIT, again.getAction());
		// Once started with a network, later changes start nothing more.
		connectivityChanged();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Runs the service that Application.onCreate started, as the system runs a started service. */
	private void runService() {
		// Takes the queued start; if nothing was queued, getComponent throws on null. create then
		// startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start id 1.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(YiChaService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(YiChaService.class, start).create().startCommand(0, 1);
	}

	private void connectivityChanged() {
		// Idles after sending, so the registered receivers run before the caller's next assert.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	private boolean sent(String... actions) {
		List<String> sent = new ArrayList<String>();
		// Iterates over a copy, so a broadcast sent while this loop runs can't break the
		// iteration.
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()))
			sent.add(i.getAction());
		// containsAll ignores duplicates and extra actions, so only the presence of each one
		// matters.
		return sent.containsAll(List.of(actions));
	}

	private static void waitFor(BooleanSupplier done) {
		// A 20 s budget. The deadline is checked before each idle, so a stuck sync fails with the
		// message instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("sync did not finish", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than a silent exit from the wait.
				throw new AssertionError(e);
			}
		}
	}

	private static List<String> webs() {
		return read(DBManager.getInstance().getWebType(), c -> {
			WebSiteType t = WebSiteType.cursorToWebSiteType(c);
			return t.name + ":" + t.getItems().stream().map(i -> i.name).collect(Collectors.joining(","));
		});
	}

	/**
	 * Walks the cursor from its current position, maps each row and then closes it; an empty
	 * cursor gives an empty list. A fresh cursor is needed, since rows before its position are
	 * skipped.
	 */
	private static List<String> read(Cursor c, Function<Cursor, String> row) {
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext())
			rows.add(row.apply(c));
		c.close();
		return rows;
	}
}
