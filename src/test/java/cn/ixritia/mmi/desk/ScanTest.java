/*
 * Drives the QR path from a freshly set-up MainActivity. ZXing draws a real QR code, its image
 * path goes out through a system property, and CaptureActivity is created from main's intent. The
 * scanner's result is fed back to main, and the tests then check ScanResultDialog, the private
 * "invisible" WebView's client and download listener, and the DownloadManager receiver. Helpers
 * idle the main looper after each step so dialogs, toasts and started activities are visible to
 * the assertions.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.dialog.ScanResultDialog;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** QR scan, the hidden WebView, APK downloads. MyApps' update dialog may show meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * The APK mime type, which sends onDownloadStart to DownloadManager instead of ACTION_VIEW.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	/**
	 * An address rejected with url_from_itunes, both as scanned text and as a redirect during a
	 * hidden load.
	 */
	private static final String ITUNES = "http://itunes.apple.com/cn/app/id1";
	private static final String PAGE = "http://search.example/union/u.jsp?p=page&site=1&key=qr";

	@Rule
	public Host host = new Host();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainActivity main;

	@Before
	public void start() {
		// setup() runs the full lifecycle, so main's views and its "invisible" WebView exist
		// before any scan.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The user starts the scanner with start and holds a QR code of text before it. */
	private void scan(String text, Runnable start) throws Exception {
		// Renders a 240 × 240 matrix pixel by pixel, black (0) for set modules and white
		// otherwise, and saves it as a PNG in the temporary folder.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				picture.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
		File file = tmp.newFile();
		ImageIO.write(picture, "png", file);
		// The path is published under desk.scan.image before the scanner activity is created
		// below.
		System.setProperty("desk.scan.image", file.getPath());
		start.run();
		// start must launch CaptureActivity, and its intent is reused to build the scanner.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		// Only create() runs on the scanner. Its result code and intent are then delivered to main
		// as an activity result, and idling lets main show its dialog or toast.
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, intent).create().get();
		shadowOf(main).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private void scan(String text) throws Exception {
		// By default the scan starts from main's btn_qr.
		scan(text, () -> main.findViewById(R.id.btn_qr).performClick());
	}

	private <T extends Dialog> T shown(Class<T> type) {
		// Keeps the last matching dialog shown, so after repeated scans the newest instance wins.
		// Returns null if none of that type was shown.
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d))
				found = type.cast(d);
		return found;
	}

	private void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private WebView page() {
		// Reads main's private "invisible" field by reflection.
		return ReflectionHelpers.getField(main, "invisible");
	}

	/** Waits out InvisibleLoadTask (5.5 s) for up to ms: the activity then started, or null. */
	private Intent afterWait(long ms) throws InterruptedException {
		Intent next = null;
		// Checks every 100 ms, idling the looper each time, and returns the first started
		// activity. For example, 15000 ms allows about 150 checks, enough for the 5.5 s task.
		for (long end = System.currentTimeMillis() + ms; next == null && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = shadowOf(main).getNextStartedActivity();
		}
		return next;
	}

	/** The system's word that a download ended. */
	private void complete(long id) {
		// Sent through main so receivers registered on the context see it. Idling delivers it.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
	}

	/** The system's download of url, as the app asked for it, or null. */
	private ShadowRequest download(String url) {
		// Scans every DownloadManager row for a COLUMN_URI equal to url and returns the request by
		// its COLUMN_ID. Null means the app never enqueued that url.
		DownloadManager downloads = main.getSystemService(DownloadManager.class);
		Cursor c = downloads.query(new DownloadManager.Query());
		while (c.moveToNext())
			if (url.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI))))
				return shadowOf(shadowOf(downloads).getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
		return null;
	}

	@Test
	public void scannedAddressOpensInBrowserAfterHiddenLoad() throws Exception {
		scan(PAGE);
		ScanResultDialog result = shown(ScanResultDialog.class);
		// Open closes the dialog and loads the scanned address into the hidden WebView rather than
		// starting a browser.
		click(result, R.id.btn_open);
		assertFalse(result.isShowing());
		assertEquals(PAGE, shadowOf(page()).getLastLoadedUrl());

		WebViewClient client = shadowOf(page()).getWebViewClient();
		// Starting a page shows a ProgressDialog.
		client.onPageStarted(page(), PAGE, null);
		ProgressDialog loading = shown(ProgressDialog.class);
		assertTrue(loading.isShowing());
		client.onPageFinished(page(), PAGE);
		// A second load with key=qr2 imitates a redirect. The browser must receive this last
		// finished url, not the scanned one.
		String last = PAGE.replace("key=qr", "key=qr2");
		client.onPageStarted(page(), last, null);
		client.onPageFinished(page(), last);

		Intent browser = afterWait(15000);
		assertEquals(WebSearch.class.getName(), browser.getComponent().getClassName());
		assertEquals(last, browser.getStringExtra("url"));
		// Once the browser starts, the progress dialog is gone.
		assertFalse(loading.isShowing());
	}

	@Test
	public void onlyWebAddressesAreOfferedAndOnlyOpenLoadsThem() throws Exception {
		// The grid lives in the local activity "0". Since the grid ends with qr and add, count - 2
		// is the qr entry, another way to start the scanner.
		GridView apps = main.getLocalActivityManager().getActivity("0").findViewById(R.id.my_apps_grid);
		scan("not a url", () -> apps.performItemClick(null, apps.getAdapter().getCount() - 2, 0));
		assertEquals(main.getString(R.string.url_not_valid), ShadowToast.getTextOfLatestToast());
		scan(ITUNES);
		assertEquals(main.getString(R.string.url_from_itunes), ShadowToast.getTextOfLatestToast());
		// Neither rejected text opened a result dialog.
		assertNull(shown(ScanResultDialog.class));

		scan(PAGE);
		ScanResultDialog result = shown(ScanResultDialog.class);
		// Cancel hides the dialog without loading anything.
		click(result, R.id.btn_cancel);
		assertFalse(result.isShowing());
		String second = "http://portal.example/qr";
		scan(second);
		// A second scan reuses the same dialog instance and puts the new address in result_url.
		assertSame(result, shown(ScanResultDialog.class));
		assertEquals(second, ((TextView) result.findViewById(R.id.result_url)).getText().toString());
		result.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(result.isShowing());
		// Back dismissal loads nothing, so the hidden view has no url yet.
		assertNull(shadowOf(page()).getLastLoadedUrl());
		scan(second);
		// Clicking the address text loads it, just like btn_open.
		click(result, R.id.result_url);
		assertEquals(second, shadowOf(page()).getLastLoadedUrl());
	}

	@Test
	public void downloadsFromHiddenPageGoToDownloadManagerAndInstall() throws Exception {
		// An iTunes redirect stops the load.
		scan(PAGE);
		// The whole test reuses one client and view, since main keeps a single hidden WebView.
		click(shown(ScanResultDialog.class), R.id.btn_open);
		WebViewClient client = shadowOf(page()).getWebViewClient();
		client.onPageStarted(page(), PAGE, null);
		// A redirect to ITUNES mid-load hides the progress dialog and shows the rejection toast.
		client.onPageStarted(page(), ITUNES, null);
		assertFalse(shown(ProgressDialog.class).isShowing());
		assertEquals(main.getString(R.string.url_from_itunes), ShadowToast.getTextOfLatestToast());
		client.onPageFinished(page(), ITUNES);

		String site = "http://download.example/ts/index.jsp";
		scan(site);
		click(shown(ScanResultDialog.class), R.id.btn_open);
		client.onPageStarted(page(), site, null);
		client.onPageFinished(page(), site);
		DownloadListener link = shadowOf(page()).getDownloadListener();
		// An APK link hides progress and toasts with the file name, the url's last path segment.
		link.onDownloadStart("http://download.example/apk/notes.apk", "", "", APK, 0);
		assertFalse(shown(ProgressDialog.class).isShowing());
		assertEquals("开始下载notes.apk...", ShadowToast.getTextOfLatestToast());

		// The system DownloadManager (Robolectric's) fetches it; its receiver takes over.
		ShadowRequest notes = download("http://download.example/apk/notes.apk");
		// A real APK is copied to the requested destination because the receiver reads the package
		// from the file. The label is stored under cn.example.notes with is_install 3, and the
		// file's uri is opened.
		File apk = new File(notes.getDestination().getPath());
		Files.copy(new File("target/stubs-apk/notes.apk").toPath(), apk.toPath());
		notes.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		complete(notes.getId());
		assertEquals("notes.apk下载完成!", ShadowToast.getTextOfLatestToast());
		Cursor saved = DBManager.getInstance().getLabelInstalled("cn.example.notes");
		assertTrue(saved.moveToFirst());
		assertEquals(3, Label.cursorToLabel(saved).is_install);
		saved.close();
		assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());

		// Failed and unknown downloads do nothing.
		link.onDownloadStart("http://download.example/apk/other.apk", "", "", APK, 0);
		// A failed download and the unknown id 99 add no toast after the start toast and start no
		// activity.
		ShadowRequest other = download("http://download.example/apk/other.apk");
		other.setStatus(DownloadManager.STATUS_FAILED);
		complete(other.getId());
		complete(99);
		assertEquals("开始下载other.apk...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The same file name is not fetched again but installed; other types go to ACTION_VIEW.
		link.onDownloadStart("http://portal.example/x/notes.apk", "", "", APK, 0);
		// A link with the same file name, notes.apk, from another host is not enqueued. The
		// existing file is opened again with the 文件已存在 toast.
		assertNull(download("http://portal.example/x/notes.apk"));
		assertEquals("文件已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());
		// Non-APK types are handed to ACTION_VIEW with the link itself.
		link.onDownloadStart("http://download.example/a.txt", "", "", "text/plain", 0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.example/a.txt", view.getDataString());

		// No load in this test ends in a browser start, even after InvisibleLoadTask's delay.
		assertNull(afterWait(8000));
	}
}
