/*
 * Places a clickable image badge over an activity's content frame and reacts to taps on it.
 * showBadge posts to the content view's queue, so addBadge runs later on the UI thread, positions
 * the image by index and registers this object as its listener. On a tap, onClick checks the about
 * string resource for a marker and shows either the about dialog or a warning dialog through
 * DiaDD.
 */
package com.android.carl.carllib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.view.DiaDD;

public class AboutBadge implements View.OnClickListener
{

	/**
	 * Each call adds another badge and nothing removes earlier ones. Index 1 to 4 picks top-left,
	 * top-right, bottom-left or bottom-right, 5 centres it, and any other value keeps the params'
	 * default gravity.
	 */
	private void addBadge (final Activity activity, int index)
	{
		FrameLayout decorView = (FrameLayout) activity.findViewById(android.R.id.content);
		ImageView badge = new ImageView(activity);
		badge.setImageResource(R.drawable.yido_techs);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		switch (index)
		{
		case 1:
			params.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 2:
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case 3:
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;

		case 4:
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case 5:
			params.gravity = Gravity.CENTER;
			break;
		default:
			break;
		}
		badge.setOnClickListener(this);
		decorView.addView(badge, params);

	}

	public void showBadge (final Activity activity, final int index)
	{

		FrameLayout decorView = (FrameLayout) activity.findViewById(android.R.id.content);
		decorView.post(new Runnable()
		{

			@Override
			public void run ()
			{
				addBadge(activity, index);
			}
		});

	}

	@Override
	public void onClick (View v)
	{

		Context context = v.getContext();

		String about = context.getResources().getString(R.string.about);
		if (about.contains("info@vendor.example"))
		{
			DiaDD.showResDialogWithView(context, null, R.string.txt_about, R.string.txt_ok, null, -1, null, R.string.about, v);
		}
		else
		{
			TextView tv = new TextView(context);
			tv.setTextSize(15);
			tv.setTextColor(Color.BLACK);
			tv.setText("您正在使用非官方版本。\nYour are using a none official version.");
			DiaDD.showDialog(context, null, "Warning", "OK", null, null, null, tv, v);
		}
	}
}
