// Not a stand-in: the README's start command, mvn -q test -Dtest=DeskRun. With the stand-in server
// up (Host), it runs the app under Robolectric as a phone would from its launcher activity, lets
// the background sync finish, saves the main screen to target/desk-main.png and prints each page.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import cn.ixritia.mmi.desk.Host;
import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.model.WebSiteItem;
import cn.ixritia.mmi.desk.model.WebSiteType;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.service.YiChaService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeskRun {
	private static final List<String> REFRESHES = List.of("action.my_app_refresh", "action.refresh_category",
			"action.website_refresh", "action.refresh_sub_category");

	@Rule
	public Host host = new Host();

	@Test
	public void run() throws Exception {
		// Robolectric has made the manifest's Application; the system now runs the service it started.
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(YiChaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();

		// The sync is done when its four refreshes are sent and no task thread (icons) still runs.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && !(sent().containsAll(REFRESHES) && !tasksRunning())) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
		System.out.println("sync: " + (sent().containsAll(REFRESHES) ? "done" : "not finished in 30 s") + ", sent " + sent());

		View decor = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/desk-main.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen (" + shot.getWidth() + "x" + shot.getHeight() + "): target/desk-main.png");

		Activity[] pages = new Activity[4];
		for (int i = 0; i < 4; i++)
			pages[i] = main.getLocalActivityManager().getActivity(String.valueOf(i));
		List<String> labels = new ArrayList<String>();
		for (Object o : items(pages[0], R.id.my_apps_grid))
			labels.add(((Label) o).name);
		List<String> types = new ArrayList<String>();
		for (Object o : items(pages[1], R.id.web_types))
			types.add(((WebSiteType) o).name);
		List<String> sites = new ArrayList<String>();
		for (Object o : items(pages[1], R.id.web_items))
			sites.add(((WebSiteItem) o).name);
		System.out.println("page 0, my apps: " + labels);
		System.out.println("page 1, web sites: categories " + types + ", sites " + sites);
		System.out.println("page 2, app center: " + url(pages[2], R.id.app_center));
		System.out.println("page 3, download site: " + url(pages[3], R.id.webview_download));
	}

	private static List<String> sent() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
			actions.add(i.getAction());
		return actions;
	}

	private static boolean tasksRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith("cn.ixritia.mmi.desk.task."))
				return true;
		return false;
	}

	private static List<Object> items(Activity page, int id) {
		AdapterView<?> view = page.findViewById(id);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < view.getCount(); i++)
			items.add(view.getItemAtPosition(i));
		return items;
	}

	private static String url(Activity page, int id) {
		return shadowOf((WebView) page.findViewById(id)).getLastLoadedUrl();
	}
}
