/*
 * A folder tile in the thumbnail grid. It draws either a cover image loaded asynchronously from
 * cachePath or a default folder bitmap, then overlays a "page/total" label, a badge and a view
 * icon. draw asks BitmapLoader for the cover once, guarded by loaded; onLoadFinished renders it
 * with ThumbnailRenderer, caches it in BitmapRecycler under "a"+path and clears loaded. loadPages
 * and unloadPages walk the folder's images, calling getIndent or getMargin on each, then update
 * the page counts, the badge counts and the stored folder record.
 */
package com.android.carl.Media.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.ImageLoader;
import com.android.carl.Media.bitmap.ImageTankListener;
import com.android.carl.Media.bitmap.LocalBitmapCache;
import com.android.carl.Media.bitmap.SortedMediaList;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.provider.MyDataProvider;
import com.android.carl.Media.ui.ProgressArcView;
import com.android.carl.Media.ui.ThumbnailRenderer;
import com.android.carl.Media.ui.adapter.FolderCountHolder;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.UniquePathHelper;

import java.io.File;

public class FolderItem extends MediaItem implements ImageTankListener {
	/**
	 * Stays -1 while no provider row is known; unloadPages deletes the row only when this is set,
	 * and then resets it.
	 */
	public int mediaRowId = -1;
	public int pageNumber;
	public int pageTotal;
	public int cursor;
	/**
	 * Height of the overlay bar that drawLabel paints along the bottom edge when a cover path is
	 * set.
	 */
	int barHeight;
	public int folderId;
	/**
	 * Set only after a cover has been rendered; deleteFile evicts the cached cover only when this
	 * is non-null.
	 */
	ThumbnailRenderer task;
	/**
	 * Path of the image used as the cover; null makes draw fall back to the default folder bitmap.
	 */
	public String cachePath;
	TagLogger log = new TagLogger("Folders:");

	public FolderItem(Context context, String path) {
		super(context, path);
	}

	public FolderItem(Context context, String name, int count) {
		super(context, name);
		pageTotal = count;
	}

	/**
	 * Translates the canvas so that drawLabel can work in tile-local coordinates; restore keeps
	 * the translation from shifting the badge and icon that are drawn afterwards.
	 */
	private void drawAt2(Canvas canvas, int xoff, int yoff) {
		canvas.save();
		canvas.translate(xoff, yoff);
		drawLabel(canvas);
		canvas.restore();
		return;
	}

	/**
	 * The same "a" prefix scheme is used for put, get and remove, so all three must agree for
	 * cache hits.
	 */
	private String cacheKeyFor(String path) {
		return "a" + path;
	}

	@Override
	public int storeTo(String path, FileHelper helper, FileTypeClassifier types, boolean carlize) {
		// Exporting into the folder's own path is skipped; otherwise the folder's contents are
		// scanned and exported into a subfolder named after it. The method returns 2 either way.
		if (!this.path.equals(path)) {
			String des = path + '/' + getFileName();
			MediaItem[] items;
			Context context = getContext();
			SortedMediaList list = new SortedMediaList();
			helper.scanPath(context, this.path, list, null, types, true);
			items = new MediaItem[list.size()];
			list.toArray(items);
			helper.exportItems(des, items, types, carlize, false);
		}
		return 2;
	}

	@Override
	public MediaItem copy() {
		// Only the path carries over; the copy has no context.
		MediaItem item = new FolderItem(null, path);
		return item;
	}

	@Override
	public String cacheKey(String path) {
		return cacheKeyFor(path);
	}

	@Override
	public void onLoadFinished(Bitmap bitmap, String path, int size, int parts,
			int style) {
		Context context = getContext();
		// A null or recycled result keeps the current bitmap, but loaded is still cleared below so
		// that the next draw can request again.
		if (bitmap == null || bitmap.isRecycled()) {
		} else {
			BitmapRecycler cache = BitmapRecycler.getInstance();
			String key = cacheKeyFor(path);
			// The renderer receives both flags and flags minus the requested size; for example,
			// flags 12 and size 4 give 8.
			int flags2 = flags - size;
			task = new ThumbnailRenderer(this);
			this.bitmap = task.renderFrame(context, bitmap, flags, flags2,
					bounds.width(), computeBitmapHeight());
			if (this.bitmap != null) {
				// Stored under the current flags, so that loadFromCache with the same flags finds
				// it.
				cache.put(key, flags, this.bitmap, 2, parts);
				refresh();
			}
		}
		this.loaded = false;
	}

