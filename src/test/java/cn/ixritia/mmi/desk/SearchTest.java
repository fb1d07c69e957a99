/*
 * Exercises SearchActivity: engines and category tabs synced by YiChaService, search history
 * stored as DBManager auto values, and local search over contacts, launcher apps and SMS. Phone
 * serves fixed rows from an in-memory SQLite database under the contacts authority and "sms". The
 * helpers idle the looper, read row texts through the adapter, and find the engine popup among the
 * window roots.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.SubCategory;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.ui.SearchActivity;
import cn.ixritia.mmi.desk.service.YiChaService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public Host host = new Host();

	/** The phone's contacts and messages, as their providers answer queries. */
	public static class Phone extends ContentProvider {
		/**
		 * An in-memory database (null path), filled in onCreate.
		 */
		SQLiteDatabase db = SQLiteDatabase.create(null);

		public boolean onCreate() {
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name, starred,"
					+ " times_contacted, contact_presence, photo_id, lookup, has_phone_number)");
			db.execSQL("CREATE TABLE sms (_id, address, person, body, date, type, thread_id)");
			// Only contact 7 and the SMS in thread 5 contain 天气, so a local search for it finds
			// one of each.
			db.execSQL("INSERT INTO contacts (_id, display_name, lookup) VALUES (7, '天气台', 'k7'), (8, '李四', 'k8')");
			db.execSQL("INSERT INTO sms (body, date, thread_id) VALUES ('明天天气晴', 2, 5), ('话费', 1, 6)");
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			if (uri.getPathSegments().size() > 2) { // a contact's lookup uri
				where = "_id=?";
				args = new String[] { uri.getLastPathSegment() };
			}
			// The "sms" authority reads the sms table, and every other authority reads contacts.
			return db.query("sms".equals(uri.getAuthority()) ? "sms" : "contacts", columns, where, args, null, null, order);
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Waits up to 200 × 50 ms = 10 s, then asserts, so a timeout fails the test instead of
		// passing silently.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static int rows(Cursor c) {
		// Counts and closes the cursor, so callers can pass a fresh DBManager query inline.
		int n = c.getCount();
		c.close();
		return n;
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	/** The engine popup's list in its own window, or null when it is not shown. */
	private static ListView popupList() {
		// Idling first lets the popup window attach. Only a root that is shown counts, so a
		// dismissed popup gives null.
		ShadowLooper.idleMainLooper();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			ListView list = root.findViewById(R.id.search_popup_list);
			if (list != null && root.isShown())
				return list;
		}
		return null;
	}

	/**
	 * Returns null when submitting starts nothing, for example for blank or local searches.
	 */
	private static Intent search(SearchActivity search, String keyWord) {
		((EditText) search.findViewById(R.id.edit_text)).setText(keyWord);
		search.findViewById(R.id.search_submit).performClick();
		return shadowOf(search).getNextStartedActivity();
	}

	private static int background(View v) {
		// The drawable resource the view's background was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void searchBarOpensSearchWithSyncedEnginesAndCategoryTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildService(YiChaService.class, new Intent()).create().startCommand(0, 1);
		// The service sync is asynchronous, so the test waits for six subcategories and one engine
		// with id 2 before opening search.
		waitFor(() -> rows(DBManager.getInstance().getSubCategory()) == 6
				&& rows(DBManager.getInstance().getSearchEngines(2)) == 1);
		main.findViewById(R.id.search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		search.findViewById(R.id.search_engine).performClick();
		ListView engines = popupList();
		assertEquals(Arrays.asList("网页", "小说", "MP3", "美图", "软件", "本地搜索"), texts(engines, R.id.name));
		for (int i = 0; i < 6; i++)
			assertNotNull(((ImageView) engines.getChildAt(i).findViewById(R.id.icon)).getDrawable());
		engines.performItemClick(engines.getChildAt(1), 1, 1);
		// The keyword is trimmed and percent-encoded as UTF-8, with the space as %20 and & as %26,
		// then added to the 小说 engine's url.
		Intent web = search(search, " 三体 & 2 ");
		assertEquals("http://search.example/union/u.jsp?p=novel&site=12&key=%E4%B8%89%E4%BD%93%20%26%202",
				web.getStringExtra("url"));

		// One tab a synced category: 网页 has two engines, 小说 one.
		ViewGroup tabs = search.findViewById(R.id.search_category_tabs);
		// There are two tabs. The selected tab gets a "down" background and the other an "up" one,
		// with suffix 1 or 2 by position, and the tip shows only for the first tab.
		View tip = search.findViewById(R.id.search_engine_tip);
		assertEquals(2, tabs.getChildCount());
		assertEquals("小说", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(R.drawable.navigation_up1, background(tabs.getChildAt(0)));
		assertEquals(R.drawable.navigation_down2, background(tabs.getChildAt(1)));
		tabs.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(R.drawable.navigation_down1, background(tabs.getChildAt(0)));
		assertEquals(R.drawable.navigation_up2, background(tabs.getChildAt(1)));
	}

	@Test
	public void historyIsSuggestedByPrefixNewestFirstAndMenuClearsIt() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search.findViewById(R.id.result_list);
		// A blank keyword starts nothing and stores nothing.
		assertNull(search(search, "   "));
		assertEquals(0, rows(DBManager.getInstance().getAutoValues("")));
		// Searches a0 to a20, 21 entries. Repeating a3 then adds no second row.
		for (int i = 0; i <= 20; i++)
			search(search, "a" + i);
		search(search, "a3");
		assertEquals(Arrays.asList("a3"), texts(list, R.id.item_text));
		assertEquals(1, rows(DBManager.getInstance().getAutoValues("a3")));
		// No engine stored yet: the fallback url.
		assertEquals("http://search.example/union/u.jsp?p=page&site=2145958809&key=b",
				search(search, "b").getStringExtra("url"));
		((EditText) search.findViewById(R.id.edit_text)).setText("a");
		// 21 stored entries start with "a" but only 20 are listed, led by a20. Repeating a3 did
		// not move it to the front.
		assertEquals(20, list.getCount());
		assertEquals("a20", texts(list, R.id.item_text).get(0));
		list.performItemClick(null, 0, 0);
		assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("url").endsWith("key=a20"));

		// Menu item 2 clears both the stored history and the list.
		shadowOf(search).clickMenuItem(2);
		assertEquals(0, list.getCount());
		assertEquals(0, rows(DBManager.getInstance().getAutoValues("")));
	}

	@Test
	public void localSearchFindsContactsAppsAndMessagesAndOpensThem() throws Exception {
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Phone.class, "sms");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName weather = new ComponentName("com.example.weather", "com.example.weather.Main");
		// A launcher activity labelled 天气通, so local search finds it as an app.
		shadowOf(pm).addActivityIfNotPresent(weather).nonLocalizedLabel = "天气通";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(weather, launcher);
		SubCategory local = new SubCategory();
		local.name = "本地搜索";
		DBManager.getInstance().insertSubCategory(local);
		// Inserted twice under the same name, yet the popup shows one entry.
		DBManager.getInstance().insertSubCategory(local);

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.search_engine).performClick();
		assertEquals(1, popupList().getCount());
		popupList().performItemClick(null, 0, 0);
		ListView list = search.findViewById(R.id.result_list);
		// A local search starts nothing. Results arrive asynchronously, hence the wait.
		assertNull(search(search, "天气"));
		waitFor(() -> list.getCount() == 3);
		// The results come in the order contact, app, message, and 李四 and 话费 are left out.
		assertEquals(Arrays.asList("天气台", "天气通", "明天天气晴"), texts(list, R.id.item_text));

		list.performItemClick(null, 0, 0);
		// Opening a contact is asynchronous. It starts the lookup uri built from lookup key k7 and
		// _id 7.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("content://com.android.contacts/contacts/lookup/k7/7",
				shadowOf(search).getNextStartedActivity().getDataString());
		list.performItemClick(null, 1, 0);
		assertEquals(weather, shadowOf(search).getNextStartedActivity().getComponent());
		list.performItemClick(null, 2, 0);
		Intent thread = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, thread.getAction());
		// A message opens its conversation by thread_id, 5.
		assertEquals("content://mms-sms/conversations/5", thread.getDataString());

		// A disabled component cannot be started, so the click shows a toast instead.
		pm.setComponentEnabledSetting(weather, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals("无法启动该应用", ShadowToast.getTextOfLatestToast());

		// Results shown, not history: the menu clears only the stored history.
		shadowOf(search).clickMenuItem(2);
		// The shown results stay, while the stored history is emptied.
		assertEquals(3, list.getCount());
		assertEquals(0, rows(DBManager.getInstance().getAutoValues("")));
	}
}
