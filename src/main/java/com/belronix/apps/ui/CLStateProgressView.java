/*
 * A centred TextView with the recording tip over a SpinnerDrawable background. It has two
 * palettes: normal (three colours, light grey secondary) and pressed (two colours, another
 * secondary). showPressedState and showNormalState swap them and call applyColor. Callers start
 * and stop the animation, and detaching from the window always stops it.
 */
package com.belronix.apps.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.android.carl.carllib.view.SpinnerDrawable;
import com.belronix.apps.AppResources;

public class CLStateProgressView extends TextView {

	int[] colors = new int[]{
			Color.parseColor("#00FA9A"),
			Color.parseColor("#98FB98"),
			Color.parseColor("#00BFFF")
	};
	int[] pressedColors = new int[]{
			Color.parseColor("#FFB90F"), Color.parseColor("#EE3A8C")
	};
	SpinnerDrawable progressDrawable;
	
	public CLStateProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressDrawable = new SpinnerDrawable(context,this);
		progressDrawable.setColors(colors);
		progressDrawable.setColor2(Color.parseColor("#FFD7D6D6"));
		// 3 dp stroke; at density 2 that is 6 px.
		int strokeWidth = (int) (3*context.getResources().getDisplayMetrics().density);
		progressDrawable.setStroke(strokeWidth, Color.parseColor("#FF000000"));
		setText(AppResources.string.txt_tips_recording);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setTextSize(18);
		setBackground(progressDrawable);
	}
	
	public void startAnimation(){
		progressDrawable.start();
	}
	
	public void stopAnimation(){
		progressDrawable.stop();
	}
	
	public void showPressedState(){
		progressDrawable.setColor2(Color.parseColor("#FFFFF5EE"));
		progressDrawable.setColors(pressedColors);
		progressDrawable.applyColor();
	}
	
	public void showNormalState(){
		progressDrawable.setColor2(Color.parseColor("#FFD7D6D6"));
		progressDrawable.setColors(colors);
		progressDrawable.applyColor();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		progressDrawable.stop();
	}
}
