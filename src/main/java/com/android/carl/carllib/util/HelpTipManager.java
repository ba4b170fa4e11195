/*
 * Shows one-off help tips in a dialog, remembering per tip and per tip set whether the user opted
 * out through stored boolean preferences. The constructor unpacks a flat int array of triples (tip
 * id, resource, kind) into a chain, skipping tips already marked done. showTip picks a tip by id
 * or at random and passes it to renderTip. renderTip wraps the tip in the help_info layout and
 * shows it through DiaDD. Its dismiss callback, if the checkbox is ticked, persists the tip id and
 * removes the tip from the chain, so later calls skip it.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.view.DiaDD;
import com.app.cache.KeyComparator;
import com.app.cache.LinkedChain;

public class HelpTipManager {
	
	Context context;
	
	private class TipItem{
		public int id;
		public int layoutRes;
		public int kind;
		
		/**
		 * Kind 0 means layoutRes is a string resource shown as plain text; any other kind means it
		 * is a layout to inflate.
		 */
		public TipItem(int id, int layoutRes, int kind){
			this.id=id;
			this.layoutRes=layoutRes;
			this.kind=kind;
		}
	}
	
	/**
	 * Stays null when the whole set was already switched off, so every reader must check for null.
	 */
	LinkedChain<TipItem> tips;
	/**
	 * Counts every triple in the input, including tips skipped as already done, so it can exceed
	 * tips.size.
	 */
	int count;
	String prefKey;
	
	
	
	public HelpTipManager(Context context, int[] tips, String key){
		this.context=context;
		// The package name is prefixed so the set-wide flag is scoped to this app.
		this.prefKey = context.getPackageName()+key;
		if (PrefsHelper.getBoolean2(this.context, prefKey)){//general no more tips
			return;
		}
		if (tips!=null){
			// Integer division drops trailing ints that do not form a full triple, e.g. length 7
			// gives m=2 and the last value is ignored.
			int m=tips.length/3;
			this.count=m;
			this.tips=new LinkedChain<HelpTipManager.TipItem>();
			
			for (int i=0; i<m;i++){
				int id=tips[i*3];
				if (!PrefsHelper.getBooleanRes(context, id)){
					this.tips.push(new TipItem(id, tips[i*3+1],tips[i*3+2]));	
				}	
			}
		}
		// Once nothing is left to show, the set-wide flag is stored so later constructions return
		// early at the check above.
		if (this.tips==null||this.tips.size==0){
			PrefsHelper.putBoolean2(context, prefKey, true);
		}
	}
	
	/**
	 * The dialog is shown by the static DiaDD helper, and the dismiss callback is set on its
	 * singleton afterwards.
	 */
	private void renderTip(final TipItem item){
		View v;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (item.kind==0){
			TextView tv = new TextView(context);
			tv.setText(context.getString(item.layoutRes));
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(20);
			v=tv;
		}else{
			//inflate the view
			v = inflater.inflate(item.layoutRes, null);	
		}
		
		//inflate the outer layer
		View v2 =inflater.inflate(R.layout.help_info, null);
		RelativeLayout content  = (RelativeLayout)v2.findViewById(R.id.douno_content);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(v, rlp);
		//set the checkbox
		final CheckBox checkBox = (CheckBox)v2.findViewById(R.id.warning_dia_check);
		//show the dialog
		DiaDD.showResDialogWithViewOnly(context, null, R.string.txt_title_douno, R.string.txt_ok, null, -1, null, v2);
		
		
		DiaDD.getInstance().setDismissCallback(new DiaDD.DismissCallback(){

			@Override
			public void onDismiss() {
				// The id is stored and the item removed only when the box is checked; a plain
				// dismissal leaves the tip eligible again.
				if (checkBox.isChecked()){
					PrefsHelper.putBooleanRes(context, item.id, true);
					HelpTipManager.this.tips.removeIdentical(item);
				}
			}
			
			
		});
	}
	
	
	private TipItem findTip(final int id){
		if (tips==null||tips.size==0){
			return null;
		}
		if (id==-1){
			// Math.random() is below 1, so the index is floored into 0..size-1, e.g. size 3 gives
			// 0, 1 or 2.
			int max = (int) (Math.random()*tips.size);
			TipItem t = tips.get(max);
			if (t!=null){
				return t;
			}
			return null;
		}
		
		KeyComparator<TipItem> comparator = new KeyComparator<HelpTipManager.TipItem>(){

			@Override
			public int compare(Object key, TipItem entry) {
				// The key argument is ignored; only the entry whose id equals the requested one
				// compares as 0.
				return entry.id==id?0:-1;
			}
			
		};
		TipItem t = tips.find(comparator);
		if (t!=null){
			return t;
		}
		return null;
	}
	
	public void showTip(int id){
		// Id -1 means any remaining tip, so it skips the per-tip preference check.
		if (id!=-1&&PrefsHelper.getBooleanRes(context, id)){
			return;
		}
		TipItem t = findTip(id);
		if (t==null){
			return ;
		}
		renderTip(t);
	}
	

}
