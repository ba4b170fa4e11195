/*
 * Shows a title with an on/off image that mirrors a boolean preference in the SharedPreferences
 * file named after the app package. The constructor reads the title and preference key from XML
 * attributes, builds both child views and shows the stored state; each tap on the image flips the
 * stored value, swaps the image and notifies the listener if one is set.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.carl.carllib.R;

/**
 * @brief SharedPreferences에 유지하게 되는 항목을 표시하는 View이다.
 * */
public class SharedPItem extends RelativeLayout {

	private String title = ""; 
	private String prefKey = "";
	OnSwitchChangedListener listener;
	public SharedPItem( Context context, AttributeSet attrs ) {
		super( context, attrs );
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.SharedPItem );
		title = a.getString( R.styleable.SharedPItem_title );
		prefKey = a.getString( R.styleable.SharedPItem_shared_p_name );
		
		TextView titleView = new TextView(context);
		titleView.setPadding(5, 0, 0, 0);
		titleView.setText( title );
		titleView.setId(0);
		titleView.setTextSize( 20 );
		titleView.setTextColor(getResources().getColor(R.color.sub_lin_text));
		titleView.setGravity( Gravity.CENTER_VERTICAL );
		final ImageView toggle = new ImageView(context);
		toggle.setPadding(0, 0, 5, 0);
		// Without the change flag this only reflects the stored value, writing it back unchanged;
		// no listener can be set yet at this point.
		updateState(toggle, false);
		toggle.setId(1);
		a.recycle();
		LayoutParams lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		lp.addRule( ALIGN_PARENT_LEFT );
		lp.addRule( CENTER_VERTICAL );
		addView( titleView, lp );
		lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		lp.addRule( ALIGN_PARENT_RIGHT );
		lp.addRule( CENTER_VERTICAL );
		addView( toggle, lp );
		toggle.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				updateState(toggle, true);
			} 
		} );
	}
	
	private void updateState( ImageView view, boolean isChange){
		Context context = getContext();
		// Mode 0 opens the file privately; a missing key reads as false.
		SharedPreferences pref = context.getSharedPreferences( context.getPackageName(), 0 );
		boolean value = pref.getBoolean( prefKey, false );
		if(isChange){
			if(!value){
				value = true;
			}else{
				value = false;
			}
		} 
		if(value){
			// commit writes synchronously, so the value is stored before the listener runs; for
			// true the listener runs before the image changes, for false after.
			pref.edit().putBoolean( prefKey, true ).commit();
			if(listener!=null){
				listener.onChanged(true);
			}
			view.setImageResource(R.drawable.sp_yes);
		}else{
			pref.edit().putBoolean( prefKey, false ).commit();
			view.setImageResource(R.drawable.sp_no);
			if(listener!=null){
				listener.onChanged(false);
			}
		}
		view.invalidate();
	}
	
	/**
	 * The listener receives the new value after every tap.
	 */
	public void setOnSPIchangedListener( OnSwitchChangedListener listener ) {
		this.listener = listener;
	}

	public interface OnSwitchChangedListener{
		public void onChanged(boolean isChecked);
	}
}
