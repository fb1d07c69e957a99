/*
 * Robolectric tests of the launcher's main screen, reached through the splash. They cover paging
 * by swipe and by showPage, the search bar, the floating Lorvoro button, the engine popup filled
 * by a sync thread, the voice bar, the no-network dialog and the no-image menu. They also cover
 * the back key and the web sites page fed from the database. startMain idles the splash for two
 * seconds and builds MainActivity from the intent the splash started. nextStarted and drag give
 * each test a short way to read started intents and to feed touch sequences.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.model.SubCategory;
import cn.ixritia.mmi.desk.model.WebSiteItem;
import cn.ixritia.mmi.desk.model.WebSiteType;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.ui.SearchActivity;
import cn.ixritia.mmi.desk.page.ui.WelcomeActivity;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;
import cn.ixritia.mmi.desk.task.LoadSubCategoryThread;

import com.lorvoro.sdk.entry.LorvoroEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public Host host = new Host();

	/** Splash, then the main screen it opens. */
	static MainActivity startMain() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the main looper by two seconds so that the splash's delayed start runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Class (or else action) of the next activity started, null if none. */
	static String nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Intents with no component, such as the home intent, are reported by their action.
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}

	/** A finger put down at the first x, moved through the others and lifted at the last. */
	private static void drag(View v, float... xs) {
		for (int i = 0; i < xs.length; i++) {
			// The first x is the down, the last is the up, and any in between are moves. For
			// example, drag(v, 5, 5) is a tap at x 5.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events are 100 ms apart at a fixed y of 10, which makes the swipe speed known.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 100 * i, action, xs[i], 10, 0));
		}
	}

	@Test
	public void pagesFollowSwipeAndShowPageSearchBarOpensSearchFloatingButtonStartsLorvoro() {
		MainActivity main = startMain();
		View flow = main.findViewById(R.id.viewflow);
		// A leftward swipe from near the right edge, across about two thirds of the width, moves
		// to page 1.
		drag(flow, flow.getWidth() - 10, flow.getWidth() - 40, flow.getWidth() / 3, 10, 10);
		View dots = main.findViewById(R.id.point_view);
		assertTrue(dots.isShown());
		assertEquals(1, main.currentPoint);
		// The dots view's private index follows the current page.
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "currentSelectedIndex"));
		main.showPage(2);
		assertEquals(2, main.currentPoint);
		assertEquals(2, (int) ReflectionHelpers.getField(dots, "currentSelectedIndex"));

		View edit = main.findViewById(R.id.edit_text);
		// A tap on the search field opens SearchActivity.
		drag(edit, 5, 5);
		assertEquals(SearchActivity.class.getName(), nextStarted(main));
		// not while the app is in its first init
		RuntimeEnvironment.getApplication().getSharedPreferences("init", Context.MODE_PRIVATE).edit()
				.clear().commit();
		drag(edit, 5, 5);
		assertNull(nextStarted(main));

		View button = ((PopupWindow) ReflectionHelpers.getField(main, "lorvoroPopupWindow")).getContentView();
		int x = ((WindowManager.LayoutParams) button.getRootView().getLayoutParams()).x;
		// A 30 px drag moves the popup window by 30 and starts nothing, while a tap starts
		// Lorvoro.
		drag(button, 10, 40, 40);
		assertEquals(x + 30, ((WindowManager.LayoutParams) button.getRootView().getLayoutParams()).x);
		assertFalse(lorvoroStarted(main));
		drag(button, 10, 10);
		assertTrue(lorvoroStarted(main));
	}

	/** Lorvoro shows its start-up progress, or its activity when already set up. */
	private static boolean lorvoroStarted(MainActivity main) {
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog
				|| LorvoroEntryActivity.class.getName().equals(nextStarted(main));
	}

	@Test
	public void engineIconChoosesSubCategorySyncedAfterStartAndSpeakTogglesVoiceBar() throws Exception {
		MainActivity main = startMain();
		ImageView engine = main.findViewById(R.id.search_engine);
		Object icon = engine.getDrawable();
		engine.performClick();
		PopupWindow popup = ReflectionHelpers.getField(main, "listPopupWindow");
		assertTrue(popup.isShowing());
		ListView rows = popup.getContentView().findViewById(R.id.search_popup_list);
		// The popup is empty until the sub-category sync has run.
		assertEquals(0, rows.getAdapter().getCount());
		// The sync runs on its own thread. join followed by idling delivers the list to the
		// popup's adapter.
		Thread sync = new LoadSubCategoryThread();
		sync.start();
		sync.join();
		ShadowLooper.idleMainLooper();
		// Six rows appear after the sync. Picking row 1 closes the popup, stores index 1 and
		// changes the engine icon.
		assertEquals(6, rows.getAdapter().getCount());
		assertEquals("小说", ((SubCategory) rows.getAdapter().getItem(1)).name);
		rows.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals(1, AppContext.getInstance().currentSearchIndex);
		assertNotSame(icon, engine.getDrawable());

		// speak swaps the title bar for the voice bar, and the voice bar's cancel brings back the
		// search bar.
		main.findViewById(R.id.speak).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_voice_qr).getVisibility());
		main.findViewById(R.id.voice_qr_cancel).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_search).getVisibility());
	}

	@Test
	public void withoutNetworkDialogShowsAndMenuSwitchesNoImageMode() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No network is active before the splash starts, so the main screen shows the connection
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		boolean tip = false;
		// Several dialogs may be showing, and any one with the connection text passes.
		for (Dialog d : ShadowDialog.getShownDialogs())
			tip |= "连接不可用,请检查网络设置!".equals(shadowOf((AlertDialog) d).getMessage().toString());
		assertTrue(tip);

		// Menu.FIRST + 1 toggles no-image mode. Its title flips, the setting is stored and the app
		// center reloads with no_pic=1.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertEquals("切换到无图模式", menu.findItem(Menu.FIRST + 1).getTitle());
		main.onOptionsItemSelected(menu.findItem(Menu.FIRST + 1));
		assertTrue(PropertyManager.getInstance().isNoImageMode());
		WebView center = AppContext.getInstance().appCenter.findViewById(R.id.app_center);
		assertTrue(shadowOf(center).getLastLoadedUrl().endsWith("no_pic=1"));
		main.onPrepareOptionsMenu(menu);
		assertEquals("切换到正常模式", menu.findItem(Menu.FIRST + 1).getTitle());

		// Menu.FIRST + 2 needs a network and shows a toast when there is none.
		main.onOptionsItemSelected(menu.findItem(Menu.FIRST + 2));
		assertEquals("网络未连接!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backCancelsShakeOnPageZeroElseGoesHome() {
		MainActivity main = startMain();
		// A back press on page 0 with no shake is consumed and starts nothing.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(nextStarted(main));
		GridView apps = AppContext.getInstance().myApp.findViewById(R.id.my_apps_grid);
		// A long press on the first app turns shake mode on. Back then turns it off and stays on
		// the screen.
		apps.getOnItemLongClickListener().onItemLongClick(apps, null, 0, 0);
		assertTrue(AppContext.getInstance().isShake);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertNull(nextStarted(main));
		assertFalse(AppContext.getInstance().isShake);

		// Off page 0, back starts the home intent even while shake is on.
		apps.getOnItemLongClickListener().onItemLongClick(apps, null, 0, 0);
		main.showPage(1);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Intent.ACTION_MAIN, nextStarted(main));
	}

	/**
	 * Inserts a category row, then one site row per name, each pointing at the category's id. Each
	 * site's URL is the search host followed by the name.
	 */
	private static void category(String name, int index, String... sites) {
		WebSiteType t = new WebSiteType();
		t.name = name;
		t.type_index = index;
		long id = DBManager.getInstance().insertWebSiteType(t);
		for (String site : sites) {
			WebSiteItem w = new WebSiteItem();
			w.name = site;
			w.url = "http://search.example/" + site;
			w.parent_id = id;
			DBManager.getInstance().insertWebSiteItem(w);
		}
	}

	@Test
	public void webSitesGridIsEmptyWithoutCategoriesAndFollowsTheCategoryTapped() {
		MainActivity main = startMain();
		Activity page = main.getLocalActivityManager().getActivity("1");
		ListView types = page.findViewById(R.id.web_types);
		GridView sites = page.findViewById(R.id.web_items);
		// With an empty database the site grid has no items.
		assertEquals(0, sites.getAdapter().getCount());

		category("生活", 2, "weather");
		category("新闻", 1, "today", "sport");
		// The broadcast makes page 1 reload from the database.
		main.sendBroadcast(new Intent("action.website_refresh"));
		ShadowLooper.idleMainLooper();
		// The category inserted with index 1 and two sites is shown first. Tapping row 1 shows the
		// other category's single site, weather.
		assertEquals(2, types.getAdapter().getCount());
		assertEquals(2, sites.getAdapter().getCount());
		types.performItemClick(null, 1, 0);
		assertEquals(1, sites.getAdapter().getCount());
		// A site tap opens WebSearch on that site's URL.
		sites.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WebSearch.class.getName(), open.getComponent().getClassName());
		assertEquals("http://search.example/weather", open.getStringExtra("url"));
	}
}
