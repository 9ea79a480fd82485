// Stand-in for the ZXing-based QR code scanner screen: the camera is not used; the scanned text
// is typed into a field instead. OK returns it as the String extra "result" with RESULT_OK.
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The field has the id android.R.id.edit and the button android.R.id.button1.
 */
public class CaptureActivity extends Activity {
	private EditText mResultEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mResultEdit = new EditText(this);
		mResultEdit.setId(android.R.id.edit);
		mResultEdit.setSingleLine(true);
		layout.addView(mResultEdit);

		Button okBtn = new Button(this);
		okBtn.setId(android.R.id.button1);
		okBtn.setText("OK");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", mResultEdit.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(okBtn);

		setContentView(layout);
	}
}
