/*
 * Lists the shared transfer manager's transfers as rows of download or upload progress views. The
 * constructor registers the adapter as the manager's change listener, and each change is reposted
 * to the main thread so notifyDataSetChanged runs there; unregister clears that listener. Each row
 * is inflated according to its transfer's kind, then bound to the transfer at its position and
 * refreshed on every getView call.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.TransferManager;
import com.android.carl.Media.bitmap.TransferTask;

public class DownloadBoxAdapter extends BaseAdapter implements View.OnClickListener, TransferManager.ChangeListener {

	public DownloadBoxAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This replaces any listener already set on the singleton manager, so call unregister when
		// the list is gone or the manager keeps calling this adapter.
		manager.setListener(this);
	}

	@Override
	public void onChanged() {
		// Change callbacks may arrive on any thread; posting to the main looper keeps the list
		// update on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void unregister() {
		manager.setListener((TransferManager.ChangeListener) null);
	}

	@Override
	public int getCount() {
		return manager.getTransferCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	// Downloads and uploads have their own layouts, so a row is reused only for its own kind.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a download row and 1 an upload row, matching the two layouts inflated in
		// getView.
		return manager.getTransfer(position).isDownload() ? 0 : 1;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertView2;
		TransferTask task;
		if (convertView == null) {
			task = manager.getTransfer(position);
			boolean d = task.isDownload();
			if (d) {
				convertView2 = inflater.inflate(R.layout.loading_progress_center, null);
			} else {
				convertView2 = inflater.inflate(R.layout.loading_progress_center_upload, null);
			}
			// Inflating with a null parent leaves the view without layout params, so full width
			// (-1) and wrapped height (-2) are set here.
			convertView2.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			DownloadBoxView dbv = (DownloadBoxView) convertView2;
			// Buttons are bound once, when the row is inflated; a recycled row keeps its buttons
			// and only gets a new task.
			dbv.bindButtons();
		} else {
			task = manager.getTransfer(position);
			convertView2 = convertView;
		}
		convertView2.setId(position);
		DownloadBoxView dbv2 = (DownloadBoxView) convertView2;
		// Binding runs for new and recycled rows alike, so a reused view always shows the task at
		// its current position.
		dbv2.bindTask(task);
		dbv2.showName();
		dbv2.onChanged();
		return convertView2;
	}

	@Override
	public void onClick(View arg0) {
	}

	Handler handler = new Handler(Looper.getMainLooper());
	LayoutInflater inflater;
	TransferManager manager = TransferManager.getInstance();
}
