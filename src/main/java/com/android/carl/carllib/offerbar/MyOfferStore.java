/*
 * A horizontal container of app promotion tiles. After inflation every direct child gets this view
 * as its click listener. A click sends the child's id to showAppDialog, which builds a text body
 * from a string resource and shows a DiaDD dialog with one or two labelled tasks. Tasks come from
 * createDownloadTask: mode 0 opens a page URL, and any other mode shows a toast and starts an
 * async APK download named after the app's display name. Ids that match no branch show nothing.
 */
package com.android.carl.carllib.offerbar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.carl.carllib.R;
import com.android.carl.carllib.view.CLContainer;
import com.android.carl.carllib.view.DiaDD;

/**
 * 我的应用推广
 */
public class MyOfferStore extends CLContainer implements View.OnClickListener {

	public String photoShelterPath = "/android/photoshelter/";

	public static String aboutText = "\u7248\u672c:version\n\u5f00\u53d1\u8005:Sample Dev\n\u535a\u5ba2http://blog.example/\nE-mail:dev@mail.example";
	public static String aboutTextEn = "version\nDeveloper:Sample Dev\nSupport:http://blog.example/\nE-mail:dev@mail.example";

	public static String photoEditorUrl = "http://file.m.163.com/app/free/201402/15/6e0a4f78-6994-4aec-9c22-92dff09348e0/photoshelter_20140215_163_3.apk";
	public static String mumayiUrl = "http://www.mumayi.com/android-500251.html";
	public static String appPageUrl = "http://m.163.com/android/software/31t1tj.html";
	public static String clpvUrl = "http://file.m.163.com/app/free/201406/23/dbf39e7c-e579-42d2-baa9-b12a1b2636b3/1_CarlMedia_0623_163.apk";

	public String mmUrl = "http://mm.10086.cn/android/info/165035.html";
	public String mmInfoUrl = "http://mm.10086.cn/android/info/169646.html";
	public String game6cUrl = "http://file.m.163.com/app/free/201307/04/com.android.carl.game6c_8.apk";
	public String game24PageUrl = "http://m.163.com/android/software/31iqhp.html";

	public String launcherUrl = "http://mm.10086.cn/android/info/219360.html";
	public String transferPageUrl = "http://www.amazon.cn/CL%E5%A6%99%E4%BC%A0/dp/B00IQL7YYK/ref";
	public String transferApkUrl = "http://file.m.163.com/app/free/201403/02/09768b44-922e-4593-a698-cf4647acc453/cl_transfer_waps_103.apk";

	public String game24ApkUrl = "http://file.m.163.com/app/free/201210/21/game24_1021_1.apk";

	/**
	 * The returned runnable captures the URL, mode and file name. DiaDD runs it through the
	 * handler passed with it. Mode 0 hands the URL to openUrl; any other mode downloads the URL as
	 * an APK saved under fileName.
	 */
	private Runnable createDownloadTask(final String url, final int mode,
	                                    final String fileName) {

		return new Runnable() {

			@Override
			public void run() {
				if (mode == 0) {

					ApkDownloadHelper.openUrl(getContext(), url);

				} else {

					Toast.makeText(
					                getContext(),
							                getContext().getString(R.string.txt_down_loading_now),
					                3000).show();
					ApkDownloadHelper.downloadApkAsync(getContext(), url, fileName);
				}
			}
		};
	}

	/**
	 * Created during construction on the constructing thread, then passed to every DiaDD call so
	 * the button tasks can be posted.
	 */
	Handler handler = new Handler();

	public MyOfferStore(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrentaion(0);
		setGravityHon(1);
	}

	public MyOfferStore(Context context) {
		super(context);
		setOrentaion(0);
		setGravityHon(1);
	}

