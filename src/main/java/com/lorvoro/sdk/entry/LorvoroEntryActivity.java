/*
 * onCreate copies the launch intent's SDK keys into a Bundle flagged KEY_START_AS_PLUGIN.
 * launchLorvoRoUI then loads com.mmi.ui.LoginActivity, constructs it with this activity and the
 * loader, and calls its onCreate. Key and touch dispatch and startActivity call the plugin
 * instance directly. onPause, onUserLeaveHint, onActivityResult, onCreateDialog, onDestroy and
 * returnToPreviousView look up the plugin's same-named declared method. Failures are printed and
 * then ignored. Because key events reach the plugin first, the host's volume handling in onKeyDown
 * runs only for keys the plugin leaves unconsumed.
 */
package com.lorvoro.sdk.entry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

/**
 * Hosts a plugin activity loaded through LorvoroSDK.globalDexClassLoader. Lifecycle calls, results,
 * key and touch events are forwarded to it, mostly by reflection.
 */
public class LorvoroEntryActivity extends Activity {

	/**
	 * Kept so the plugin's onCreate can be found on the loaded class itself.
	 */
	private Class pluginClass;
	/**
	 * Static; launchLorvoRoUI sets it and onDestroy drops it with its host.
	 */
	private static Activity pluginActivity = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		try {
			if( pluginActivity != null ){
				result = pluginActivity.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If no plugin is loaded, or it throws, or it doesn't consume the event, the host's own
		// dispatch runs. That is how onKeyDown below receives keys.
		return !result ? super.dispatchKeyEvent(event) : result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			if( pluginActivity != null ){
				result = pluginActivity.dispatchTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return !result ? super.dispatchTouchEvent(ev) : result;
	}
	
	@Override
	public void finish() {
		super.finish();
		// No enter animation; the closing activity slides out with push_down_out.
		overridePendingTransition(0, R.anim.push_down_out);
	}

	public void launchLorvoRoUI(Bundle b, String apkpath) {
		try {
			System.out.println("class "+LorvoroSDK.globalDexClassLoader);
			if(LorvoroSDK.globalDexClassLoader != null){
				// When the loader is null nothing is loaded and pluginActivity is left as it was.
				pluginClass = LorvoroSDK.globalDexClassLoader.loadClass("com.mmi.ui.LoginActivity");
				pluginActivity = (Activity) pluginClass.getConstructor(new Class[]{Activity.class, DexClassLoader.class})
				.newInstance(LorvoroEntryActivity.this, LorvoroSDK.globalDexClassLoader);
				// getDeclaredMethod sees only methods declared on the plugin class itself, so that
				// class must declare onCreate(Bundle). setAccessible is needed because onCreate is
				// protected.
				Method exeMethod = pluginClass.getDeclaredMethod("onCreate", new Class[]{Bundle.class});
				exeMethod.setAccessible(true);
				exeMethod.invoke(pluginActivity, b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// With no plugin loaded, the null dereference is caught and printed, and the result
			// goes nowhere. super.onActivityResult is not called on any path.
			Method method = pluginActivity.getClass().getDeclaredMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class});
			method.setAccessible(true);
			method.invoke(pluginActivity, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动客户端UI，并传递KEY_START_AS_PLUGIN
		Intent intent = getIntent();
		String regID = intent.getStringExtra(LorvoroSDK.APP_KEY);
		String advertiseID = intent.getStringExtra(LorvoroSDK.AD_KEY);
		String LorvoroSdkVersion = intent.getStringExtra("LORVORO_SDK_VERSION");
		String LorvoroSdkUUID = intent.getStringExtra("LORVORO_SDK_UUID");
		Bundle args = new Bundle();
		// Marks the start as plugin-hosted for the loaded UI, alongside the keys and dexpath
		// copied below.
		args.putBoolean("KEY_START_AS_PLUGIN", true);
		args.putString(LorvoroSDK.APP_KEY, regID);
		args.putString(LorvoroSDK.AD_KEY, advertiseID);
		args.putString("LORVORO_SDK_VERSION", LorvoroSdkVersion);
		args.putString("LORVORO_SDK_UUID", LorvoroSdkUUID);
		args.putString("dexpath", LorvoroSDK.getInstance().getApkPath());
		launchLorvoRoUI(args, LorvoroSDK.getInstance().getApkPath());
		// exitLorvoRo is also called in onResume, onUserLeaveHint and onDestroy.
		LorvoroSDK.getInstance().exitLorvoRo();
		SdkLog.log("onCreate", "onCreate");
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		try {
			Method method = pluginActivity.getClass().getDeclaredMethod("onCreateDialog", new Class[]{int.class});
			method.setAccessible(true);
			// Stays null when the plugin class declares no onCreateDialog(int) or the call throws.
			dialog = (Dialog) method.invoke(pluginActivity, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// The host's own teardown and the SDK exit run first, then the plugin's onDestroy.
		super.onDestroy();
		LorvoroSDK.getInstance().exitLorvoRo();
		SdkLog.log("222", "destroy");
		try {
			Method method = pluginActivity.getClass().getDeclaredMethod("onDestroy",new Class[]{});
			method.setAccessible(true);
			method.invoke(pluginActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared so a later host instance doesn't see the previous plugin through the static
		// field.
		pluginActivity = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch (event.getKeyCode()) {
			// Both volume keys adjust the music stream, showing the system volume UI with a sound.
			// Returning true keeps the default key handling from also running.
			case KeyEvent.KEYCODE_VOLUME_UP:
				((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				result = true;
				break;
				
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				result = true;
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Forwarded after the host's own onPause.
			Method method = pluginActivity.getClass().getDeclaredMethod("onPause", new Class[]{});
			method.setAccessible(true);
			method.invoke(pluginActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkLog.log("onResume", "onResume");
		// Only the SDK exit runs here; the plugin's onResume is not invoked.
		LorvoroSDK.getInstance().exitLorvoRo();
	}

	// 用户离开页面（如按home键）时退出QPlus并通知插件
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The exit runs before the plugin is notified.
		LorvoroSDK.getInstance().exitLorvoRo();
		
		try {
			Method method = pluginActivity.getClass().getDeclaredMethod("onUserLeaveHint", new Class[]{});
			method.setAccessible(true);
			method.invoke(pluginActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通过该方法返回上一级页面
	protected void returnToPreviousView() {
		// Unlike the lifecycle forwards, this checks for a loaded plugin first and does nothing
		// without one.
		if( pluginActivity != null ){
			try {
				Method method = pluginActivity.getClass().getDeclaredMethod("returnToPreviousView",new Class[]{});
				method.setAccessible(true);
				method.invoke(pluginActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// While a plugin is loaded, launches go through its startActivity. If that throws, the
		// error is printed and the activity is not started.
		if( pluginActivity != null ){
			try {
				pluginActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			super.startActivity(intent);
		}
	}
}
