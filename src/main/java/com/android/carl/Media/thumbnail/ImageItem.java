/*
 * A single image tile. It draws a cached bitmap, or the default icon while requesting an
 * asynchronous load, and caches rendered thumbnails in BitmapRecycler under "a"+path. getIndent
 * and getMargin convert a file between its plain and ".carl" forms on disk, using
 * carlChecker.xorFileHeader and CarlRecordStore. renameEntries moves the memory and disk cache
 * entries to follow each path change, before the path field is reassigned. bindImage fills a list
 * row through the carllib ImageLoader, with a custom decoder for badged files.
 */
package com.android.carl.Media.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.ImageLoader;
import com.android.carl.Media.bitmap.ImageTankView;
import com.android.carl.Media.bitmap.LocalBitmapCache;
import com.android.carl.Media.bitmap.MediaFlags;
import com.android.carl.Media.bitmap.XorFileUtil;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.ui.PhotoRenderer;
import com.android.carl.carllib.loader.AbstractLoader;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.serverlog.CLApplication;

import java.io.File;

public class ImageItem extends MediaItem {
	public String label = null;
	public int placeholderId = 10001;
	/**
	 * Stays -1 when the item is built with the path-only constructor.
	 */
	public int mediaId = -1;
	/**
	 * Filled lazily by decodeSize; 0 by 0 means not read yet.
	 */
	public int width, height;
	BitmapRecycler bitmapCache;
	TagLogger log;
	String logPrefix = "IMG:";
	XorFileUtil carlChecker;

	public ImageItem(Context context, int id, String path) {
		super(context, path);
		mediaId = id;
		bitmapCache = BitmapRecycler.getInstance();
		this.log = new TagLogger(this.logPrefix);
		this.imageResources = FileIconCache.getInstance();
		this.carlChecker = new XorFileUtil();
		// A badge of 1 marks .carl files; bindImage uses it to choose the custom thumbnail
		// decoder.
		if (this.path.endsWith(".carl"))
			badgeCount = 1;
	}

	public ImageItem(Context context, String path) {
		super(context, path);
		bitmapCache = BitmapRecycler.getInstance();
		this.log = new TagLogger(this.logPrefix);
		this.imageResources = FileIconCache.getInstance();
		this.carlChecker = new XorFileUtil();
		if (this.path.endsWith(".carl"))
			badgeCount = 1;
		// lastModified is set only by this constructor, and only for a file that exists.
		File file = new File(path);
		if (file != null && file.exists())
			lastModified =  file.lastModified();
	}

	/**
	 * Names ending in ".carl" (any case) are replaced by the original name stored in
	 * CarlRecordStore; other names come back unchanged.
	 */
	public static String resolveCarlPath(String file, Context context) {
		String path = file;
		if (path.toLowerCase().endsWith(".carl")) {
			String orig = CarlRecordStore.findOrigName(context, path);
			path = orig;
		}
		return path;
	}

	/**
	 * Memory cache entries under both key schemes move only when carlize is set; the disk cache
	 * entry always moves. Both paths must be given before the path field changes.
	 */
	private void renameEntries(boolean carlize, String pathFrom, String pathTo) {
		Context c = CLApplication.getAppContext();
		String originKey = cacheKeyFor(pathFrom);
		String targetKey = cacheKeyFor(pathTo);
		if (carlize && bitmapCache != null) {
			bitmapCache.rename(originKey, targetKey, 2);
			bitmapCache.rename(ImageTankView.cacheKey2(pathFrom),
					ImageTankView.cacheKey2(pathTo), 1);
		}
		LocalBitmapCache.renameCache(c, originKey, targetKey);
	}

	private String cacheKeyFor(String path) {
		return "a" + path;
	}

	@Override
	public int computeItemHeight(int fullScreen, int size) {
		// Ignores size and scales from the full-screen value alone.
		return scaleHeight(fullScreen);
	}

