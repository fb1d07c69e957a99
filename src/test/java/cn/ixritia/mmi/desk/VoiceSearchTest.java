/*
 * Drives voice input through RecognizerDialog, into which speak types the words and then presses
 * its button. MainActivity started with type 1 shows a recogniser, and its words open
 * SearchActivity with them in the box. Blank words open nothing, and a new intent with type 1
 * brings the recogniser back. Without a network no recogniser opens at all. SearchActivity's own
 * voice fills its box, and its QR button starts the ZXing scan action.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.ui.SearchActivity;

import com.google.zxing.client.android.CaptureActivity;
import com.iflytek.ui.RecognizerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {
	@Rule
	public Host host = new Host();

	/**
	 * Depth-first from v itself, in child order, returning the first view of the type or null. In
	 * the recogniser that is its one EditText and its one Button.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Says the words into the recogniser that is showing. */
	private static void speak(String words) {
		// The last showing RecognizerDialog in the shown list wins. If none is showing, recogniser
		// stays null and getWindow throws.
		Dialog recogniser = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof RecognizerDialog && shown.isShowing())
				recogniser = shown;
		View root = recogniser.getWindow().getDecorView();
		find(root, EditText.class).setText(words);
		find(root, Button.class).performClick();
	}

	@Test
	public void launcherVoiceSearchOpensSearchWithTheWords() {
		Intent voice = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, voice).setup();
		MainActivity main = controller.get();
		// Setup with type 1 has already shown the recogniser, so the words can be spoken without
		// touching any view.
		speak("天气");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		assertEquals("天气", ((EditText) search.findViewById(R.id.edit_text)).getText().toString());
		// The search opened with the words has its submit button visible.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_submit).getVisibility());

		// From the main screen's voice bar; empty speech opens nothing.
		main.findViewById(R.id.speak).performClick();
		// speak opens the voice bar and btn_voice shows the recogniser. A single space then counts
		// as empty speech.
		main.findViewById(R.id.btn_voice).performClick();
		speak(" ");
		assertNull(shadowOf(main).getNextStartedActivity());

		// Launched again with type 1 while running.
		controller.newIntent(voice);
		// The newIntent above made the running activity show the recogniser again. The words go
		// out as the keyWord extra.
		speak("新闻");
		assertEquals("新闻", shadowOf(main).getNextStartedActivity().getStringExtra("keyWord"));
	}

	@Test
	public void firstStartWithoutNetworkOpensNoRecogniser() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before the first start.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", 1)).setup();
		// Every dialog shown, including ones already dismissed, must be something other than a
		// recogniser.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertTrue(!(shown instanceof RecognizerDialog));
	}

	@Test
	public void voiceInSearchFillsTheBoxAndQrScansFromMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = search.findViewById(R.id.edit_text);
		// The box starts with other text, so the assert shows that speech replaces it rather than
		// appending.
		box.setText("旧");
		search.findViewById(R.id.speak).performClick();
		search.findViewById(R.id.btn_voice).performClick();
		speak("天气");
		assertEquals("天气", box.getText().toString());
		// Once speech is done, the voice/QR bar is hidden again.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.title_voice_qr).getVisibility());

		search.findViewById(R.id.speak).performClick();
		search.findViewById(R.id.btn_qr).performClick();
		// The QR button finishes SearchActivity. The started intent carries ZXing's SCAN action to
		// CaptureActivity.
		assertTrue(search.isFinishing());
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
	}
}
