/*
 * Keeps one shared set of decoded icons, paints and grid layout state for drawing a file grid.
 * getInstance creates the single object empty. loadResources must run before the paints, icons or
 * setViewSize are used, and loadFolderIcon builds the folder bitmap that getFileIcon returns for
 * id 4. Column count, flags, selection and hover index are plain fields shared by every caller of
 * the singleton.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.android.carl.Media.R;
import com.android.carl.carllib.util.PrefsHelper;

public class FileIconCache {

	/**
	 * Created lazily by getInstance, and every later caller shares it and its fields.
	 */
	static FileIconCache instance;

	public static int defaultColumns = 5;

	private Bitmap checkedIcon, uncheckedIcon, apkIcon, errorIcon,
			musicIcon, folderBitmap, pdfIcon, zipIcon,
			htmlIcon, officeIcon, txtIcon, unknownIcon, defaultIcon;
	private Paint strokePaint, textPaint, whitePaint;

	public final float thumbScale = 0.6f, zoomScale = 1.25f;

	private Bitmap thumbnail;
	Bitmap lockIconHolder;

	Point viewSize;
	Paint paint, overlayPaint, labelPaint;

	/**
	 * Both start at -1, which isSelecting reads as not selecting.
	 */
	private int selectedIndex = -1, hoverIndex = -1;

	/**
	 * Bit 0x10000 decides whether updateFlags may replace the value, and getFlagsLow exposes only
	 * the low 16 bits.
	 */
	int flags = 0;
	/**
	 * Stays 1 until loadResources reads the display density, so scale returns sizes unchanged
	 * before then.
	 */
	float density = 1;

	/**
	 * folderWidth and folderHeight record the size folderBitmap was last built at.
	 */
	int columnCount, folderWidth, folderHeight, itemCount;

	private int folderType;
	public int sourceMode, mode = 0;
	public int state;
	public String downloadPath;

	private FileIconCache() {

	}

	public synchronized static FileIconCache getInstance() {
		if (instance == null) {
			instance = new FileIconCache();
		}
		return instance;
	}

	/**
	 * Converts a size to pixels and truncates the result, so density 2.75 and size 13 give 35.
	 */
	public int scale(int sz) {
		return (int) (density * sz);
	}

	/**
	 * Takes the screen width in whole inches, doubles it and subtracts one, then clamps the result
	 * to at least 3 and at most the inches plus 4. For 1080 px at 420 dpi the width is 2 inches,
	 * and 2*2-1 gives 3. For 2560 px at 160 dpi the width is 16 inches, and 31 is cut to 20. The
	 * result is also kept in columnCount.
	 */
	public int computeColumnCount(DisplayMetrics metrics) {
		int columns = (int) (metrics.widthPixels / metrics.xdpi);
		int calc = (2 * columns) - 1;
		if (calc < 3) {
			calc = 3;
		} else if (calc > columns + 4) {
			calc = columns + 4;
		}
		columnCount = calc;
		return columnCount;
	}

	/**
	 * A mask of -1 clears all flags. Otherwise the new value is mask plus base, added rather than
	 * ORed. The exception is when flags already hold bit 0x10000 and the new mask lacks it: then
	 * flags are kept.
	 */
	public void updateFlags(int mask, int base) {
		if (mask == -1) {
			flags = 0;
		} else if ((mask & 0x10000) != 0x10000
				&& (flags & 0x10000) == 0x10000) {
			// current flags carry bit 0x10000 and the new mask does not: keep them
		} else {
			flags = mask + base;
		}
	}

	/**
	 * Must run before the paint getters, setViewSize and loadFolderIcon, because they use objects
	 * created here. textPaint and labelPaint get text sizes scaled by density, while paint keeps
	 * an unscaled 15.
	 */
	public void loadResources(Context context) {
		sourceMode = PrefsHelper.getIntPref(context,
				R.string.sps_wps_src);
		density = context.getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		viewSize = new Point();
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint();
		textPaint.setTextSize(scale(15));
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Style.FILL);
		textPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(10);
		strokePaint.setColor(Color.BLACK);

		overlayPaint = new Paint();
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(0xab011211);

		labelPaint = new Paint();
		labelPaint.setColor(Color.BLACK);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(scale(13));

		folderType = PrefsHelper.getIntPref(context,
				R.string.key_clpp_fldtp);
		// A stored -1 is read as folder type 1.
		if (folderType == -1) {
			folderType = 1;
		}
		uncheckedIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.choose_off);
		checkedIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.choose_on);
		lockIconHolder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.lock);
		apkIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_apk);
		errorIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.erro_open);
		musicIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_music);
		pdfIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_pdf);
		htmlIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_html);
		officeIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_office);
		zipIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_zip);
		unknownIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_unknown);
		txtIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_txt);
		defaultIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_unknown);
	}

	/**
	 * A width of 0 leaves the current bitmap as it is. A new bitmap is built only when the width
	 * changes or the old one is missing or recycled. Its height is three quarters of the width, so
	 * 200 gives 200x150. The drawable is drawn through the MatrixUtil matrix with paint, so
	 * loadResources must have run first. The decoded source is recycled once drawn.
	 */
	public void loadFolderIcon(Context context, int width) {
		if (width == 0) {
			return;
		}
		if (width != folderWidth || folderBitmap == null
				|| folderBitmap.isRecycled()) {
			int height = (int) (width * 0.75f);
			folderWidth = width;
			folderHeight = height;
			Bitmap b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.folder);
			folderBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas can = new Canvas(folderBitmap);
			can.drawBitmap(
					b,
					MatrixUtil.createScaleMatrix(folderWidth, folderHeight,
							b.getWidth(), b.getHeight()), paint);
			b.recycle();
		}

	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	/**
	 * Ignores context and returns the absolute path of the public Downloads directory.
	 */
	public String getDownloadDir(Context context) {
		return Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getAbsolutePath();
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setViewSize(int w, int h) {
		viewSize.set(w, h);
	}

	public Bitmap getFolderBitmap() {
		return folderBitmap;
	}

	public void setHoverIndex(int index) {
		this.hoverIndex = index;
	}

	public int getFolderWidth() {
		return folderWidth;
	}

	public void setSourceMode(int mode) {
		this.sourceMode = mode;
	}

	public Bitmap getUncheckedIcon() {
		return uncheckedIcon;
	}

	/**
	 * Ids 1 and 6, and any other unlisted value, get the unknown icon. Id 4 gives the folder
	 * bitmap, which is null until loadFolderIcon has built it.
	 */
	public Bitmap getFileIcon(int id) {
		switch (id) {
		case 0:
			return txtIcon;
		case 2:
			return pdfIcon;
		case 3:
			return officeIcon;
		case 4:
			return folderBitmap;
		case 5:
			return musicIcon;
		case 7:
			return htmlIcon;
		case 8:
			return zipIcon;
		default:
			return unknownIcon;
		}
	}

	public Bitmap getCheckedIcon() {
		return checkedIcon;
	}

	public Bitmap getLockIcon() {
		return lockIconHolder;
	}

	public int getFlagsLow() {
		return flags & 0xffff;
	}

	public int getFlags() {
		return flags;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	public int getItemCount() {
		return itemCount;
	}

	public Paint getWhitePaint() {
		return whitePaint;
	}

	public Paint getOverlayPaint() {
		return overlayPaint;
	}

	/**
	 * Resets the stroke width on each call because every caller gets this same object, so a width
	 * set through an earlier call does not carry over.
	 */
	public Paint getPaint() {
		paint.setStrokeWidth(0);
		return paint;
	}

	public Paint getLabelPaint() {
		return labelPaint;
	}

	public Point getViewSize() {
		return viewSize;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getHoverIndex() {
		return hoverIndex;
	}

	public Bitmap getApkIcon() {
		return apkIcon;
	}

	public Bitmap getErrorIcon() {
		return errorIcon;
	}

	public Bitmap getDefaultIcon() {
		return defaultIcon;
	}

	public boolean isSelecting() {
		return getSelectedIndex() == 2;
	}

}
