/*
 * Checks the home screen's apps grid under Robolectric. Each test stores labels through DBManager
 * and registers a package with the shadow package manager before MainActivity starts, then reads
 * the grid's adapter and drives its click and long-click listeners. The first test follows item
 * clicks, the icon fetch to external storage and CacheManager, and the package removed and added
 * broadcasts sent to the manifest's receiver. The second test covers shake mode.
 */
package cn.ixritia.mmi.desk;

import static cn.ixritia.mmi.desk.MainScreenTest.nextStarted;
import static cn.ixritia.mmi.desk.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.manager.cache.CacheManager;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {
	@Rule
	public Host host = new Host();

	/**
	 * The web label's address, which the first test expects as the "url" extra handed to
	 * WebSearch.
	 */
	private static final String NEWS = "http://search.example/union/u.jsp?p=page&site=22";
	/** An icon the stand-in serves that no other test fetches. */
	private static final String ICON = "web_food.png";
	/**
	 * Used both as a label url and as the installed package's name, so the label and the package
	 * refer to the same app.
	 */
	private static final String NOTES = "com.example.notes";

	/**
	 * Every label shares the one ICON url. The tests use is_install 0 for web addresses, 2 for
	 * packages and 3 for an entry the grid leaves out, and opt 1 for the label whose long click
	 * does not start shake mode.
	 */
	private static void label(String name, String url, int isInstall, int opt) {
		Label l = new Label();
		l.name = name;
		l.url = url;
		l.icon = "http://portal.example/img/" + ICON;
		l.is_install = isInstall;
		l.opt = opt;
		DBManager.getInstance().insertLabel(l);
	}

	/** A package on the phone with a launcher activity. */
	private static void install() throws Exception {
		// Registers NOTES with the label "Notes" and an activity that answers MAIN/LAUNCHER. That
		// lets a launch for the package resolve, and it is the name ACTION_PACKAGE_ADDED later
		// puts on the label.
		PackageInfo p = new PackageInfo();
		p.packageName = NOTES;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = NOTES;
		p.applicationInfo.nonLocalizedLabel = "Notes";
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(p);
		ComponentName c = new ComponentName(NOTES, NOTES + ".Main");
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(c, f);
	}

	private static GridView grid() {
		// AppContext's myApp holds the grid's page, so this only works after startMain.
		return AppContext.getInstance().myApp.findViewById(R.id.my_apps_grid);
	}

	/** The system's package broadcast, to the receiver the manifest declares for it. */
	private static void system(String action) throws Exception {
		// The broadcast carries a package: uri, so only receivers filtering on that data scheme
		// and action match.
		Context app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(action, Uri.parse("package:" + NOTES));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(i, 0);
		// Exactly one receiver must match. It is built by reflection from its class name and
		// called directly, so nothing depends on a dispatch loop.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, i);
	}

	@Test
	public void gridOpensAppsAddAndQrShowsFetchedIconsAndFollowsInstalls() throws Exception {
		// Mounted storage with free blocks registered for its directory lets the icon be written
		// under the SD card path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		File onSd = new File("/mnt/sdcard/YiDesk/Image/" + ICON);
		// Removes any earlier file so that the later exists() check proves this run wrote it.
		onSd.delete();
		label("新闻", NEWS, 0, 0);
		// Same name as the first label but a different url. The expected list below shows it only
		// once.
		label("新闻", "http://search.example/other", 0, 0);
		// An is_install 3 entry, which is missing from the expected grid.
		label("旧应用", "com.example.gone", 3, 0);
		label("记事本", NOTES, 2, 0);
		// Stored as installed, but no package is registered for it, so clicking it yields a toast.
		label("天气", "com.example.weather", 2, 0);
		install();
		MainActivity main = startMain();
		GridView grid = grid();
		ListAdapter adapter = grid.getAdapter();
		String names = "";
		for (int i = 0; i < adapter.getCount(); i++)
			names += ((Label) adapter.getItem(i)).name + " ";
		// The labels come first and the qr and add entries last, giving positions 0 news, 1 notes,
		// 2 weather, 3 qr and 4 add.
		assertEquals("新闻 记事本 天气 qr add ", names);

		grid.performItemClick(null, 0, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebSearch.class.getName(), web.getComponent().getClassName());
		assertEquals(NEWS, web.getStringExtra("url"));
		grid.performItemClick(null, 1, 0);
		assertEquals(NOTES, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
		grid.performItemClick(null, 2, 0);
		assertEquals("此应用不存在,请删除快捷方式!", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 4, 0);
		// The add entry starts nothing and moves main to page 2.
		assertEquals(2, main.currentPoint);
		grid.performItemClick(null, 3, 0);
		assertEquals(CaptureActivity.class.getName(), nextStarted(main));

		// the web app's icon: from the stand-in server to the SD card and the cache, then shown
		for (int i = 0; i < 200 && CacheManager.getInstance().getBitmap(ICON) == null; i++) {
			// Polls for up to 200 × 50 ms = 10 s, idling the main looper each time so the fetch's
			// main-thread callbacks can run.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(onSd.exists());
		// With a null convertView, getView builds a new row. assertSame then proves the row shows
		// the cached Bitmap object itself, not a copy.
		ImageView icon = adapter.getView(0, null, grid).findViewById(R.id.my_app_icon);
		assertSame(CacheManager.getInstance().getBitmap(ICON), ((BitmapDrawable) icon.getDrawable()).getBitmap());

		// uninstalled the label goes; installed again it comes back under the launcher's name
		system(Intent.ACTION_PACKAGE_REMOVED);
		// After removal the notes label is gone and weather moves up to index 1.
		assertEquals("天气", ((Label) adapter.getItem(1)).name);
		// Adding the package brings the label back at index 1, renamed to the launcher label
		// "Notes" and marked is_install 2.
		system(Intent.ACTION_PACKAGE_ADDED);
		Label l = (Label) adapter.getItem(1);
		assertEquals("Notes", l.name);
		assertEquals(2, l.is_install);
	}

	@Test
	public void shakeModeDeletesWebAppOrUninstallsInstalledOne() throws Exception {
		// Grid positions are 0 news, 1 notes, 2 novel (opt 1), 3 qr and 4 add.
		label("新闻", NEWS, 0, 0);
		label("记事本", NOTES, 2, 0);
		label("小说", "http://search.example/novel", 0, 1);
		install();
		MainActivity main = startMain();
		GridView grid = grid();
		// Long clicks on the add entry and on the opt 1 label leave shake mode off. Only the web
		// label's long click turns it on.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 4, 0); // add
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0); // opt 1
		assertFalse(AppContext.getInstance().isShake);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertTrue(AppContext.getInstance().isShake);

		// In shake mode a click asks for confirmation instead of opening. Confirming deletes the
		// row, shrinks the grid to notes, novel, qr and add (4 entries), and sends the
		// refresh_appcenter broadcast last.
		grid.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除该应用?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, DBManager.getInstance().getLabelInstalled(NEWS).getCount());
		assertEquals(4, grid.getAdapter().getCount());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("action.refresh_appcenter", sent.get(sent.size() - 1).getAction());

		// Position 0 is now the installed notes label. Its click asks the system to uninstall the
		// package through ACTION_DELETE and ends shake mode.
		grid.performItemClick(null, 0, 0);
		Intent delete = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:" + NOTES), delete.getData());
		assertFalse(AppContext.getInstance().isShake);
	}
}
