/*
 * Bottom panel that shows an address as text and as a QR code. setIpAddress stores the address,
 * records whether it changed, and shows the panel. getContent encodes a non-empty address into a
 * 150 dp square bitmap on a ListenerTask, with its callbacks asked for on the main thread. The
 * bitmap reaches onDataSet, which puts it into the image view. The address text is selectable, and
 * a long press copies it to the clipboard.
 */
package com.android.carl.Media.ui.panel;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.carllib.panel.Panel;
import com.android.carl.carllib.util.DisplayUtils;
import com.android.carl.carllib.util.ListenerTask;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.zxing.QrCodeEncoder;

public class QrCodePanel extends Panel{
	String ipAddress;
	ImageView qrView;
	TextView descView;
	TextView ipView;
	/**
	 * True from construction; after each setIpAddress it is true only if the address changed.
	 * isForced returns it.
	 */
	boolean hasAddress;
	
	public QrCodePanel(Activity activity) {
		super(activity, activity.getResources().
				getDimensionPixelSize(R.dimen.panel_vert_ht));
		setStackId(Gravity.BOTTOM);
		hasAddress = true;
	}

	@Override
	public View createView(ViewGroup parent) {
		return getInflater().inflate(R.layout.panel_qrcode_server, parent, false);
	}
	
	@Override
	public void onViewReady(View view){
		descView = (TextView) view.findViewById(R.id.panel_qr_desc);
		ipView = (TextView) view.findViewById(R.id.panel_qr_ip);
		qrView = (ImageView)view.findViewById(R.id.panel_qr_code);
		
		ipView.setTextIsSelectable(true);
		descView.setText(R.string.txt_pl_qrcode_dn_info);
		ipView.setText(ipAddress);
		ipView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View view){
				ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				manager.setText(ipAddress);
				DiaDD.showToastResource(getActivity(), R.string.txt_copy_success);
				// Returning false leaves the long press unconsumed, so the default text selection
				// still runs.
				return false;
			}});
	}
	
	@Override
	public void onDataSet(Object data){
		// Null data, set on start and on failure, is ignored, so the last QR image stays shown.
		if(data instanceof Bitmap){
			qrView.setImageBitmap((Bitmap) data);
		}
	}

	public void setIpAddress(String address){
		// If the stored address is null, passing "x" gives true; passing "x" again gives false.
		this.hasAddress = !StringHandle.nullSafeEquals(address, ipAddress);
		this.ipAddress = address;
		super.show();
	}

	@Override
	public Object getContent() {
		if(!StringHandle.isEmpty(ipAddress)){
			final ListenerTask task = new ListenerTask(){

				@Override
				public void run() {
					// create the QR code bitmap
					QrCodeEncoder writer = new QrCodeEncoder();
					// The pixel size scales with density; at density 2, 150 dp gives a 300 by 300
					// bitmap.
					int px = DisplayUtils.dpToPx(getActivity(), 150);
					Bitmap b = writer.encodeAsBitmap(ipAddress, px, px);
					setData(b);
				}};
			
				// start task
				task.listen(
						new ListenerTask.TaskListener(){
					@Override
					public void onSuccess(Object response){
						setData(response);
					}

					@Override
					public void onStart(Object request) {
						setData(null);
					}

					@Override
					public void onFailure(Object error) {
						setData(null);
					}})
				.enableMainThreadCallbacks()
				.submit();
		}
				// Always null; the bitmap arrives later through setData.
				return null;
	}

	@Override
	public boolean isForced(){
		return hasAddress;
	}
	


}
