package com.android.carl.remote;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.view.CallbackPopup;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.FadeAnimation;

/**
 * Runs the connect flow for one ConnectionCallback: a progress dialog while connecting, and the
 * host/port dialog when no address is stored or an attempt fails.
 */
public class RemoteConnector {
	ConnectionCallback connection;
	Context context;
	public RemoteConnector(Context context,ConnectionCallback connection){
		this.connection = connection;
		this.context = context;
		// Results arrive from background threads, so UI work is posted to this Handler. The
		// constructor must run on a thread with a Looper.
		handler = new Handler();
	}
	Handler handler;
	FadeAnimation dialog;
	ConnectionNotifier.ConnectionListener connectionListener = new ConnectionNotifier.ConnectionListener(){
		@Override
		public void onConnectResult(boolean result,int type) {
			// Results for other connection types are ignored; this one's result ends the
			// registration.
			if(type == connection.getConnectionType()){
				ConnectionNotifier.getInstance().removeListener(this);
				if(result){
					handler.post(new Runnable(){
						public void run(){
							if(dialog!=null){
								dialog.dismiss();
							}
						}
					});
				}else {
					handler.post(new Runnable(){
						public void run(){
							if(dialog!=null){
								dialog.dismiss();
							}
							// Reopens the address dialog after a failure so the host or port can
							// be corrected.
							showRemoteDialog();
							DiaDD.showToastRes(context, R.string.warn_connect_server_fail,2000);
						}
					});
				}
			}
		}
	};
	
	/**
	 * Prefills the host from downloadPath and the port from state. A port of 0 or below leaves the
	 * port field empty.
	 */
	private void showRemoteDialog(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.remote_ip_box,null);
		String path = FileIconCache.getInstance().downloadPath;
		if(path!=null){
			((EditText)layout.findViewById(R.id.remote_ip)).setText(path);
		}
		int v = FileIconCache.getInstance().state;
		
		if(v>0){
			((EditText)layout.findViewById(R.id.remote_pt)).setText(v+"");
		}
		
		final FadeAnimation popup = new FadeAnimation(layout){
			@Override
			public void onAnimationStateChanged(boolean wasForShown) {
			}
			@Override
			public void onShownChanged(boolean shown) {
			}
		};
		popup.setCancelOnBack(true);
		layout.findViewById(R.id.remote_bt_ok).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The popup closes first. An empty host or a port that fails to parse returns
				// without starting anything.
				popup.dismiss();
				String ipstr = null;
				EditText ipView = ((EditText)layout.findViewById(R.id.remote_ip));
				if(ipView.getText()!=null){
					ipstr = ipView.getText().toString();
					if(ipstr!=null && !"".equals(ipstr)){
					}else return;
				}else return;
				String prtstr = null;
				EditText portView = ((EditText)layout.findViewById(R.id.remote_pt));
				if(portView.getText()!=null){
					prtstr = portView.getText().toString();
				}else return;
				int port = -1;
				try{
					port = Integer.parseInt(prtstr);
					// parseInt accepts any int, including 0 and negatives. The port is stored
					// before the host.
					FileIconCache.getInstance().state = port;
				}catch(Exception ex){
					DiaDD.showToastRes(context, R.string.warn_remote_pt_rong,2000);
					return;
				}
				FileIconCache.getInstance().downloadPath = ipstr;
				// With no progress dialog, connecting waits for onShown, so it starts only after
				// the dialog is visible.
				if(dialog==null){
					dialog = DiaDD.createProgressDialogWithCallback(context,new CallbackPopup.PopupListener(){
						@Override
						public void onShown() {
							ConnectionNotifier.getInstance().addListener(connectionListener);
							connection.startConnect();
						}
						@Override
						public void onStateChanged() {
							// Closing the progress dialog cancels the attempt and drops the
							// listener. Clearing the field lets the next attempt create a new
							// dialog.
							dialog = null;
							connection.stopConnect();
							ConnectionNotifier.getInstance().removeListener(connectionListener);
						}
					});
				}else{
					ConnectionNotifier.getInstance().addListener(connectionListener);
					connection.startConnect();
				}
			}});
		popup.showCentered();
	}
	/**
	 * Returns true when a stored address exists and the progress dialog is opened. Returns false
	 * when the address dialog is shown instead. The listener is registered in both cases.
	 */
	public boolean connect() {
		boolean result=false;
		ConnectionNotifier.getInstance().addListener(connectionListener);
		// Preferences are read only while no host is held in memory. A port of 0 counts as unset.
		if(FileIconCache.getInstance().downloadPath==null){
			FileIconCache.getInstance().downloadPath = PrefsHelper.getStringRes(context, R.string.sps_remote_ip);
			FileIconCache.getInstance().state = PrefsHelper.getIntPref(context, R.string.sps_remote_pt);
		}
		if(FileIconCache.getInstance().downloadPath==null || FileIconCache.getInstance().state == 0){
			showRemoteDialog();
		}else {
			result = true;
			handler.post(new Runnable(){
				@Override
				public void run() {
					if(dialog==null){
						dialog = DiaDD.createProgressDialogWithCallback(context,new CallbackPopup.PopupListener(){
							@Override
							public void onShown() {
								// The listener was already added in connect(), so only the
								// connection is started here.
								connection.startConnect();
							}
							@Override
							public void onStateChanged() {
								dialog = null;
								connection.stopConnect();
								ConnectionNotifier.getInstance().removeListener(connectionListener);
							}
						});
					}
				}
			});
		}
		return result;
	}
}
