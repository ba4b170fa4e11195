/*
 * Shows the text passed in the "content" intent extra in a full-screen, centered TextView, black
 * on white, and copies that text to the clipboard on a long press with a success toast.
 */
package com.android.carl.Media.qrcode;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.view.DiaDD;

public class QRCodeContentAC extends BaseAC {

    TextView textView;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        textView = new TextView(this);
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // The TextView is the whole content view, and no layout resource is inflated.
        setContentView(textView);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setText(textView.getText().toString());
                DiaDD.showToastResource(getActivity(), R.string.txt_copy_success);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
        Intent intent = getIntent();
        // With no intent or no "content" extra the text is never set and the view stays blank.
        if (intent != null) {
            if (intent.getStringExtra("content") != null) {
                String content = intent.getStringExtra("content");
                textView.setText(content);
            }
        }
    }
}