	@Override
	protected void drawLabel(Canvas canvas) {
		super.drawLabel(canvas);
		Context context = getContext();
		Drawable pgDraw;
		String label;
		int margin;
		Rect rect;
		if (cachePath != null) {
			canvas.drawRect(0, bounds.height() - barHeight, bounds.width(),
					bounds.height(), this.imageResources.getOverlayPaint());
		}
		this.imageResources.getTextPaint();
		Paint tPaint = this.imageResources.getLabelPaint();
		// For example, page 3 of 10 reads "3/10".
		label = this.pageNumber + "/" + this.pageTotal;
		rect = new Rect();
		tPaint.getTextBounds(label, 0, label.length(), rect);
		margin = rect.width();
		int mOffset = this.imageResources.scale(5);
		int rectHeight = rect.height() + mOffset;
		// configure the rectangle for the 'page#' label
		pgDraw = context.getResources().getDrawable(R.drawable.d_ovral);
		// The left edge is 0; the drawable spans the text width plus two margins. A 40px-wide
		// label with mOffset 5 covers x from 0 to 50 and y from 0 to the text height plus 10.
		pgDraw.setBounds(mOffset - mOffset, 0, margin + mOffset + mOffset,
				rectHeight + mOffset);
		pgDraw.draw(canvas);
		// paint the page#
		canvas.drawText(label, mOffset, rectHeight, tPaint);
		return;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Context context, int level) {
		// skip if still have not getting the bounds on the screen
		if (bounds == null || bounds.width() == 0 || bounds.height() == 0)
			return;
		if (path == null)
			return;

		// With a cover path, only one load is requested until it finishes, and nothing is drawn
		// this frame; without one, the shared folder bitmap is used.
		if (bitmap == null || bitmap.isRecycled()) {
			if (cachePath != null) {
				if (!this.loaded) {
					this.loaded = BitmapLoader.getInstance().requestLoad(this,
							bounds.width(), computeBitmapHeight(), cachePath,
							flags, 0);
				}
				return;
			} else
				bitmap = this.imageResources.getFolderBitmap();
			if (bitmap == null)
				return;
		}
		loaded = false;
		// The shift binds after the multiplication, so level acts in 1/1024 steps; offsetY 40 at
		// level 512 moves the tile 20px.
		int top = bounds.top + (offsetY * level >> 10);
		int left = bounds.left + (offsetX * level >> 10);
		canvas.drawBitmap(bitmap, left, top, paint);
		this.drawAt2(canvas, left, top);
		drawBadge(canvas, left, top, paint);
		drawViewIcon(canvas, left, top, paint);
	}

	@Override
	public void setBounds(Bounds bounds) {
		this.bounds = bounds;
	}

	@Override
	public void onBitmapReady(LocalBitmapCache cache, Bitmap bitmap, int defer) {
		// -1 returns without recycling. Any other value recycles the given bitmap after an
		// optional disk save, so callers must not use it afterwards.
		if (defer == -1)
			return;
		if (defer > 0) {
			cache.saveBitmap(getContext(), bitmap, cacheKeyFor(path), null);
		}
		bitmap.recycle();
	}

	/**
	 * Runs getIndent(true) on every image, which can rename files. The first item matching the old
	 * cachePath updates cachePath to its new path, so the cover follows the rename. Counts and the
	 * stored record change only when listing returns items.
	 */
	public void loadPages(ProgressArcView progress, Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		ImageItem[] items = loader.listImages(context, path, layer);
		if (items != null) {
			int idx = 1;
			int len = items.length;
			boolean done = true;
			for (ImageItem item : items) {
				if (done && item.matches(cachePath)) {
					item.getIndent(true);
					cachePath = item.getPathOrEmpty();
					done = false;
				} else
					item.getIndent(true);
				progress.setProgress(idx++, len);
			}
			pageTotal = 0;
			badgeCount = len;
			CarlRecordStore.saveFolder(context, this);
		}
	}

