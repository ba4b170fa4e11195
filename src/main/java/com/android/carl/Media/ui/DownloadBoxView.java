/*
 * Shows one transfer task's progress and its cancel and open buttons. bindButtons captures those
 * buttons with their original text and visibility, and it must run before bindTask for the reset
 * there to take effect. bindTask registers the box as the task's change listener, and each
 * onChanged schedules progressUpdater to write sizes and a percentage and, once all bytes are
 * done, to swap the buttons. Detaching or cancelling unhooks the listener so the box gets no
 * further updates.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.TransferManager;
import com.android.carl.Media.bitmap.TransferTask;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.ItemQueue;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.CLShowBtnsView;
import com.android.carl.carllib.view.DiaDD;

import java.io.File;

public class DownloadBoxView extends LinearLayout implements View.OnClickListener,
        TransferManager.ChangeListener {

    TransferTask task;
    public TextView cancelButton;
    public TextView openButton;
    TextView rateView;
    TextView nameView;
    ProgressBar progressBar;
    long kbUnit = 1024;
    long mbUnit = 1024 * 1024;
    long gbUnit = 1024 * 1024 * 1024;
    private CharSequence cancelText;
    private int cancelVisibility;
    private int openVisibility;

    public DownloadBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes are printed in eighths, not tenths: shifting by 7, 17 or 27 bits counts eighths of a
     * KB, MB or GB, the high bits give the whole part and the low three bits the digit after the
     * point, e.g. 1536 bytes is 12 eighths, printed "1.4K". Below 1024 the bare byte count is
     * returned without a unit.
     */
    private String formatSize(long value) {
        String size = "";
        if (value < kbUnit) {
            size = value + "";
        } else if (value < mbUnit) {
            long v = value >> 7;
            long i = v >> 3;
            long j = v & 7;
            size = i + "." + j + "K";
        } else if (value < gbUnit) {
            long v = value >> 17;
            long i = v >> 3;
            long j = v & 7;
            size = i + "." + j + "M";
        } else {
            long v = value >> 27;
            long i = v >> 3;
            long j = v & 7;
            size = i + "." + j + "G";
        }
        return size;
    }

    /**
     * Restores the cancel button's captured id, text and visibility and the open button's
     * visibility, undoing the delete state a finished task left when the box is bound to a new
     * task; it does nothing until bindButtons has captured them.
     */
    private void resetButtons() {
        if (cancelButton == null || cancelText == null) {
            return;
        }
        cancelButton.setId(R.id.dn_item_cancel);
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(cancelVisibility);
        openButton.setVisibility(openVisibility);
    }

    private void deleteTask() {
        if (task != null) {
            File f = new File(task.getDisplayName());
            f.delete();
            TransferManager.getInstance().removeTransfer(task);
            task = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (task != null) {
            task.setListener(null);
        }
    }

    public void bindTask(TransferTask task) {
        // The previous task is unhooked first so it stops posting updates into this box.
        if (this.task != null) {
            this.task.setListener(null);
        }
        this.task = task;
        resetButtons();
        task.setListener(this);
        rateView = (TextView) findViewById(R.id.box_center_content_rate);
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        nameView = (TextView) findViewById(R.id.box_center_content_name);
    }

    public void showName() {
        nameView.setText(task.getFileName());
    }

    public void bindButtons() {
        resetButtons();
        cancelButton = (TextView) findViewById(R.id.dn_item_cancel);
        openButton = (TextView) findViewById(R.id.dn_item_open);
        // The originals are captured only on the first call, so a later call does not record an
        // already-changed state as the default.
        if (cancelText == null) {
            cancelText = cancelButton.getText();
            cancelVisibility = cancelButton.getVisibility();
            openVisibility = openButton.getVisibility();
        }
        cancelButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_remote_delete: {
                DiaDD.showResDialogWithRunnable(getContext(), null, R.string.txt_alert, R.string.txt_ok,
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteTask();
                            }
                        }, R.string.txt_no, null, R.string.txt_confirm_delet_file);
            }
            break;
            case R.id.dn_item_cancel:
                if (task != null) {
                    task.setListener(null);
                    // Pending updates are dropped before task is cleared, because progressUpdater
                    // reads task when it runs.
                    removeCallbacks(progressUpdater);
                    TransferManager.getInstance().removeTransfer(task);
                    task = null;
                }
                break;
            case R.id.dn_item_open: {
                if(task != null) {
                    FileUtil util = new FileUtil(getContext());
                    util.openFile(task.getDisplayName(), 0);
                    CLShowBtnsView btnsView = (CLShowBtnsView)findViewById(R.id.dn_item_clv);
                    btnsView.hide();
                }
            }
            break;
        }
    }

    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            String progress = formatSize(task.doneBytes) + "/" + formatSize(task.totalBytes);
            rateView.setText(progress);
            // Percentage done, e.g. 512 of 2048 bytes gives 25; multiplying before dividing keeps
            // integer division from rounding it to 0.
            int p = (int) ((task.doneBytes * 100) / (task.totalBytes));
            progressBar.setProgress(p);
            TagLogger.logDebug(this, "update data " + task.totalBytes + "   " + task.doneBytes);
            if(task.totalBytes != 0 && task.totalBytes == task.doneBytes) {
                if(task.isDownload()) {
                    cancelButton.setText(R.string.txt_dele);
                    // Changing the id routes the next click on this button to the delete
                    // confirmation instead of cancel.
                    cancelButton.setId(R.id.action_remote_delete);
                }else {
                    cancelButton.setVisibility(View.GONE);
                }
                openButton.setVisibility(View.VISIBLE);
                if(task.isDownload()) {
                    ItemQueue.getInstance().cancelMatching(1);
                }else {
                    ItemQueue.getInstance().cancelMatching(2);
                }
            }
        }
    };

    @Override
    public void onChanged() {
        if (task.totalBytes != 0) {
            // Removing before posting folds a burst of changes into one update run 10 ms later on
            // the view's queue; while the total is still 0 nothing is scheduled.
            removeCallbacks(progressUpdater);
            postDelayed(progressUpdater, 10);
        }
    }
}
