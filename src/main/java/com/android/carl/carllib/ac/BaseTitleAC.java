/*
 * Activity whose setupViews stacks a title bar from createTitleView over the view from
 * createContentView in a vertical LinearLayout, then makes that layout the content view. The title
 * bar supplies a title TextView and an action TextView. setActionIcon and loadActionIcon show the
 * action with a drawable on its right and register this activity as its click listener, so clicks
 * reach onClick and from there onActionClick.
 */
package com.android.carl.carllib.ac;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.loader.BitmapLoader;
import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.SizedBitmapDrawable;

public class BaseTitleAC extends BaseAC {
	View titleView;
	TextView titleText;
	TextView actionText;
	LinearLayout contentLayout;

	protected View createContentView(ViewGroup parent) {
		return null;
	}

	/**
	 * Inflated with attachToRoot false, so setupViews adds it. An override returning null leaves
	 * titleText and actionText null, and the setters below then do nothing.
	 */
	protected View createTitleView(ViewGroup parent) {
		View titleView = getLayoutInflater().inflate(R.layout.title_ac_title_lay,
				parent, false);
		titleText = (TextView) titleView.findViewById(R.id.title_ac_title);
		actionText = (TextView) titleView.findViewById(R.id.title_ac_action);
		this.titleView = titleView;
		return titleView;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		LinearLayout mainLay = new LinearLayout(this);
		mainLay.setOrientation(LinearLayout.VERTICAL);
		View titleView = createTitleView(mainLay);
		// A view that its factory already attached is not added again; adding a view that already
		// has a parent would throw IllegalStateException.
		if (titleView != null && titleView.getParent() == null)
			mainLay.addView(titleView);
		View contentView = createContentView(mainLay);
		if (contentView != null && contentView.getParent() == null)
			mainLay.addView(contentView);
		setContentView(mainLay);
		contentLayout = mainLay;
	}

	public void loadActionIcon(String uri, final int defaultRes,
			String actionText) {
		if (this.actionText != null) {
			final int wd = getResources().getDimensionPixelSize(
					R.dimen.small_icon_wd);
			// Requests a square bitmap of small_icon_wd pixels. onStart shows defaultRes first,
			// and onLoaded replaces it only with a non-null, unrecycled bitmap, so on failure the
			// default icon stays.
			BitmapLoader.getInstance().loadUri(uri, wd, wd,
					new BitmapLoader.LoadCallback() {
						public void onStart() {
							TagLogger.logDebug(this, "thumb on loading");
							runOnUiThread(new Runnable() {
								public void run() {
									BaseTitleAC.this.actionText
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, defaultRes, 0);
								}
							});
						}

						@Override
						public int onLoaded(final Bitmap btmp, String uri,
								int lodType) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (btmp != null && !btmp.isRecycled()) {
										SizedBitmapDrawable drawable = new SizedBitmapDrawable(
												getResources(), btmp, wd, wd);
										BaseTitleAC.this.actionText
												.setCompoundDrawablesWithIntrinsicBounds(
														null, null, drawable,
														null);
									}
								}
							});
							return 0;
						}
					});
			// Empty text keeps whatever label the action view already has.
			if (!StringHandle.isEmpty(actionText))
				this.actionText.setText(actionText);
			this.actionText.setVisibility(View.VISIBLE);
			this.actionText.setOnClickListener(this);
		}
	}

	protected void onActionClick() {

	}

	@Override
	public void onClick(View v) {
		new ClickDebouncer(getHandler(), v);
		int id = v.getId();
		// Only the action view dispatches to onActionClick; clicks on other views that use this
		// listener are ignored here.
		if (id == R.id.title_ac_action)
			onActionClick();
	}

	public void setActionIcon(int res) {
		if (actionText != null) {
			actionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
			actionText.setVisibility(View.VISIBLE);
			actionText.setOnClickListener(this);
		}
	}

	public void setTitleText(String text) {
		if (titleText != null)
			titleText.setText(text);
	}

}
