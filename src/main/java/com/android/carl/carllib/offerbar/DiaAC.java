/*
 * An activity styled as a dialog that offers to download an update. onCreate reads the download
 * URL, file name, version code, message and title from intent extras, then inflates the checkbox
 * layout. setupDialog fills in the title, adds a text body to the ViewFlipper and wires two
 * buttons. Each button posts its task to a Handler made on the UI thread and then finishes the
 * activity. The OK task starts an async APK download. The cancel task saves the version code as
 * skipped when the checkbox is ticked.
 */
package com.android.carl.carllib.offerbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;

public class DiaAC extends Activity {

    /**
     * These fields are filled in onCreate before setupDialog builds the tasks that read them.
     */
    String downloadUrl = null;
    int versionCode;
    String appName;
    CheckBox checkBox;

    private View createTextView(Context context, String message) {
        TextView msgTV = new TextView(context);
        if (message != null && !"".equals(message)) {
            msgTV.setText(message.replaceAll("\\n", "\n"));
        }
        msgTV.setTextColor(0xff000000);
        msgTV.setTextSize(20);
        return msgTV;
    }

    private void close() {
        finish();
    }

    private void startDownload(String url) {
        ApkDownloadHelper.downloadApkAsync(this, url, appName);
    }

    private void setupDialog(String msg, String title) {

        TextView titleTV = (TextView) findViewById(R.id.dia_title);
        checkBox = (CheckBox) findViewById(R.id.dia_check_box);
        titleTV.setText(title);
        final Handler handler = new Handler();

        Runnable run = new Runnable() {
            public void run() {
                // downloadUrl is read when the task runs, not when the runnable is created.
                startDownload(downloadUrl);
            }
        };
        setOkButton(getString(R.string.txt_update), run, handler);

        //设置文本内容
        View contentView = createTextView(this, msg);
        setContent(contentView);

        Runnable cancelTask = new Runnable() {

            @Override
            public void run() {
                // The checkbox state is read at cancel time, and the current versionCode is stored
                // under skipVersionCodeKey.
                if (checkBox.isChecked()) {
                    PrefsHelper.putInt2(DiaAC.this, PrefKeys.skipVersionCodeKey, versionCode);
                }
            }
        };

        setNoButton(getString(R.string.txt_cancel), cancelTask, handler);
        // A missing VERSION_CODE extra gives 0, and then the checkbox is hidden because there is
        // no version to skip.
        if (versionCode == 0) {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * 设置"同意"按钮顯示文字，并設置其点击监听事件
     */
    public void setOkButton(String okBtnText, final Runnable run, final Handler handler) {

        Button okBtn = (Button) findViewById(R.id.dia_bt_ok);
        okBtn.setVisibility(View.VISIBLE);
        if (okBtnText != null) {
            okBtn.setText(okBtnText);
        }
        else {
            okBtn.setText("OK");
        }
        okBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The task is posted, not run inline, so it runs after this click returns and
                // after finish() is requested. It still uses this activity as its context.
                if (handler != null && run != null) {
                    handler.post(run);
                }
                DiaAC.this.close();
            }
        });
    }

    /**
     * 设置否定按钮顯示文字，并設置其点击监听事件
     */
    public void setNoButton(String noBtnText, final Runnable run, final Handler handler) {
        Button noBtn = (Button) findViewById(R.id.dia_bt_no);
        noBtn.setVisibility(View.VISIBLE);
        if (noBtnText != null) {
            noBtn.setText(noBtnText);
        }
        else {
            noBtn.setText("NO");
        }
        noBtn.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                // Same flow as the OK button: a null handler or a null task skips the task, but
                // the dialog still closes.
                if (handler != null && run != null) {
                    handler.post(run);
                }
                DiaAC.this.close();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, which comes later in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        getWindow().getDecorView().setBackgroundResource(R.drawable.dr_opake);

        final Intent intent = getIntent();
        downloadUrl = intent.getStringExtra("DOWN_URL");
        // finish() does not return from onCreate, so the setup below still runs when the URL is
        // null.
        if (downloadUrl == null) {
            finish();
        }
        appName = intent.getStringExtra("DOWN_AP_NAME");

        if (appName == null) {
            // Fallback file name: the current time in milliseconds as a decimal string.
            appName = "" + System.currentTimeMillis();
        }

        versionCode = intent.getIntExtra("VERSION_CODE", 0);
        final String message = intent.getStringExtra("DOWN_TOKEN");

        setContentView(R.layout.mydia_with_checkbox);

        String title = intent.getStringExtra("SHOW_TITLE");
        if (title == null) {
            title = getString(R.string.txt_alert);
        }
        setupDialog(message, title);
    }

    /**
     * 設置中間內容區域的View
     */
    public void setContent(View contentView) {
        // childCount is taken before addView. If the flipper already holds one child, the new view
        // becomes index 1 and showNext moves the display to it. If the flipper was empty, the new
        // view is shown as the first child.
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.dia_content);

        ViewGroup.LayoutParams params = contentView.getLayoutParams();

        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childCount = viewFlipper.getChildCount();
        viewFlipper.addView(contentView, params);
        if (childCount > 0) viewFlipper.showNext();
    }

}
