/*
 * Draws a small badge image over a view by adding an ImageView to an anchor FrameLayout looked up
 * in the view's window, placed using window coordinates. showBadge keeps weak references to the
 * badge and its parent, and removeBadge uses them to detach it, so only the most recently shown
 * badge is tracked.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.carl.carllib.R;

import java.lang.ref.WeakReference;

public class BadgeOverlay {

	int anchorId;

	WeakReference<ViewGroup> parentRef;
	WeakReference<View> badgeRef;
	int badgeSize;

	public BadgeOverlay(int iconSize, int anchoreId) {
		this.badgeSize = iconSize;
		this.anchorId = anchoreId;
		if (anchoreId <= 0)
			this.anchorId = android.R.id.content;
	}

	public void removeBadge() {
		if (parentRef != null) {
			ViewGroup vg = parentRef.get();
			if (vg != null) {
				View badge = badgeRef.get();
				if (badge != null)
					vg.removeView(badge);
			}
		}
	}

	public void showBadge(View guide, int offsetX, int offsetY) {
		if (guide == null || guide.getParent() == null)
			return;

		int r[] = new int[] { 0, 0 };
		guide.getLocationInWindow(r);
		final View top = guide.getRootView().findViewById(anchorId);
		if (top != null) {
			int r0[] = new int[] { 0, 0 };
			top.getLocationInWindow(r0);
			int x0 = r[0] - r0[0];
			int y0 = r[1] - r0[1];
			// The badge is 2*badgeSize square, so these offsets centre it on the guide's top-right
			// corner. Example: guide at (100,200) in the anchor, width 50, badgeSize 10, zero
			// offsets gives x=140, y=190, so the 20x20 badge is centred at (150,200).
			final int x = x0 + guide.getWidth() + offsetX - badgeSize;
			final int y = y0 + offsetY - badgeSize;
			// The anchor view must be a FrameLayout or this cast throws ClassCastException.
			final FrameLayout tp = (FrameLayout) top;
			Context ctx = guide.getContext();
			final ImageView iv = new ImageView(ctx);
			iv.setBackgroundResource(R.drawable.red_doit);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(badgeSize << 1, badgeSize << 1);
			lp.topMargin = y;
			lp.leftMargin = x;
			iv.setLayoutParams(lp);

			tp.addView(iv, lp);
			parentRef = new WeakReference<>(tp);
			badgeRef = new WeakReference<>((View) iv);
		}
	}
}
