/*
 * Shows each filtered offer app as an inflated card with a title, description text, an optional
 * large image and separate download and web links. Unlike its parent, it has no about item. Views
 * are recycled through convertView, so every optional part has its visibility set both ways on
 * each bind. Each link carries its position as a tag and this adapter as its listener. onClick
 * reads that tag to find the app and the view id to pick the action.
 */
package com.android.carl.carllib.offerbar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TagLogger;

import java.io.IOException;
import java.io.InputStream;

public class OfferCardAdapter extends OfferAdapter {

	LayoutInflater inflater;

	/**
	 * Only image refs starting with this prefix are loaded; the rest of the ref is an asset file
	 * name.
	 */
	final String assetPrefix = "ast://";

	public OfferCardAdapter(Context context, OfferAppInfo[] apps) {
		super(context, apps);
		inflater = (LayoutInflater) context.getSystemService("layout_inflater");
	}

	private void loadAssetImage(ImageView view, String ref) {
		if (ref != null && ref.startsWith(assetPrefix)) {
			try {
				String assetName = ref.substring(assetPrefix.length());
				InputStream stream = view.getResources().getAssets().open(assetName);
				if (stream != null) {
					view.setImageBitmap(BitmapFactory.decodeStream(stream));
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * There is no about slot here, and a null array counts as empty.
	 */
	@Override
	public int getCount() {
		return apps == null ? 0 : apps.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View tb;
		if (convertView == null) {
			tb = inflater.inflate(R.layout.adv_cards, null);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tb.setLayoutParams(params);
		}else {
			TagLogger.logDebug(this, "called get v " + position + "   " + convertView.getId());
			tb = convertView;
		}

		// When the image's tag equals this position, the recycled view is returned without
		// rebinding; a different tag is overwritten with the new position.
		ImageView img = (ImageView) tb.findViewById(R.id.app_card_imv);
		if (img.getTag() != null) {
			int p = ((Integer) img.getTag()).intValue();
			if (p == position) {
				TagLogger.logDebug(this, "reused cladp");
				return convertView;
			}else {
				img.setTag(Integer.valueOf(position));
			}
		}

		OfferAppInfo app = apps[position];
		TextView countTv = (TextView) tb.findViewById(R.id.app_card_cnt);
		TextView titleTv = (TextView) tb.findViewById(R.id.app_card_title);
		TextView downloadLk = (TextView) tb.findViewById(R.id.app_card_dn);
		TextView webLk = (TextView) tb.findViewById(R.id.app_card_web);
		// Because views are recycled, both branches must set visibility; otherwise a link hidden
		// for an app without a URL would stay hidden for the next app bound to the same card.
		if (app.downloadUrl != null) {
			if (downloadLk.getVisibility() == View.GONE) {
				downloadLk.setVisibility(View.VISIBLE);
			}
			downloadLk.setOnClickListener(this);
			downloadLk.setTag(Integer.valueOf(position));
		}else {
			if (downloadLk.getVisibility() != View.GONE) {
				downloadLk.setVisibility(View.GONE);
			}
		}
		if (app.webUrl != null) {
			if (webLk.getVisibility() == View.GONE) {
				webLk.setVisibility(View.VISIBLE);
			}
			webLk.setOnClickListener(this);
			webLk.setTag(Integer.valueOf(position));
		}else {
			if (webLk.getVisibility() != View.GONE) {
				webLk.setVisibility(View.GONE);
			}
		}
		titleTv.setText(app.name);
		StringBuilder detail = new StringBuilder();
		if (app.updateInfo != null && app.updateInfo.length() != 0) {
			detail.append(app.updateInfo);
			detail.append("\n-------------\n");
		}
		detail.append(app.info);
		countTv.setText(detail.toString());
		if (app.largeImageUrl != null) {
			if (img.getVisibility() != View.VISIBLE) {
				img.setVisibility(View.VISIBLE);
			}
			loadAssetImage(img, app.largeImageUrl);
		}else {
			if (img.getVisibility() != View.GONE) {
				img.setVisibility(View.GONE);
			}
		}
		return tb;
	}

	/**
	 * The position comes from the tag set in getView, not the view id; the id only tells the
	 * download link from the web link. Any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (apps == null || apps.length == 0) {
			return;
		}
		int id = v.getId();
		OfferAppInfo app = apps[((Integer) v.getTag()).intValue()];
		if (id == R.id.app_card_dn) {
			ApkDownloadHelper.downloadApkAsync(context, app.downloadUrl, app.name);
		}else {
			if (id == R.id.app_card_web) {
				ApkDownloadHelper.openUrl(context, app.webUrl);
			}
		}
	}
}
