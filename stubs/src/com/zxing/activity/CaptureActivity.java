// Stand-in for the zxing QR scanner screen (com.zxing.activity.CaptureActivity, a camera): the scanned text is typed in.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText editText = new EditText(this);
		Button button = new Button(this);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with whatever was typed, even empty text, whereas the camera
				// scanner only returns after a successful decode.
				setResult(RESULT_OK, new Intent().putExtra("result", editText.getText().toString()));
				finish();
			}
		});
		layout.addView(editText);
		layout.addView(button);
		setContentView(layout);
	}
}