	/**
	 * Removes the media store thumbnail file and the MediaStore row whose _data equals the current
	 * path, so it must run while path is still the old name.
	 */
	private void deleteMedia() {
		Context context = getContext();
		String imagepath = ImageUtils.findImageThumbnail(context, path);
		if (imagepath != null) {
			File file = new File(imagepath);
			if (file != null)
				file.delete();
		}
		if (context != null) {
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
					new String[] { path });
		}
	}

	/**
	 * Returns 7 for a file that already ends in .carl, without any check. A file for which
	 * xorFileHeader is true is renamed to .carl, has its caches and media store entry moved or
	 * dropped, and returns 6; any other file returns 5.
	 */
	@Override
	public int getIndent(boolean carlize) {
		int result = 0;
		String checked = path.toLowerCase();
		if (checked.endsWith(".carl")) {
			result = 7;
			return result;
		}
		boolean isEncrypted = carlChecker.xorFileHeader(path);
		if (isEncrypted) {
			badgeCount = 1;
			// rename the xored image file to .carl
			String des = renameFile(new File(path), ".carl");
			renameEntries(carlize, path, des);
			deleteMedia();
			path = null;
			path = des;
			result = 6;
		} else
			result = 5;
		return result;
	}

	@Override
	public MediaItem copy() {
		MediaItem item = new ImageItem(null, path);
		return item;
	}

	@Override
	public String cacheKey(String path) {
		return cacheKeyFor(path);
	}

	@Override
	public void setPosition(int index, Bounds location) {
		this.layer = index;
		// Cache sizes under both keys are refreshed with the current flags before the item moves.
		bitmapCache.updateSize(cacheKeyFor(path), flags, 2);
		bitmapCache.updateSize(ImageTankView.cacheKey2(path), flags, 1);
		// The first placement leaves offsetX unchanged; later moves store the horizontal shift
		// from the old bounds so that draw can slide the tile.
		if (this.bounds != null)
			offsetX = this.bounds.left - location.left;
		this.bounds = location;
	}

	@Override
	public void onLoadFinished(Bitmap bitmap, String path, int size, int part,
			int style) {
		Context context = getContext();
		if (bitmap == null || bitmap.isRecycled()) {
		} else {
			// Part 0 uses the decoded bitmap as it is; any other part is rendered to the tile
			// size. A negative part is rendered but not cached, because of the check below.
			if (part == 0) {
				this.bitmap = bitmap;
			} else {

				PhotoRenderer task = new PhotoRenderer();
				int left = bounds.width();
				int top = bounds.height();
				int pack = flags;
				int unpack = pack - size;
				this.bitmap = task.createThumbnail(context, bitmap, pack,
						unpack, left, top, part);
				// A failed render returns without refresh, and the previous bitmap field has
				// already been replaced by null.
				if (this.bitmap == null) {
					this.loaded = false;
					return;
				}
			}
			if (part > -1)
				bitmapCache.put(cacheKeyFor(path), flags, this.bitmap, 2, part);
			refresh();
		}
		this.loaded = false;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Context context, int level) {
		// skip if still have not getting the bounds on the screen
		if (bounds == null || bounds.width() == 0 || bounds.height() == 0)
			return;
		int top = bounds.top;
		int left = bounds.left;
		// Same 1/1024 parallax scale as in FolderItem; zero offsets skip the arithmetic.
		if (offsetX != 0)
			left += (offsetX * level >> 10);
		if (offsetY != 0)
			top += (offsetY * level >> 10);

		if (bitmap == null || bitmap.isRecycled()) {
			// Drops a recycled reference so that later draws do not hand it to the canvas.
			bitmap = null;
			Bitmap icon = imageResources.getDefaultIcon();
			canvas.drawBitmap(icon, left, top, paint);
			if (!this.loaded) {
				log.error("  request to load " + flags + "--------------");
				this.loaded = BitmapLoader.getInstance().requestLoad(this,
						this.bounds.width(), this.bounds.height(), path, flags,
						0);
				log.debug("my added" + this.loaded + "  " + flags);
			}

		} else {
			this.loaded = false;
			canvas.drawBitmap(bitmap, left, top, paint);
		}
		drawBadge(canvas, left, top, paint);
		drawViewIcon(canvas, left, top, paint);
	}

	@Override
	public void onBitmapReady(LocalBitmapCache cache, Bitmap bitmap, int flag) {
		// Unlike FolderItem, the bitmap is not recycled here.
		if (flag > 0) {
			cache.saveBitmap(getContext(), bitmap, cacheKeyFor(path), null);
		}
	}

	@Override
	public boolean loadFromCache(String filePath, int page) {
		// The page argument is ignored; unlike FolderItem, a hit does not clear loaded.
		Bitmap bitmap = bitmapCache.getBitmap(cacheKeyFor(filePath), 2, flags);
		boolean success = false;
		if (bitmap != null && !bitmap.isRecycled()) {
			this.bitmap = bitmap;
			refresh();
			success = true;
		}
		return success;
	}

	@Override
	public int getPreferredHeight() {
		return 200;
	}

	@Override
	public int getMargin(boolean carlize) {
		// Returns 4 for a non-.carl file, 1 when no original name is stored, 3 after moving the
		// file back, and 2 when xorFileHeader is false.
		int result = 0;
		String path2 = path.toLowerCase();
		if (!path2.endsWith(".carl"))
			result = 4;
		else {
			Context context = CLApplication.getAppContext();
			File file = new File(this.path);
			String name = file.getName();
			String orig = CarlRecordStore.findOrigName(context, name);
			if (orig == null)
				result = 1;
			else {
				// The stored name is the original's full path: "/d/x.carl" stored as
				// "/sdcard/a/photo.jpg" goes back to "/d/photo.jpg".
				String value1 = file.getParentFile().getAbsolutePath();
				value1 += ("/" + FileHelper.getFileName(orig));
				boolean isEncrypted = this.carlChecker.xorFileHeader(path);
				if (isEncrypted) {
					this.badgeCount = 0;
					// moveFile returns the old path if the rename fails, and the cache entries and
					// path then follow that value.
					String value2 = FolderItem.moveFile(this.path, value1);
					renameEntries(carlize, path, value2);
					this.path = null;
					this.path = value2;
					result = 3;
				} else
					result = 2;
			}
		}
		return result;
	}

	public int deleteFile(boolean cleanup) {
		Context context = getContext();
		File file = new File(path);
		// Caches are purged only when the file was actually deleted and cleanup was asked for; the
		// result is 8 on success and 9 otherwise.
		boolean success = file.delete();
		if (success && cleanup) {
			bitmapCache.remove(context, cacheKeyFor(path), 2);
			bitmapCache.remove(context, ImageTankView.cacheKey2(path), 1);
			LocalBitmapCache.deleteCache(context, path);
		}
		return success ? 8 : 9;
	}

	@Override
	public void refreshBitmap() {
		// Tags the background view with the host's current position before rebinding it.
		this.host.getBgImage().setTag(this.host.getPosition());
		this.bindImage();
	}

	@Override
	public MediaItem duplicate() {
		return this.copyWithState();
	}

	@Override
	public int getColumnSpan() {
		return 2;
	}

	@Override
	public void prepareView() {
		if (MediaFlags.isEnabled() == false) {
			this.host.getNameView().setVisibility(View.GONE);
		}
		this.host.getBgImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public void decodeSize() {
		// inJustDecodeBounds reads only the dimensions, without allocating pixels. If decoding
		// fails, Android sets both values to -1, so later calls do not retry.
		if (width == 0 && height == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			width = options.outWidth;
			height = options.outHeight;
		}
	}

	@Override
	public String toString() {
		return this.path;
	}

	/**
	 * Adds layer and flags on top of what super.duplicate copies; duplicate() delegates here.
	 */
	public ImageItem copyWithState() {
		ImageItem item = (ImageItem) super.duplicate();
		item.layer = layer;
		item.flags = flags;
		return item;
	}

	protected void bindImage() {
		ImageView imageView = this.host.getBgImage();
		// The default icon shows until the asynchronous load replaces it.
		imageView.setImageBitmap(FileIconCache.getInstance().getDefaultIcon());
		int size = FileIconCache.getInstance().getFolderWidth();
		String imagePath = this.path;
		// Badged files go through a scheme-prefixed path and a decoder that builds the thumbnail
		// with this app's ImageLoader instead of decoding the file directly.
		if (badgeCount > 0) {
			imagePath = StringHandle.withScheme(this.path, 4);
			com.android.carl.carllib.loader.ImageLoader loader = com.android.carl.carllib.loader.ImageLoader.getInstance();
			AbstractLoader decodeListener = new AbstractLoader() {

				@Override
				public com.android.carl.carllib.loader.BitmapLoader.DecodeResult decode(
						String path, int width, int height) {
					com.android.carl.carllib.loader.BitmapLoader.DecodeResult result = null;
					// Returns null when the host or its context is gone, or when loadThumbnail
					// gives no entry.
					if (host != null && host.getContext() != null) {
						FileIconCache.getInstance().setViewSize(0, 2);
						Context context = host.getContext();
						BitmapEntry entry = null;
						if (context != null) {
							entry = ImageLoader.getInstance()
									.loadThumbnail(context, path, width,
											height, 0, 1);
						}
						if (entry == null)
							result = null;
						else {
							// This also stores the decoded bitmap in the item's bitmap field, not
							// only in the result handed back to the loader.
							bitmap = entry.bitmap;
							result = new com.android.carl.carllib.loader.BitmapLoader.DecodeResult();
							result.bitmap = bitmap;
							result.sampleSize = 1;
						}
					}
					return result;
				}

				@Override
				public void onLoadFailed(ImageView view) {
					view.setImageResource(R.drawable.ic_launcher);
				}
			};
			loader.displaySized(imageView, imagePath, decodeListener, size, size);
		} else {
			com.android.carl.carllib.loader.ImageLoader loader = com.android.carl.carllib.loader.ImageLoader.getInstance();
			com.android.carl.carllib.loader.ImageLoader.LoadCallback callback = new com.android.carl.carllib.loader.ImageLoader.LoadCallback() {
				@Override
				public void onLoadFailed(ImageView view) {
					view.setImageBitmap(FileIconCache.getInstance()
							.getErrorIcon());
				}
			};
			loader.displaySized(imageView, imagePath, callback, size, size);
		}
	}
}
