package com.android.carl.Media;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.UuidHelper;
import com.android.carl.carllib.util.StringHandle;

/**
 * Sends the typed feedback, with an optional email, through CLCenterClient.sendFeedBack, or says
 * that the server is not connected.
 */
public class FeedBackAC extends BaseAC {
	EditText contentField, emailField;

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.feedback_ac);
		contentField = (EditText) findViewById(R.id.feedback_content);
		emailField = (EditText) findViewById(R.id.feedback_email);
		findViewById(R.id.feedback_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String content = contentField.getText().toString();
		if (StringHandle.isEmpty(content)) {
			return;
		}
		// With no CL Center connection nothing can be sent: the text stays for a later try.
		if (!CLCenterClient.getInstance().isConnected()) {
			showMessage(R.string.warn_fail_connect);
			return;
		}
		final String typed = emailField.getText().toString();
		final String email = StringHandle.isEmpty(typed) ? null : typed;
		final String uuid = UuidHelper.getUuid(this);
		runInBackground(new Runnable() {
			@Override
			public void run() {
				CLCenterClient.getInstance().sendFeedBack(content, uuid, email);
			}
		});
		finish();
	}
}
