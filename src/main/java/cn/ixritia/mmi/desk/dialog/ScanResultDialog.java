/*
 * Shows a scanned URL in an underlined text view with open and cancel buttons. Tapping the URL or
 * the open button calls cancel(), while the cancel button and the back key call dismiss(). Because
 * cancel() also runs any OnCancelListener and dismiss() does not, such a listener sees only the
 * open actions.
 */
package cn.ixritia.mmi.desk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixritia.mmi.desk.R;

/**
 * 
 * @ClassName: ScanResultDialog
 */
public class ScanResultDialog extends Dialog implements View.OnClickListener{
	private String url;
	private TextView urlView;
	public ScanResultDialog(Context context,String url) {
		super(context, R.style.dialog);
		this.url = url;
	}
	/**
	 * Must only be called after onCreate, since urlView stays null until then.
	 */
	public void setUrl(String url) {
		this.url = url;
		urlView.setText(this.url);
	}
	public String getUrl() {
		return url;
	}
	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_scan_result);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_open).setOnClickListener(this);
		urlView = (TextView) findViewById(R.id.result_url);
		urlView.getPaint().setUnderlineText(true);
		urlView.setText(url);
		urlView.setOnClickListener(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_url:
		case R.id.btn_open:
			cancel();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		dismiss();
	}
}