	private void showAppDialog(int id) {

		// The about dialog has one OK label and no task, and its body comes from R.string.about.
		// The -1 and null fill the second label and task slots.
		if (id == R.id.app_about) {
			DiaDD.showResDialogWithRunnable(getContext(), handler, R.string.txt_about_app,
			         R.string.txt_ok, null, -1, null, R.string.about);

		} else if (id == R.id.app_24) {

			TextView content = new TextView(getContext());
			content.setTextColor(0xff000000);
			content.setTextSize(18);
			content.setText(getResources().getString(R.string.txt_24_info));

			// -1 and null leave the second label and task empty. Compare the app_pv and
			// app_transfer branches, which pass both.
			DiaDD.showResDialogWithViewOnly(getContext(), handler, R.string.txt_game24,
			         R.string.txt_free,
			         createDownloadTask(game24ApkUrl, 1, getResources().getString(R.string.txt_game24)),
			         -1, null, content);


		}
		else if (id == R.id.app_6c) {
			TextView content = new TextView(getContext());
			content.setTextColor(0xff000000);
			content.setTextSize(18);
			content.setText(getResources().getString(R.string.txt_6c_info));

			DiaDD.showResDialogWithViewOnly(getContext(), handler, R.string.txt_game6c,
			         R.string.txt_free,
			         createDownloadTask(game6cUrl, 1, getResources().getString(R.string.txt_game6c)),
			         -1, null, content);

		} else if (id == R.id.app_mm) {

			TextView content = new TextView(getContext());
			content.setTextColor(0xff000000);
			content.setTextSize(18);
			content.setText(getResources().getString(R.string.txt_mm_info));

			// Labelled as a charged app, so it uses mode 0 and opens the app's page instead of
			// downloading.
			DiaDD.showResDialogWithViewOnly(getContext(), handler, R.string.txt_safegd,
			         R.string.txt_charge, createDownloadTask(mmUrl, 0, getResources().getString(R.string.txt_safegd)),
			         -1, null, content);

		} else if (id == R.id.app_pv) {

			TextView content = new TextView(getContext());
			content.setTextColor(0xff000000);
			content.setTextSize(18);
			content.setText(getResources().getString(R.string.txt_pv_info));

			// Two actions: the free label downloads the APK (mode 1), and the website label opens
			// a page (mode 0). Both use the same display name.
			DiaDD.showResDialogWithViewOnly(getContext(),
			         handler,
			         R.string.txt_piceditor,
			         R.string.txt_free,
			         createDownloadTask(photoEditorUrl, 1, getResources().getString(R.string.txt_piceditor)),
			         R.string.txt_view_web_site, createDownloadTask(mumayiUrl, 0, getResources().getString(R.string.txt_piceditor)),
			         content);

		} else if (id == R.id.app_clpv) {
			TextView content = new TextView(getContext());
			content.setTextColor(0xff000000);
			content.setTextSize(18);
			content.setText(getResources().getString(R.string.txt_clpv_info));

			DiaDD.showResDialogWithViewOnly(getContext(), handler, R.string.txt_clpv,
			         R.string.txt_free, createDownloadTask(clpvUrl, 1, getResources().getString(R.string.txt_clpv)),
			         -1, null, content);
		} else if (id == R.id.app_launcher) {
			TextView content = new TextView(getContext());
			content.setTextColor(0xff000000);
			content.setTextSize(18);
			content.setText(getResources().getString(R.string.txt_launcher_info));

			DiaDD.showResDialogWithViewOnly(getContext(), handler, R.string.txt_app_launcher,
			         R.string.txt_charge,
			         createDownloadTask(launcherUrl, 0, getResources().getString(R.string.txt_app_launcher)),
			         -1, null, content);
		} else if (id == R.id.app_transfer) {
			TextView content = new TextView(getContext());
			content.setTextColor(0xff000000);
			content.setTextSize(18);
			content.setText(getResources().getString(R.string.txt_transfer_info));

			// The charged label opens the page URL in mode 0. The free label downloads the APK URL
			// in mode 1.
			DiaDD.showResDialogWithViewOnly(getContext(), handler, R.string.txt_app_transfer,
			         R.string.txt_charge,
			         createDownloadTask(transferPageUrl, 0, getResources().getString(R.string.txt_app_transfer)),
			         R.string.txt_free,
			         createDownloadTask(transferApkUrl, 1, getResources().getString(R.string.txt_app_transfer)),
			         content);
		}
	}

	@Override
	public void onClick(View v) {
		showAppDialog(v.getId());
	}

	@Override
	public void onFinishInflate() {
		// The field initializer has already created a Handler during construction, so this branch
		// matters only if handler was later set to null.
		if (handler == null) {
			handler = new Handler();
		}
		// Only direct children get the listener. Views nested inside them keep their own click
		// handling.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setOnClickListener(this);

		}
	}

}
