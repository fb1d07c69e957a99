/*
 * Splash screen that shows a full-screen image for two seconds, then starts MainActivity with the
 * incoming "type" extra and finishes. On first launch it saves the init flag. Until the activation
 * flag is set, every pass runs an activation task and asks the launcher for a home-screen
 * shortcut. The shortcut is broadcast only when the launcher's favorites provider has no entry
 * titled with the app's label.
 */
package cn.ixritia.mmi.desk.page.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.task.SubmitInofTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WelcomeActivity extends Activity {
	private ImageView splashView;
	/**
	 * Passed on to MainActivity unchanged.
	 */
	int type = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashView = new ImageView(this);
		splashView.setBackgroundResource(R.drawable.welcome);
		setContentView(splashView);
		handleIntent();
	}

	/**
	 * 获取传递过来的type，无值时为-1
	 */
	private void handleIntent() {
		type = getIntent().getIntExtra("type", -1);
		initData();
	}

	private void initData() {
		if (PropertyManager.getInstance().isFirstInit()) {
			// 第一次初始化
			PropertyManager.getInstance().saveInit();
		}
		// 让splash显示2秒
		splashView.postDelayed(new Runnable() {
			public void run() {
				forword();
			}
		}, 2000);
	}

	private void initSo() {
		// Copies libmsc.so from assets into the app's data directory only if it isn't there yet;
		// an IOException is printed and the copy skipped.
		File f = new File("/data/data/" + getPackageName() + "/libmsc.so");
		if (!f.exists()) {
			try {
				InputStream in = getAssets().open("libmsc.so");
				FileManager.getInstance().writeToFile(in, f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 进入下一个页面
	 */
	public void forword() {
		// The activation check runs before the next screen starts.
		sendActivationMsg();
		Intent i = new Intent();
		i.setClass(WelcomeActivity.this, MainActivity.class);
		i.putExtra("type", type);
		startActivity(i);
		finish();

		// Runs after finish: no enter animation, with left_out as the exit animation.
		overridePendingTransition(0, R.anim.left_out);

	}
	
	public void sendActivationMsg() {
		if (!PropertyManager.getInstance().isSendActivationMsg()) {
			new SubmitInofTask(this).execute();
			addShortcut(this);
		}
	}
	
	private static boolean isInstallShortcut(Context context,String title){
	    boolean isInstallShortcut = false;
	    final ContentResolver cr = context.getContentResolver();
	    Uri CONTENT_URI;
	    // Versions below FROYO query the older launcher's favorites provider; later ones query
	    // launcher2's.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
	          CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
	    } else {
	          CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
	    }
	    Cursor c = cr.query(CONTENT_URI, new String[] { 
	                "title", "iconResource" }, "title=?",
	                new String[] { title }, null);
	     
	    // Any row with a matching title counts as installed; a null cursor counts as not
	    // installed.
	    if (c != null && c.getCount() > 0) {

	        isInstallShortcut = true;
	    }
	    if (c != null) {
	        c.close();
	    }

	    return isInstallShortcut;
	  }
	
	public static void addShortcut(Context cx) {
		String title = null;
		// The shortcut title is the app's label; if the lookup throws, title stays null and is
		// used as is.
		try {
			final PackageManager pm = cx.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(cx.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}
		
		if(!isInstallShortcut(cx, title)){
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			Intent shortcutIntent = cx.getPackageManager()
					.getLaunchIntentForPackage(cx.getPackageName());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			// "duplicate" false asks the launcher not to add a second copy of the shortcut.
			shortcut.putExtra("duplicate", false);
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(cx,
					R.drawable.icon_yicha_desk);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			cx.sendBroadcast(shortcut);
		}
	}
}
