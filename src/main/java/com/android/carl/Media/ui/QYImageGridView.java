/*
 * Shows image files as a three-column grid of cropped thumbnails, each of which can carry a
 * checked or unchecked mark. setPictures wraps each path in an ImageItem and installs a new
 * adapter unless the same paths are already shown. Each GridCell asks the shared BitmapLoader for
 * a bitmap sized to itself and shows it when the load finishes. Selection and view mode live in
 * the ImageItems, and setMD and the selection getters walk only the currently attached cells.
 * Touches that start outside every cell are dropped, and setTouchable turns off all touch
 * handling.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.ImageTankListener;
import com.android.carl.Media.bitmap.LocalBitmapCache;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DrawerView;

import java.util.LinkedList;

public class QYImageGridView extends GridView {
	float downX;
	float downY;
	int cellHeight;
	int cellPadding;
	int cellWidth;
	int itemCount;
	ImageItem[] images;
	private Paint paint;
	boolean touchable = true;
	float touchSlop;

	public QYImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private AbsListView.LayoutParams createCellParams(int w, int h) {
		return new LayoutParams(w, h);
	}

	private void refreshAdapter() {
		int n = itemCount;
		setNumColumns(3);
		setAdapter(new GridAdapter());
	}

	private void init(Context context) {
		float f = context.getResources().getDisplayMetrics().density;
		// Spacing is 3 dp; at a density of 2 it is 6 pixels.
		int i = (int) (3f * f);
		setVerticalSpacing(i);
		setHorizontalSpacing(i);
		// A transparent selector hides the default press highlight on cells.
		Drawable transparent = new ColorDrawable(0);
		setSelector(transparent);
		cellWidth = (int) context.getResources().getDimension(R.dimen.latest_img_wd);
		cellHeight = (int) context.getResources().getDimension(R.dimen.latest_img_ht);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint = new Paint();
		cellPadding = (int) context.getResources().getDimension(R.dimen.grid_img_choosen_pad);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b = false;
		if (touchable) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				// Returning false for a down press outside every cell means the rest of that
				// gesture is not delivered to the grid.
				if (position == INVALID_POSITION) {
					return b;
				}
			}
			b = super.dispatchTouchEvent(ev);
			TagLogger.logDebug(this, "dispatchTouchEvent called  returned " + b);
		}
		return b;
	}

	public int getSelectedCount() {
		int n = 0;
		int cc = getChildCount();
		if (cc == 0) {
			return n;
		}
		for (int i = 0; i < cc; i++) {
			GridCell gc = (GridCell) getChildAt(i);
			// Only attached cells are counted, so chosen items that are scrolled out of view are
			// missed.
			n = gc.isChosen() ? n + 1 : n + 0;
		}
		return n;
	}

	public MediaItem[] getSelectedFiles() {
		MediaItem[] mediaItemArray = null;
		int cc = getChildCount();
		if (cc == 0) {
			return mediaItemArray;
		}
		LinkedList<MediaItem> linkedlist = new LinkedList<MediaItem>();
		for (int i = 0; i < cc; i++) {
			GridCell gc = (GridCell) getChildAt(i);
			if (gc.isChosen()) {
				// The result is null when the grid has no children, and an empty array when none
				// of them is chosen.
				linkedlist.add(gc.image);
			}
		}
		MediaItem[] mia = new MediaItem[linkedlist.size()];
		linkedlist.toArray(mia);
		return mia;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b = super.onInterceptTouchEvent(ev);
		TagLogger.logDebug(this, "intercept called  returned " + b);
		return b;
	}

	@Override
	public void onMeasure(int w, int h) {
		int mode = MeasureSpec.getMode(h);
		int ht = MeasureSpec.getSize(h);
		// An unspecified height of 0 is replaced by AT_MOST 5000, so GridView sizes itself to its
		// rows up to that limit.
		if (mode == MeasureSpec.UNSPECIFIED && ht == 0) {
			h = MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST);
		}
		super.onMeasure(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean b = super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			TagLogger.logError(this, "dn " + downX + "   " + downY);
			break;

		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Once the finger moves past the touch slop on either axis, move events are reported
			// as not consumed, even though GridView has already handled them.
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				b = false;
			}
			break;
		}
		return b;
	}

	public void setMD(int viewMode) {
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			GridCell gc = (GridCell) getChildAt(i);
			gc.setMD(viewMode);
		}
	}

	public void setPictures(String[] paths) {
		if (paths == null) {
			return;
		}
		// skip the rebuild when the same pictures are already shown
		if (images != null && paths.length == itemCount) {
			int i = 0;
			// The rebuild is skipped only when every path matches its current item, in order.
			while (i < itemCount && images[i].matches(paths[i])) {
				i++;
			}
			if (i == itemCount) {
				return;
			}
		}
		itemCount = paths.length;
		images = new ImageItem[itemCount];
		int n = 0;
		for (String path2 : paths) {
			// New items are created for every path, so earlier selections and view modes are
			// dropped.
			images[n++] = new ImageItem(this.getContext(), path2);
		}
		refreshAdapter();
	}

	public void setTouchable(boolean t) {
		this.touchable = t;
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItem imageUrl = images[position];
			View view;
			if (convertView == null) {
				GridCell b = new GridCell(getContext());
				b.setLayoutParams(createCellParams(-1, -1));
				b.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view = b;
			} else {
				view = convertView;
				Object tag = view.getTag();
				// A recycled cell already tagged with the same item is returned unchanged, which
				// skips a reload; an untagged or differently tagged cell is rebound.
				if (tag == null) {
				} else if (tag != imageUrl && !tag.equals(imageUrl)) {
				} else {
					return view;
				}
			}

			view.setTag(imageUrl);
			GridCell gc = (GridCell) view;
			gc.setImageUrl(imageUrl);

			return view;
		}

	}

	public class GridCell extends ImageView implements ImageTankListener, DrawerView.ScrollTarget {
		ImageItem image;
		int width;
		int height;
		String url;

		public GridCell(Context context) {
			super(context);
		}

		@Override
		public String cacheKey(String path) {
			return null;
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			Bitmap bitmap;
			// selection modes show a checked or unchecked mark over the picture
			switch (image.getViewMode()) {
			case 10006:
				bitmap = FileIconCache.getInstance().getCheckedIcon();
				break;
			case 10007:
				bitmap = FileIconCache.getInstance().getUncheckedIcon();
				break;
			default:
				return;
			}
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, cellPadding, cellPadding, paint);
			}
		}

		public ImageItem getIMG() {
			return image;
		}

		@Override
		public Point getRange() {
			return null;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public boolean isAtTop() {
			return false;
		}

		public boolean isChosen() {
			return image.isActive();
		}

		@Override
		public void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Every layout pass requests the bitmap at the measured size, so a cell bound before
			// it was measured still gets loaded.
			BitmapLoader.getInstance().requestLoad(this, getMeasuredWidth(), getMeasuredHeight(), url, 0, 0);
		}

		@Override
		public void onMeasure(int w, int h) {
			int width = MeasureSpec.getSize(w);
			// Height is forced to 85% of the width; for example, a 200-pixel-wide cell is 170
			// pixels tall.
			super.onMeasure(w, MeasureSpec.makeMeasureSpec((int) (width * 0.85f), MeasureSpec.EXACTLY));
		}

		@Override
		public void onLoadFinished(final Bitmap bitmap, String path, int width, int height, int flags) {
			if (bitmap != null) {
				// Load callbacks may run on another thread, so setting the bitmap is posted to the
				// cell's UI thread.
				post(new Runnable() {

					@Override
					public void run() {
						setImageBitmap(bitmap);
					}

				});
			}
		}

		@Override
		public void setImageDrawable(Drawable format) {
			super.setImageDrawable(format);
			// Only an exact BitmapDrawable updates width and height; null or any other drawable
			// leaves the previous values.
			if (format == null || format.getClass() != BitmapDrawable.class) {
				return;
			}
			Bitmap bitmap = ((BitmapDrawable) format).getBitmap();
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			if (width < 1) {
				width = 1;
			}
			if (height < 1) {
				height = 1;
			}
		}

		public void setImageUrl(ImageItem image) {
			url = image.path;
			this.image = image;
			// An unmeasured cell waits for onLayout to load; a measured one clears its old picture
			// first, so the previous item is not shown while the new one loads.
			if (getMeasuredWidth() > 0) {
				setImageDrawable(null);
				BitmapLoader.getInstance().requestLoad(this, getMeasuredWidth(), getMeasuredHeight(), url, 0, 0);
			}
		}

		public void setMD(int viewMode) {
			if (image != null) {
				image.setViewMode(viewMode);
				invalidate();
			}
		}

		@Override
		public void onBitmapReady(LocalBitmapCache cache, Bitmap bitmap, int blur) {
		}

		@Override
		public boolean loadFromCache(String path, int itemH) {
			return false;
		}

		@Override
		public boolean canPrefetch(String path, int w, int h, int flag) {
			return false;
		}

	}
}
