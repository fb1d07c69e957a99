// Stand-in for the iFlytek speech SDK's recogniser dialog: no microphone, the words are typed into
// an EditText and OK hands them to the listener as one final result, then onEnd(null).
package com.iflytek.ui;

import java.util.ArrayList;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	// params ("appid=...") only mattered to the real service.
	public RecognizerDialog(Context context, String params) {
		super(context);
		final EditText input = new EditText(context);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecognizerResult result = new RecognizerResult();
				result.text = input.getText().toString();
				input.setText("");
				dismiss();
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(result);
				if (listener != null) {
					listener.onResults(results, true);
					listener.onEnd(null);
				}
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input);
		layout.addView(ok);
		setContentView(layout);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	// The engine and its grammar only mattered to the real service.
	public void setEngine(String engine, String params, String grammar) {
	}
}
