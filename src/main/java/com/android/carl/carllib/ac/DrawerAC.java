/*
 * Activity that makes a DrawerView its content view and fills it with views from abstract
 * factories: first the main view, then the drawer, then an optional top view. Overlay alpha
 * changes and pull-to-refresh events from the DrawerView are forwarded to overridable hooks, and
 * the fragments map is available to subclasses.
 */
package com.android.carl.carllib.ac;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.refresh.Refreshable;
import com.android.carl.carllib.view.DrawerView;
import com.android.carl.carllib.view.FadeAnimation;

import java.util.HashMap;
import java.util.Map;

public abstract class DrawerAC extends BaseAC {

	protected Map<Object, Fragment> fragments = new HashMap<Object, Fragment>();
	protected DrawerView drawerView;

	public abstract View createDrawerView(ViewGroup parent);

	public abstract View createMainView(ViewGroup parent);

	public abstract View createTopView(ViewGroup parent);

	public DrawerView getDrawerView() {
		return drawerView;
	}

	public float getOverlayRate() {
		return 0f;
	}

	protected void onOverlayAlpha(int alpha) {
	}

	protected void onPullRefresh() {

	}

	protected void onRefreshStart() {

	}

	public void showClickFadeOut(View v) {
		FadeAnimation d = new FadeAnimation(v) {
			@Override
			public void onShownChanged(boolean isShown) {
			}

			@Override
			public void onAnimationStateChanged(boolean animating) {
			}
		};
		d.setAnimDuration(500);
		d.showSnapshot();
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {

		getIntent();

		drawerView = new DrawerView(this);
		setContentView(drawerView);
		// Reads the rate from getOverlayRate, 0f unless overridden, before any child is added.
		drawerView.setOverlayRate(getOverlayRate());

		drawerView.setBackgroundColor(0xfff2f2f2);
		drawerView.setId(R.id.drawer_ac_container);
		drawerView.setAlphaCallBack(new DrawerView.AlphaCallback() {

			@Override
			public void onAlphaChanged(int alpha) {
				onOverlayAlpha(alpha);
			}

		});
		// The main and drawer views must be non-null because getParent is called on them directly;
		// only the top view may be null. Children are added in order main, drawer, top, which
		// fixes their child indexes.
		View main = createMainView(drawerView);
		if (main.getParent() == null)
			drawerView.addView(main);
		View drawer = createDrawerView(drawerView);
		// The drawer is given MATCH_PARENT in both directions; the main and top views are added
		// with DrawerView's default layout params.
		if (drawer.getParent() == null)
			drawerView.addView(drawer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		View top = createTopView(drawerView);
		if (top != null && top.getParent() == null)
			drawerView.addView(top);

		// onRefresh maps to onPullRefresh and refresh start maps to onRefreshStart, while refresh
		// end is not forwarded to any hook.
		drawerView.setOnRefreshListener(new Refreshable.OnRefreshListener() {

			@Override
			public void onRefresh() {
				onPullRefresh();
			}

			@Override
			public void onRefreshStart(Refreshable refreshable) {
				DrawerAC.this.onRefreshStart();
			}

			@Override
			public void onRefreshEnd(Refreshable refreshable) {
			}
		});
	}
}
