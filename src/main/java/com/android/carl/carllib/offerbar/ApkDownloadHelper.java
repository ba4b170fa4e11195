package com.android.carl.carllib.offerbar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.DownloadManager;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.carllib.view.DiaDD;

import java.io.IOException;

/**
 * Opens offer links in WebAC, and downloads offered APKs into the download folder, then hands them
 * to the installer through the FileProvider.
 */
public class ApkDownloadHelper {

	static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * Shows the page in the in-app browser WebAC, which downloads the APKs and pictures it links.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(context, WebAC.class).putExtra("URL", url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void downloadApkAsync(Context context, String url, String name) {
		download(context, url, name, null);
	}

	/**
	 * As downloadApkAsync, with the progress shown in notification id.
	 */
	public static void downloadWithProgress(Context context, String url, String name, final int id) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("downloads",
					context.getString(R.string.txt_downloading), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "downloads");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(name)
				.setContentText(context.getString(R.string.notification_on_downloading));
		manager.notify(id, builder.build());
		download(context, url, name, new KeyProgressCallback() {
			@Override
			public void onProgress(long total, long progressed) {
				manager.notify(id, builder.setProgress((int) (total / 1024), (int) (progressed / 1024), false).build());
			}

			@Override
			public void onComplete() {
				manager.cancel(id);
			}

			@Override
			public void release() {
				super.release();
				manager.cancel(id);
			}
		});
	}

	/**
	 * Downloads on the calling thread into the download folder as name.ext, and says how it went.
	 */
	public static void downloadFile(Activity activity, String url, String name, String ext) {
		String path = FileUtil.joinPath(FileUtil.getDownloadDir(), name + "." + ext);
		boolean done;
		try {
			done = new NetUtils().downloadFile(url, path, null, true);
		} catch (IOException e) {
			e.printStackTrace();
			done = false;
		}
		DiaDD.showToastResource(activity, done ? R.string.txt_download_done : R.string.txt_download_fail);
	}

	/**
	 * DownloadManager reports the end with onComplete and a failure with release.
	 */
	private static void download(final Context context, String url, String name, final KeyProgressCallback listener) {
		final String path = FileUtil.joinPath(FileUtil.getDownloadDir(), name.endsWith(".apk") ? name : name + ".apk");
		FileUtil.ensureFile(path);
		new DownloadManager().downloadFile(url, path, new KeyProgressCallback() {
			@Override
			public void onProgress(long total, long progressed) {
				if (listener != null) {
					listener.onProgress(total, progressed);
				}
			}

			@Override
			public void onComplete() {
				if (listener != null) {
					listener.onComplete();
				}
				CLApplication.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						new FileUtil(context).openFileWithType(path, APK_TYPE, 0);
					}
				});
			}

			@Override
			public void release() {
				super.release();
				if (listener != null) {
					listener.release();
				}
				DiaDD.showToastResource(context, R.string.txt_download_fail);
			}
		});
	}
}