	@Override
	public void deleteFile(FileTypeClassifier types) {
		Context context = getContext();
		FileHelper helper = new FileHelper();
		SortedMediaList list = new SortedMediaList();
		helper.scanPath(context, path, list, null, types, true);
		MediaItem[] items = new MediaItem[list.size()];
		list.toArray(items);
		for (MediaItem item : items)
			item.deleteFile(types);
		if (task != null)
			BitmapRecycler.getInstance().remove(context,
					this.cacheKeyFor(cachePath), 2);
		File folder = new File(path);
		String s[] = folder.list();
		if (s != null && s.length == 0)
			folder.delete();
	}

	@Override
	public boolean loadFromCache(String path, int defer) {
		BitmapRecycler cache = BitmapRecycler.getInstance();
		// A hit also clears loaded, so a pending request no longer blocks later loads.
		Bitmap bitmap2 = cache.getBitmap(cacheKeyFor(path), 2, flags);
		boolean success = false;
		if (bitmap2 != null && !bitmap2.isRecycled()) {
			this.bitmap = bitmap2;
			refresh();
			this.loaded = false;
			success = true;
			log.error("load from memory success" + flags);
		} else
			log.error("load from memory fail" + flags);

		return success;
	}

	@Override
	public int getPreferredHeight() {
		return 0;
	}

	/**
	 * cachePath is rewritten first to the parent directory plus the original name resolved for
	 * .carl names. This points the cover at where getMargin will move that file.
	 */
	public void unloadPages(ProgressArcView progress, Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		ImageItem[] items = loader.listImages(context, path, layer);
		if (cachePath != null) {
			File file = new File(cachePath);
			cachePath = file.getParentFile().getAbsolutePath();
			cachePath += "/" + FileHelper.getFileName(ImageItem.resolveCarlPath(file.getName(), context));
		}
		if (items != null) {
			int idx = 1;
			int len = items.length;
			for (ImageItem item : items) {
				item.getMargin(true);
				progress.setProgress(idx++, len);
			}
			// After unloading, all pages count toward pageTotal and none toward the badge, which
			// is the reverse of loadPages.
			pageTotal = len;
			badgeCount = 0;
			// delete the folder from provider
			ContentResolver resolver = context.getContentResolver();
			if (mediaRowId != -1) {
				resolver.delete(
						MyDataProvider.FOLDERS_URI,
						new StringBuilder("_id=").append(mediaRowId)
								.toString(), null);
			}
			mediaRowId = -1;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// A matching folderId is enough; otherwise the two items are equal only when both paths
		// are non-null and equal.
		FolderItem item = (FolderItem) obj;
		boolean equal = folderId == item.folderId;
		if (equal == false)
			equal = path != null && item.path != null
					&& path.equals(item.path);
		return equal;
	}

	@Override
	public String getFileName() {
		// A null or empty path yields an empty name.
		String name = "";
		if (path != null && path.equals("") == false) {
			File file = new File(path);
			name = file.getName();
		}
		return name;
	}

	@Override
	public void bind() {
		// The host must be a FolderCountHolder, because the counts are pushed through that cast.
		host.setName(getFileName());
		bitmap = imageResources.getFileIcon(4);
		if (bitmap != null)
			host.setBackground(bitmap);
		((FolderCountHolder) host).setCount(badgeCount, pageTotal);
	}

	@Override
	public int getColumnSpan() {
		return 4;
	}

	/**
	 * Removes directories through deleteEmptyDirs without deleting the folder's media first,
	 * unlike deleteFile(types).
	 */
	public void deleteFile() {
		File file = new File(path);
		FileHelper helper = new FileHelper();
		helper.deleteEmptyDirs(file);
	}

	/** Moves the file at from to a free path based on to; returns the path it stands at. */
	public static String moveFile(String from, String to) {
		String target = new UniquePathHelper().getUniquePath(to);
		// If the rename fails, the old path is returned, so callers keep pointing at the file
		// where it still is.
		return new File(from).renameTo(new File(target)) ? target : from;
	}
}
