/*
 * Drives the home screen: a swipeable page flow with a position indicator, a search bar whose
 * engine icon comes from sub-categories read from the database, a draggable floating button, voice
 * search and QR scanning. Voice results build up in a buffer, and when recognition ends they open
 * the search screen. A scanned URL is checked and shown in a dialog; cancelling that dialog loads
 * the URL in an offscreen WebView, whose page finishes start or redirect a background load task
 * and whose downloads either fetch an APK or go to another app. The activity registers itself in
 * the shared app context and shares the selected search engine index through it.
 */
package cn.ixritia.mmi.desk.page.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.dialog.ScanResultDialog;
import cn.ixritia.mmi.desk.manager.DisplayManager;
import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.model.SubCategory;
import cn.ixritia.mmi.desk.page.adapter.ImageAdapter;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.view.PointView;
import cn.ixritia.mmi.desk.page.view.ViewFlow;
import cn.ixritia.mmi.desk.page.web.WebViewHelper.InvisibleLoadTask;
import cn.ixritia.mmi.desk.task.CheckUpdateTask;
import cn.ixritia.mmi.desk.util.DownloadApkHelper;
import cn.ixritia.mmi.desk.util.NetWorkUtil;

import com.google.zxing.client.android.CaptureActivity;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.mobclick.android.MobclickAgent;
import com.lorvoro.sdk.entry.LorvoroSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts child activities as an ActivityGroup and is itself the listener for its view clicks and
 * for the speech recognizer's callbacks.
 */
public class MainActivity extends ActivityGroup implements OnClickListener, RecognizerDialogListener {

	private static final String DEBUG_TAG = "MainActivity";
	private static final int REQ_CODE_SCAN = 1;
	/**
	 * Index of the page shown by the view flow, kept by setCurrentIndex; the back key handling
	 * reads it to tell whether page 0 is active.
	 */
	public int currentPoint = 0;
	private RecognizerDialog iatDialog;
	private EditText keyWord;
	private ImageView speak;
	private ImageView lorvoroBtn;
	private ViewFlow viewFlow;
	private ImageAdapter adapter;
	/**
	 * Collects recognized text across onResults calls; onEnd reads and clears it, so each
	 * recognition session starts empty.
	 */
	private StringBuilder sb = new StringBuilder();

	private PopupWindow listPopupWindow, lorvoroPopupWindow;
	private View popupLayout;
	private ListView popupList;
	private ImageView searchEngineIcon;

	private SubCategoryAdapter subAdapter;
	private List<SubCategory> data;

	private DisplayMetrics metrics;
	/**
	 * Floating button side in dp; qBtnSize holds the same size in pixels once initView has run.
	 */
	private final int qBtnSizeInDp = 50;
	private int qBtnSize;
	/**
	 * Top-left corner of the floating button in window pixels; it starts at the bottom-right
	 * corner and shifts with each drag step.
	 */
	private int mScreenX;
	private int mScreenY;
	/**
	 * Touch point recorded on ACTION_DOWN, relative to the button, used as the drag origin.
	 */
	private int dx_down, dy_down;

	/**
	 * Set once a drag exceeds 6 px on either axis; it decides whether ACTION_UP is consumed.
	 */
	private boolean moved = false;

	private View searchLayout;
	private View voiceQRLayout;

	/**
	 * State of the offscreen scan-result load: the task started after a page finishes, whether the
	 * loading dialog was dismissed, the WebView itself and its progress dialog.
	 */
	private InvisibleLoadTask task;
	private boolean dialogCanceled = false;
	private WebView invisible;
	private ProgressDialog pageLoading;

	private ScanResultDialog resultDialog;

