/*
 * Lists offer apps as text tiles with a 48 dp icon above the name, followed by one extra "about"
 * tile. The array given to the constructor or setApps is first filtered to drop the app whose id
 * equals OfferManager.targetAppId. That filtered array fixes both getCount and the mapping from
 * position to app. Each tile's view id is its position. onClick uses it to open either the about
 * dialog or an app dialog whose two buttons open the web page or start an APK download through
 * ApkDownloadHelper.
 */
package com.android.carl.carllib.offerbar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.carl.carllib.R;
import com.android.carl.carllib.view.DiaDD;

public class OfferAdapter extends BaseAdapter implements View.OnClickListener {

	float density;

	Context context;

	OfferAppInfo[] apps;

	public OfferAdapter(Context context, OfferAppInfo[] apps) {
		filterApps(apps);
		this.context = context;
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		density = m.density;
	}

	/**
	 * Returns null when url is null. Mode 0 opens the url; any other mode shows a toast and
	 * downloads the APK under the given name.
	 */
	private Runnable buildClickAction(final String url, final int mode, final String name) {
		Runnable action;
		if (url == null) {
			action = null;
		}else {
			action = new Runnable() {
				@Override
				public void run() {
					if (mode == 0) {
						ApkDownloadHelper.openUrl(context, url);
					}else {
						Toast.makeText(context, context.getString(R.string.txt_down_loading_now), 3000).show();
						ApkDownloadHelper.downloadApkAsync(context, url, name);
					}
				}
			};
		}

		return action;
	}

	/**
	 * When the package info is found, the first "version" in text is replaced with the installed
	 * versionName before the dialog is shown.
	 */
	private void showAboutDialog(Context context, String text) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String aboutText;
		if (packageInfo != null) {
			aboutText = text.replaceFirst("version", packageInfo.versionName);
		}else {
			aboutText = text.replaceFirst("$v", "v1.0");
		}
		DiaDD.showResDialogWithText(context, null, R.string.txt_about_app, R.string.txt_ok, null, -1, null, aboutText);
	}

	/**
	 * Works in two passes: the first counts the kept entries so the new array is sized exactly,
	 * the second copies them in their original order. offerApps and each of its entries must be
	 * non-null. Example: ids 0, 1, 2 with targetAppId 1 give a two-element array holding apps 0
	 * and 2.
	 */
	private void filterApps(OfferAppInfo[] offerApps) {
		int len = 0;
		for (OfferAppInfo temp : offerApps) {
			if (temp.appId != OfferManager.targetAppId) {
				len++;
			}
		}
		OfferAppInfo[] newApps = new OfferAppInfo[len];
		int i = 0;
		for (OfferAppInfo temp : offerApps) {
			if (temp.appId != OfferManager.targetAppId) {
				newApps[i++] = temp;
			}
		}
		this.apps = newApps;
	}

	public void setApps(OfferAppInfo[] offerApps) {
		filterApps(offerApps);
		this.notifyDataSetChanged();
	}

	/** more one for about item */
	@Override
	public int getCount() {
		return apps.length + 1;
	}

	/**
	 * Positions past the app array, such as the about slot, return the position boxed as an
	 * Integer instead of an app.
	 */
	@Override
	public Object getItem(int position) {
		Object item;
		if (apps == null) {
			item = Integer.valueOf(position);
		}else {
			if (apps.length > position) {
				item = apps[position];
			}else {
				item = Integer.valueOf(position);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Creates a fresh TextView on every call; convertView is not reused. Icon size example:
	 * density 2.0 gives 96 px.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (position == apps.length) {
			// add about item
			tv = new TextView(context);
			tv.setText(R.string.txt_about);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			Drawable drawable = context.getResources().getDrawable(R.drawable.about_me);
			if (drawable != null) {
				int s = (int) (density * 48);
				drawable.setBounds(0, 0, s, s);
				tv.setCompoundDrawables(null, drawable, null, null);
			}
			tv.setOnClickListener(this);
			tv.setId(position);
		}else {
			OfferAppInfo app = apps[position];
			tv = new TextView(context);
			tv.setText(app.name);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			Drawable drawable;
			// Without an icon URL the icon comes from OfferHelper's id table, where -1 means no
			// icon.
			if (app.iconUrl == null) {
				int iconRes = new OfferHelper().getIconRes(context, app.appId);
				if (iconRes != -1) {
					drawable = context.getResources().getDrawable(iconRes);
				}else {
					drawable = null;
				}
			}else {
				drawable = BitmapDrawable.createFromPath(app.iconUrl);
			}
			if (drawable != null) {
				int s = (int) (density * 48);
				drawable.setBounds(0, 0, s, s);
				tv.setCompoundDrawables(null, drawable, null, null);
			}
			tv.setOnClickListener(this);
			tv.setId(position);
		}

		return tv;
	}

	/**
	 * Relies on getView having set each tile's id to its position, so id == apps.length marks the
	 * about tile. The about text is chosen by whether R.string.lang resolves to "zh".
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (apps == null || id == apps.length) {
			if (v.getResources().getString(R.string.lang).equals("zh")) {
				showAboutDialog(v.getContext(), MyOfferStore.aboutText);
			}else {
				showAboutDialog(v.getContext(), MyOfferStore.aboutTextEn);
			}
		}else {
			OfferAppInfo app = apps[v.getId()];
			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18);
			StringBuilder builder = new StringBuilder();
			if (app.updateInfo != null) {
				builder.append(app.updateInfo);
				builder.append("\n------------------\n");
			}
			String info = app.info;
			if (info == null) {
				info = "";
			}
			// Newlines inside info are removed, while the separator after updateInfo keeps its
			// own.
			builder.append(info.replaceAll("\n", ""));
			tv.setText(builder.toString());
			DiaDD.showStrDialog(context, null, app.name, R.string.txt_charge, buildClickAction(app.webUrl, 0, app.name), R.string.txt_free, buildClickAction(app.downloadUrl, 1, app.name), tv);
		}
	}

}
