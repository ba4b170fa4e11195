/*
 * Runs a step-by-step tutorial as a full-screen PopupWindow holding a HintView that highlights an
 * optional target view with a message. show replaces any current popup, then attachListeners arms
 * the awaitingAdvance flag. The first click on the hint or dismissal of the popup reports the
 * current step to the listener and increments it. advance() reports a step directly, without the
 * flag. The listener usually responds by calling show again for the next step.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.android.carl.carllib.view.HintView;

public class HelpWindow {
	PopupWindow popup;
	Context context;
	/**
	 * Post-incremented on each report, so the first onStep call receives 0.
	 */
	int step;
	
	/**
	 * Shared by the click and dismiss handlers, so a click followed by the popup's dismissal
	 * advances only once.
	 */
	boolean awaitingAdvance;
	
	HelpWindowListener listener;
	
	
	 
	public HelpWindow(Context context){
		this.context=context;
	}

    private void attachListeners(View v){
    	awaitingAdvance=true;
    	Log.e("help window", "set LS");
        v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("helpWindow click", awaitingAdvance+"  "+(listener==null));
				if (listener!=null&&awaitingAdvance){
					awaitingAdvance=false;
					listener.onStep(HelpWindow.this, step++);
				}else{
					awaitingAdvance=false;
					return;
				}
				
				
			}
	 		
       });
	 	popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
	 		
	 		public void onDismiss () {
	 			Log.d("helpWindow miss", awaitingAdvance+"");
				if (listener!=null&&awaitingAdvance){
					awaitingAdvance=false;
					listener.onStep(HelpWindow.this, step++);
				}
				else{
					awaitingAdvance=false;
					return;
				}	
			}
	 	
	 	});
    }

	public void dismiss(){
		if (popup!=null&&popup.isShowing()){
			popup.dismiss();
		}
	}
	
    public void show(Context c, View anchor, View interactive, String message){
        if (anchor==null){
        	return;
        }
    	// Dismissing the previous popup runs its dismiss listener, which advances if that popup
    	// was still awaiting a step.
    	dismiss();
        popup = new PopupWindow(c);
        popup.setWidth(LayoutParams.MATCH_PARENT);
        popup.setHeight(LayoutParams.MATCH_PARENT);

        HintView hv= new HintView(anchor);
        Rect r=null;	
        
        if (interactive!=null){
        	int location[] = new int[2];
        	interactive.getLocationInWindow(location);
	        // Uses window coordinates and measured size, so the interactive view must already be
	        // laid out or the highlight collapses to a point.
	        r =  new Rect(location[0], 
	        		location[1], 
	        		location[0]+interactive.getMeasuredWidth(), 
	        		location[1]+interactive.getMeasuredHeight());
        }
        hv.setHighlight(r,message);
        popup.setContentView(hv);
        ColorDrawable cd = new ColorDrawable(0xaa080808);
        // A background drawable is set together with outside touchability so PopupWindow can
        // dismiss on outside touches.
        popup.setBackgroundDrawable(cd);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(anchor, Gravity.TOP|Gravity.LEFT, 0,0);
        attachListeners(hv);
    }
    
    public interface HelpWindowListener{
    	public void onStep(HelpWindow window, int step);
    }

    public void setListener(HelpWindowListener listener){
    	this.listener = listener;
    }
    
	/**
	 * Reports the step regardless of awaitingAdvance and leaves the flag set.
	 */
	public void advance() {
		if (this.listener!=null)listener.onStep(this, step++);
	}
}
