/*
 * A ProgressBar that shows a download's progress as a percentage, fed by a ProgressCallback bound
 * to it. startDownload passes the callback to a DownloadManager. The callback's onProgress turns
 * total and done amounts into 0 to 100 through updateProgress. setProgressAsync posts the value to
 * the view's thread, so reports can come from any thread. bindCallback keeps only a weak reference
 * to the callback and unhooks the previous one, resetting the bar to 0, so a bar follows at most
 * one callback at a time.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.android.carl.carllib.offerbar.KeyProgressCallback;
import com.android.carl.carllib.util.DownloadManager;
import com.android.carl.carllib.util.TagLogger;

import java.lang.ref.WeakReference;

public class DownloadProgress extends ProgressBar
{
    public static abstract class ProgressCallback extends KeyProgressCallback
    {
        @Override
        public void onStart()
        {
            super.onStart();
            // Reporting 1 total and 0 done makes updateProgress show 0%. release does the same.
            if(progressBar != null)
                progressBar.updateProgress(1, 0);
        }

        @Override
        public void release() {
            super.release();
            if(progressBar != null)
                progressBar.updateProgress(1, 0);
        }
        @Override
        public void onProgress(long total,long done) {
            // Reports with nothing done are skipped, leaving the 0 set by onStart.
            if(done > 0 && progressBar != null)
                progressBar.updateProgress(total,done);
        }
       public void setProgressBar(DownloadProgress pb)
       {
           progressBar = pb;
       }
        /**
         * Strong reference back to the bar; bindCallback clears it when another callback takes the
         * bar.
         */
        DownloadProgress progressBar;
    }

    int progress = 0;
    long maxProgress = 100;
   final DownloadManager tracker;
    /**
     * Reads progress when it runs, so if several updates arrive before then, only the latest is
     * shown.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            setProgress(progress);
        }
    };

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        tracker = new DownloadManager();
    }

    public void setProgressAsync(int pro)
    {
        progress = pro;
        // Removing the pending runnable first keeps at most one update queued.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    void updateProgress(long total,long done)
    {
        float maxp = total;
        float finp = done;
        // Float division keeps the fraction; long division would truncate it to 0. Example: total
        // 2048 and done 512 give 0.25, so the bar shows 25.
        float frac = finp * 1.0f / maxp;
        int ap = (int) (frac * 100.0f);
        setProgressAsync(ap);
    }

    /**
     * Weak, so the bar alone does not keep a callback alive; the callback holds the bar strongly.
     */
    WeakReference<ProgressCallback> boundCallback;
    public void bindCallback(ProgressCallback j)
    {
        TagLogger.logDebug(this, "to bind new prg " + (boundCallback == null) + "  " + (j == null));

        if(boundCallback != null)
        {
            ProgressCallback pc = boundCallback.get();                   //old callback
            if(pc != null)
            {
                // Binding the same callback again does nothing, so the bar is not reset to 0.
                if(j == pc) {
                    TagLogger.logError(this, "old & new prg same");
                    return;
                }
                TagLogger.logError(this, "unbind this prg");
                setProgressAsync(0);
                pc.setProgressBar(null);
            }
        }
        // Passing null only unbinds.
        boundCallback = null;
        if(j != null) {
            TagLogger.logError(this, "bind this prg");
            boundCallback = new WeakReference<>(j);
            j.setProgressBar(this);
        }
    }
    public void startDownload(String link, String file, ProgressCallback pc)
    {
        tracker.downloadFile(link,file,pc);
    }

}