	// Sub-categories synced after onCreate reach the engine popup through this.
	private BroadcastReceiver subCategoryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads data from the database and installs a new adapter, because the old adapter
			// still holds the previous list.
			initSearchData();
			subAdapter = new SubCategoryAdapter(MainActivity.this, data);
			popupList.setAdapter(subAdapter);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Publishes this instance so other components can reach it through the shared context.
		AppContext.getInstance().main = this;
		metrics = DisplayManager.getInstance(this).getMetrics();
		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.app_id));
		iatDialog.setListener(this);
		initView();
		// Registered after initView so popupList exists when the first broadcast arrives;
		// onDestroy unregisters it.
		registerReceiver(subCategoryReceiver, new IntentFilter(BaseActivity.ACTION_REFRESH_SUB_CATEGORY));
		handleIntent();
		showNoNetTip();
	}

	public void showQPopupWindow() {
		// Places the button at the bottom-right corner: a 50 dp button at density 2 is 100 px, so
		// on a 720x1280 screen the origin is (620, 1180).
		mScreenX = metrics.widthPixels - qBtnSize;
		mScreenY = metrics.heightPixels - qBtnSize;
		// Needs the window token of main_layout, which is why initView posts this call instead of
		// making it directly.
		lorvoroPopupWindow.showAtLocation((View) findViewById(R.id.main_layout), Gravity.TOP | Gravity.LEFT, mScreenX, mScreenY);
	}

	private void showNoNetTip() {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			notConnected();
		}
	}

	/**
	 * A cancelable dialog: the negative button ends the process, and the positive button opens the
	 * wireless settings.
	 */
	private void notConnected() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("连接不可用,请检查网络设置!");
		builder.setCancelable(true);
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
		});
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// onActivityResult handles only REQ_CODE_SCAN, so returning from settings with
				// code 0 triggers nothing here.
				startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		// A type extra of 1 asks the screen to open straight into voice search.
		int type = intent.getIntExtra("type", 0);
		if (type == 1) {
			// On a first app start without a network, no voice dialog is shown.
			if (PropertyManager.getInstance().isFirstAppInit() && !NetWorkUtil.isNetworkAvailable(this))
				return;

			iatDialog.setEngine("vsearch", null, null);
			iatDialog.show();
		}
	}

	private void initView() {
		adapter = new ImageAdapter(this);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(adapter);
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				setCurrentIndex(position);
			}
		});
		findViewById(R.id.search).setOnClickListener(this);
		speak = (ImageView) findViewById(R.id.speak);
		searchEngineIcon = (ImageView) findViewById(R.id.search_engine);
		keyWord = (EditText) findViewById(R.id.edit_text);
		initSearchData();
		// popupWindow
		popupLayout = getLayoutInflater().inflate(R.layout.search_popup_window, null);
		popupList = (ListView) popupLayout.findViewById(R.id.search_popup_list);
		subAdapter = new SubCategoryAdapter(this, data);
		popupList.setAdapter(subAdapter);

		// voice_qr layout and search layout
		searchLayout = findViewById(R.id.title_search);
		voiceQRLayout = findViewById(R.id.title_voice_qr);

		// 奇加qplus
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lorvoroBtn = (ImageView) inflater.inflate(R.layout.lorvoro_btn, null);
		lorvoroBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 初始化并启动QplusSDK
				Bundle bundle = new Bundle();
				bundle.putString(LorvoroSDK.APP_KEY,
						"LORVORO_APPLICATION_REGID_PLACEHOLDER");
				LorvoroSDK.getInstance().Init(MainActivity.this, bundle);
				LorvoroSDK.getInstance().startLorvoro(MainActivity.this);

			}
		});

		qBtnSize = DisplayManager.getInstance(this).convertDpToPx(qBtnSizeInDp);
		// The constructor makes the window focusable, and the next line turns that off so the
		// floating button does not take key focus from the activity.
		lorvoroPopupWindow = new PopupWindow(lorvoroBtn, qBtnSize, qBtnSize, true);
		lorvoroPopupWindow.setFocusable(false);
		lorvoroPopupWindow.setOutsideTouchable(true);
		// Posted so the popup is shown only after the layout is attached; showing it during
		// onCreate would have no window token to attach to.
		findViewById(R.id.main_layout).post(new Runnable() {

			@Override
			public void run() {
				showQPopupWindow();
			}
		});

		setlistener();

	}

	private void initSearchData() {
		// A new list each call, so the receiver's rebuild replaces the old contents instead of
		// appending to them.
		data = new ArrayList<SubCategory>();
		Cursor c = DBManager.getInstance().getSubCategory();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					SubCategory sc = SubCategory.cursorToModel(c);
					// Duplicates are dropped by SubCategory equality, and order follows the
					// cursor; a null cursor leaves data empty.
					if (!data.contains(sc)) {
						data.add(sc);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
	}

	private void setlistener() {
		speak.setOnClickListener(this);
		searchEngineIcon.setOnClickListener(this);
		findViewById(R.id.btn_voice).setOnClickListener(this);
		findViewById(R.id.btn_qr).setOnClickListener(this);
		findViewById(R.id.voice_qr_cancel).setOnClickListener(this);
		popupList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A click happens while the popup is showing, so this toggle dismisses it.
				getPopupWindow(null);
				// The chosen index into data lives in the app context; the icon is reloaded only
				// when the choice changes.
				if (AppContext.getInstance().currentSearchIndex != position) {
					AppContext.getInstance().currentSearchIndex = position;
					searchEngineIcon.setImageBitmap(data.get(position).getIcon(
							MainActivity.this));
				}

			}
		});

		lorvoroBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// There is no break, so DOWN falls through to MOVE; there the deltas are zero, and
				// the window is updated at its current spot.
				case MotionEvent.ACTION_DOWN:
					dx_down = (int) event.getX();
					dy_down = (int) event.getY();
					Log.i(DEBUG_TAG, "down: dx_down=" + dx_down + ", dy_down" + dy_down);
					moved = false;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getX();
					int dy = (int) event.getY();
					Log.i(DEBUG_TAG, "before: mScreenX=" + mScreenX + ", mScreenY="
							+ mScreenY + ", dx=" + dx + ", dy=" + dy);
					// Shifts the window by the finger's offset from the down point: down at
					// (10,10) and move at (25,12) shifts it 15 px right and 2 px down.
					int deltaX = dx - dx_down;
					mScreenX = mScreenX + deltaX;
					int deltaY = dy - dy_down;
					mScreenY = mScreenY + deltaY;
					if (Math.abs(deltaX) > 6 || Math.abs(deltaY) > 6)
						moved = true;
					Log.i(DEBUG_TAG, "after: mScreenX=" + mScreenX + ", mScreenY="
							+ mScreenY);
					// Width and height of -1 keep the popup's current size.
					lorvoroPopupWindow.update(mScreenX, mScreenY, -1, -1);
					break;

				case MotionEvent.ACTION_UP:
					// After a drag, consuming UP keeps the click listener (Lorvoro start) from
					// firing. A tap returns false and the click goes through.
					return moved;
				}
				return false;
			}
		});

		keyWord.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event is consumed (true), so the field never takes focus or shows a
				// keyboard; a press opens the search screen instead, except during first
				// initialization.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (!PropertyManager.getInstance().isFirstInit()) {
						goSearch();
					}
				}
				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The index comes from the app context and may have been changed elsewhere; when the
		// adapter gives no item, a fallback SubCategory supplies the icon.
		SubCategory sc = subAdapter.getItem(AppContext.getInstance().currentSearchIndex);
		if (sc == null) {
			sc = new SubCategory();
			sc.icon = "网页";
		}
		searchEngineIcon.setImageBitmap(sc.getIcon(this));
		// Clears the flag after it is used once, sending the background and app-list refresh
		// broadcasts a single time per change.
		if (AppContext.getInstance().isAppChanged) {
			sendBroadcast(new Intent(BaseActivity.ACTION_CHANGE_BG));
			sendBroadcast(new Intent(BaseActivity.ACTION_MY_APP_REFRESH));
			AppContext.getInstance().isAppChanged = false;
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the popups and the WebView are released so they
		// don't outlive the window.
		unregisterReceiver(subCategoryReceiver);
		lorvoroPopupWindow.dismiss();
		if (listPopupWindow != null) {
			listPopupWindow.dismiss();
		}
		if (invisible != null) {
			invisible.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Same voice-search shortcut as handleIntent for an activity that is already running,
			// without the first-start network check.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				iatDialog.setEngine("vsearch", null, null);
				iatDialog.show();
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search: {
			goSearch();
		}
			break;
		case R.id.speak: {
			// Swaps the title bar between search mode and voice/QR mode; these branches and onEnd
			// always switch the two layouts together.
			searchLayout.setVisibility(View.INVISIBLE);
			voiceQRLayout.setVisibility(View.VISIBLE);
		}
			break;
		case R.id.voice_qr_cancel: {
			searchLayout.setVisibility(View.VISIBLE);
			voiceQRLayout.setVisibility(View.INVISIBLE);
		}
			break;
		case R.id.search_engine_tip:
		case R.id.search_engine: {
			// Anchors the engine list under the tapped view, or closes it if it is already open.
			getPopupWindow(v);
		}
			break;
		case R.id.btn_voice: {
			// Records an analytics event before the recognizer opens.
			MobclickAgent.onEvent(this, AppContext.UMCLICK_FOR_SPEAK);
			iatDialog.setEngine("vsearch", null, null);
			iatDialog.show();
		}
			break;
		case R.id.btn_qr: {
			startScanActivity();
		}
			break;
		default:
			break;
		}
	}

	public void startScanActivity() {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		// A zero display time returns the scan result without a pause on the scanner screen.
		intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
		startActivityForResult(intent, REQ_CODE_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only successful scans for this request code; the text must match the web URL
		// pattern and must not point at the store host before the dialog shows.
		if (resultCode == RESULT_OK && requestCode == REQ_CODE_SCAN && data != null) {
			String result = data.getStringExtra("SCAN_RESULT");
			// when url is not valid
			if (!Patterns.WEB_URL.matcher(result).matches()) {
				Toast.makeText(this, R.string.url_not_valid, Toast.LENGTH_SHORT).show();
			}
			// apple app url is not opened
			else if (isAppleUrl(result)) {
				Toast.makeText(this, R.string.url_from_itunes, Toast.LENGTH_SHORT)
						.show();
			} else {
				showScanResultDialog(result);
			}
		}
	}

	private void showScanResultDialog(final String result) {
		// The WebView and the dialog are created once and then reused; a later scan only replaces
		// the dialog's URL.
		if (invisible == null)
			initInvisibleWebView();
		if (resultDialog == null) {
			resultDialog = new ScanResultDialog(this, result);
			resultDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling, not dismissing, the dialog is what loads the URL offscreen; the
					// dialog's current URL is read because it may differ from the first scan.
					String url = ((ScanResultDialog) dialog).getUrl();
					invisible.loadUrl(url);
				}
			});
		} else {
			resultDialog.setUrl(result);
		}
		resultDialog.show();

	}

	public void setDialogCanceled(boolean canceled) {
		this.dialogCanceled = canceled;
	}

	private void initInvisibleWebView() {
		invisible = new WebView(this);
		invisible.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(DEBUG_TAG, "onPageStarted");
				// Each new page resets the flag, so an earlier dismissal does not block the
				// handling of this page's finish.
				dialogCanceled = false;
				if (pageLoading == null) {
					pageLoading = new ProgressDialog(MainActivity.this);
					pageLoading.setMessage(getResources()
							.getString(R.string.loading));
					// Any dismissal, by the user or by code, marks the load canceled and stops the
					// page; a running task is also marked as downloading, so later finishes don't
					// redirect it.
					pageLoading.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							Log.i(DEBUG_TAG, "onDismiss");
							// 对话框消失时设置为true
							dialogCanceled = true;
							// 停止页面加载
							invisible.stopLoading();
							// if the task is still running, mark its download
							// as started
							if (task != null) {
								if (task.getStatus() == Status.RUNNING)
									task.setDownloadStart();
								Log.i(DEBUG_TAG, task.getStatus().toString());
							}
						}
					});
				}

				// Redirects can lead to the store host as well, so the check repeats here for
				// every page that starts.
				if (isAppleUrl(url)) {
					view.stopLoading();
					if (pageLoading.isShowing())
						pageLoading.dismiss();
					Toast.makeText(MainActivity.this, R.string.url_from_itunes,
							Toast.LENGTH_SHORT)
							.show();
				} else if (!pageLoading.isShowing()) {
					pageLoading.show();
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(DEBUG_TAG, "onPageFinished");
				// Skipped after the loading dialog was dismissed. A running task that is not yet
				// downloading takes the newest URL; a pending task is left as is; with no task, or
				// a finished one, a new task starts.
				if (!dialogCanceled) {
					if (task != null && task.getStatus() != Status.FINISHED) {
						if (task.getStatus() == Status.RUNNING && !task.isDownloading())
							task.setUrl(url);
					} else {
						task = new InvisibleLoadTask(MainActivity.this);
						task.setUrl(url);
						task.execute();
					}
				}

			}

		});
		invisible.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Marks the task so later page finishes leave it alone, and hides the loading
				// dialog.
				if (task != null) {
					task.setDownloadStart();
					dismissLoadingDialog();
				}
				// The APK mime type is downloaded in the app; any other type is handed to a
				// viewing app through ACTION_VIEW.
				if ("application/vnd.android.package-archive".equals(mimetype)) {
					// 直接下载apk
					DownloadApkHelper.getInstance(MainActivity.this).download(url);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

	}

	private boolean isAppleUrl(String url) {
		Uri uri = Uri.parse(url);
		// Text with no authority, such as a bare word, gives null and so returns false.
		String authority = uri.getEncodedAuthority();
		return authority != null && authority.contains("itunes.apple.com");
	}

	private void getPopupWindow(View v) {
		if (listPopupWindow == null) {
			// The width is a fixed 234 px; a background drawable is needed so the popup closes on
			// an outside touch or the back key.
			listPopupWindow = new PopupWindow(popupLayout, 234,
					LayoutParams.WRAP_CONTENT);
			listPopupWindow.setFocusable(true);
			listPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		if (!listPopupWindow.isShowing()) {
			// Shown 19 px right and 1 px up from the anchor's bottom-left corner.
			listPopupWindow.showAsDropDown(v, 19, -1);
		} else {
			listPopupWindow.dismiss();
		}
	}

	@Override
	public void onEnd(SpeechError error) {
		// Empty or whitespace-only text means nothing was recognized, so no search opens; the
		// buffer is cleared either way.
		String keyWord = sb.toString().trim();
		if (!"".equals(keyWord)) {
			searchLayout.setVisibility(View.VISIBLE);
			voiceQRLayout.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, SearchActivity.class).putExtra("keyWord",
					keyWord));
		}
		sb.setLength(0);
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Each batch is appended to sb, and the search waits for onEnd.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		sb.append(builder);
	}

	private void goSearch() {
		Log.d("goSearch", "-------goSearch");
		startActivity(new Intent(this, SearchActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Created with an empty title, which onPrepareOptionsMenu fills in each time the menu
		// opens.
		menu.add(1, Menu.FIRST + 1, 1, "");
		menu.add(1, Menu.FIRST + 2, 2, "检查更新");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(Menu.FIRST + 1);
		// The title follows the saved no-image flag, which selecting the item flips.
		if (PropertyManager.getInstance().isNoImageMode()) {
			item.setTitle("切换到正常模式");
		} else {
			item.setTitle("切换到无图模式");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// Flips the saved no-image setting, then reloads the app center page so it takes effect.
		case Menu.FIRST + 1: {
			if (PropertyManager.getInstance().isNoImageMode()) {
				PropertyManager.getInstance().saveWebSetting(false);
				Toast.makeText(this, "已切换至正常模式，您可以在MENU菜单中重新设置浏览模式",
						Toast.LENGTH_LONG).show();
			} else {
				PropertyManager.getInstance().saveWebSetting(true);
				Toast.makeText(this, "已切换至无图模式，您可以在MENU菜单中重新设置浏览模式",
						Toast.LENGTH_LONG).show();
			}
			AppContext.getInstance().appCenter.loadUrl();
		}
			break;
		case Menu.FIRST + 2: {
			checkUpdate();
		}
			break;
		default:
			break;
		}

		return true;
	}

	private void checkUpdate() {
		// The update check runs only with a network; otherwise a toast reports no connection.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			CheckUpdateTask ct = new CheckUpdateTask(this);
			ct.execute();
		} else {
			Toast.makeText(this, "网络未连接!", Toast.LENGTH_SHORT).show();
		}
	}

	public void setCurrentIndex(int position) {
		// Keeps currentPoint and the dot indicator in step with the page flow.
		currentPoint = position;
		((PointView) findViewById(R.id.point_view)).setCurrentPosition(position);
	}

	public void showPage(int pageIndex) {
		viewFlow.snapToScreen(pageIndex);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first back press down is consumed; the release, unless canceled, does the work;
		// repeated downs go to the default handling.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				// consume the first back key press
			} else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
				Log.i(DEBUG_TAG, "dispatchKeyEvent");
				// On page 0 while the icons shake, back cancels delete mode; otherwise it opens
				// the home screen and leaves this activity running.
				if (currentPoint == 0 && AppContext.getInstance().isShake) {
					sendBroadcast(new Intent(BaseActivity.ACTION_CANCEL_DELETE));
				} else {
					Intent home = new Intent(Intent.ACTION_MAIN);
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					home.addCategory(Intent.CATEGORY_HOME);
					startActivity(home);
				}
			} else {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void dismissLoadingDialog() {
		// Does nothing when no dialog exists or it is hidden; a dismissal runs the listener that
		// marks the load canceled.
		if (pageLoading != null && pageLoading.isShowing()) {
			pageLoading.dismiss();
		}
	}
}
