/*
 * Decodes and lays out bitmaps and looks up media files through the MediaStore provider. The
 * decoders read only the bounds first, pick a power-of-two sample size with calcInSampleSize and
 * fill a caller-owned ThumbInfo before the full decode; getBitmapMayThumb and loadThumbnail first
 * try the provider's stored thumbnail through findImageThumbnail. The apply methods fill a Matrix
 * that fits an image into a view and return the chosen angle or scales as a PointF. The rest list
 * existing recent media files, read EXIF rotation and hand an image to the gallery.
 */
package com.android.carl.carllib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.carl.carllib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtils
{

	/**
	 * Returns the larger side ratio, source over target; 1000x800 over 500x500 gives max(2.0, 1.6)
	 * = 2.0.
	 */
	private static float maxScale (int srcWd, int srcHt, int tarWd, int tarHt)
	{
		float widthScale = srcWd * 1.0f / tarWd;
		float heightScale = srcHt * 1.0f / tarHt;
		return widthScale > heightScale ? widthScale : heightScale;
	}

	/**
	 * Tries the power of two just above the chosen side ratio r and keeps it only if both sampled
	 * sides stay above extent times the request; otherwise it uses the power at or below r. With
	 * extent 1, request 100x100, source 1000x800 and searchSmaller false: wr 10, hr 8, r 10, power
	 * 3, so 16 is tried; 1000/16=62 and 800/16=50 give 0.62 and 0.5, so 8 is returned.
	 * searchSmaller true takes the smaller ratio.
	 */
	public static int calcInSampleSize (float extent, int reqWd, int reqHt, int srcWd, int srcHt, boolean compareRatio, boolean searchSmaller)
	{
		// swap the source sides when its orientation differs from the requested one
		if (compareRatio && ( (reqWd > reqHt) != (srcWd > srcHt)))
		{
			int t = srcWd;
			srcWd = srcHt;
			srcHt = t;
		}

		if (reqWd == 0) reqWd = 1;
		if (reqHt == 0) reqHt = 1;

		int wr = srcWd / reqWd;
		int hr = srcHt / reqHt;
		int r;

		// A source smaller than the request on both sides is decoded at full size; an r of 0,
		// possible when searchSmaller picks a zero ratio, also leaves 1.
		if (wr == 0 && hr == 0) return 1;
		int inSampleSize = 1;

		if (searchSmaller) r = wr > hr ? hr : wr;
		else r = wr < hr ? hr : wr;

		if (r != 0)
		{
			int power = (int) (Math.log(r) / Math.log(2));
			inSampleSize = (int) Math.pow(2, power + 1);
			float wrHiExt = srcWd / inSampleSize * 1.0f / reqWd;
			float hrHiExt = srcHt / inSampleSize * 1.0f / reqHt;

			// fall back to the next smaller power of two unless both sides stay above the extent
			if (!(wrHiExt > extent && hrHiExt > extent))
			{
				inSampleSize = (int) Math.pow(2, power);
			}
		}
		return inSampleSize;

	}

	/**
	 * Returns null when the asset can't be opened, and the decoder's null when the data isn't an
	 * image.
	 */
	public static Bitmap loadAssetBitmap (Context context, String name)
	{
		Bitmap b = null;
		try
		{
			InputStream is = context.getResources().getAssets().open(name);
			b = BitmapFactory.decodeStream(is);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Prefers the provider's stored thumbnail for the path and falls back to the image itself,
	 * then decodes that file with decodeSampled.
	 */
	public static Bitmap loadThumbnail (Context context, String imgPath, int reqWd, int reqHt, float extent, boolean isOrientationAligned,
			boolean searchSmaller, ThumbInfo outInfo)
	{
		String path = findImageThumbnail(context, imgPath);

		if (path == null)
		{
			path = imgPath;
		}

		Bitmap b = decodeSampled(path, reqWd, reqHt, extent, isOrientationAligned, searchSmaller, outInfo);
		return b;

	}

	/**
	 * Like decodeSampled, but first caps both target sides at the common_img_wd dimension and, for
	 * small targets, tries the thumbnail. outInfo is filled before decoding, so setting its
	 * cancelled flag returns null once the size is known.
	 */
	public static Bitmap getBitmapMayThumb (Context context, String path, int tarWd, int tarHt, float extent, boolean isOrientationAligned,
			boolean searchLarger, ThumbInfo outInfo, int targetThumb)
	{
		TagLogger.logDebug("ImageUtils", "get may thumb " + tarWd + "  " + tarHt);

		// cap the target size at the common image width
		Resources resources = context.getResources();
		int wd = (int) resources.getDimension(R.dimen.common_img_wd);

		if (tarWd > wd) tarWd = wd;
		if (tarHt > wd) tarHt = wd;

		int inSampleSize;

		Options options = new Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int exWd = options.outWidth;

		int exHt = options.outHeight;

		inSampleSize = ImageUtils.calcInSampleSize(extent, tarWd, tarHt, exWd, exHt, isOrientationAligned, searchLarger);

		options.inSampleSize = inSampleSize;

		Bitmap b = null;
		// The thumbnail is tried only when sampling would shrink at least 2x and both target sides
		// are positive and below targetThumb; a null result falls through to decoding the
		// original.
		if (inSampleSize >= 2 && tarWd > 0 && tarHt > 0 && tarWd < targetThumb && tarHt < targetThumb)
		{
			b = loadThumbnail(context, path, tarWd, tarHt, extent, isOrientationAligned, searchLarger, outInfo);
			if (b != null) return b;
		}

		if (outInfo != null)
		{
			outInfo.sampleSize = inSampleSize;
			outInfo.width = exWd / inSampleSize;
			outInfo.height = exHt / inSampleSize;
			if (outInfo.cancelled) return null;
		}

		options.inJustDecodeBounds = false;
		// A non-null preferredConfig only turns on the choice by extension: names ending .jpg or
		// .jepg use RGB_565, all others ARGB_8888.
		if ((outInfo != null) && (outInfo.preferredConfig != null))
		{
			if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jepg"))
			{
				options.inPreferredConfig = Config.RGB_565;
			}
			else
			{
				options.inPreferredConfig = Config.ARGB_8888;
			}
		}

		try
		{
			b = BitmapFactory.decodeFile(path, options);
		}
		catch (OutOfMemoryError m)
		{
			TagLogger.logError("ImageUtils", "er : oom er  getBitmapMayThumb");
		}

		return b;
	}

	/**
	 * Returns null on any IOException; the stream and connection are closed in finally blocks once
	 * opened.
	 */
	public static Bitmap loadUrlBitmap (String imgUrl)
	{
		Bitmap b = null;
		HttpURLConnection conn = null;

		try
		{
			URL url = new URL(imgUrl);
			conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			try
			{
				b = BitmapFactory.decodeStream(is);
			}
			finally
			{
				is.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null) conn.disconnect();
		}

		return b;

	}

	/**
	 * Passed both ways: callers may set preferredConfig and cancelled, and the decoders write the
	 * sampled size, e.g. 1000x800 with sample 4 gives 250x200.
	 */
	public static class ThumbInfo
	{
		public int width, height, sampleSize;
		public Config preferredConfig;
		public boolean cancelled;

	}

	public static Bitmap decodeSampled (String path, int tarWd, int tarHt, float extent, boolean isOrientationAligned, boolean searchLarger,
			ThumbInfo outInfo)
	{
		int exWd;
		int inSampleSize;

		Options options = new Options();
		int exHt;

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		exWd = options.outWidth;
		exHt = options.outHeight;

		inSampleSize = calcInSampleSize(extent, tarWd, tarHt, exWd, exHt, isOrientationAligned, searchLarger);

		options.inSampleSize = inSampleSize;
		if (outInfo != null)
		{
			outInfo.sampleSize = inSampleSize;
			outInfo.width = exWd / inSampleSize;
			outInfo.height = exHt / inSampleSize;
			if (outInfo.cancelled) return null;
		}

		options.inJustDecodeBounds = false;
		if ( (outInfo != null) && (outInfo.preferredConfig != null))
		{
			if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jepg"))
			{
				options.inPreferredConfig = Config.RGB_565;
			}
			else
			{
				options.inPreferredConfig = Config.ARGB_8888;
			}

		}

		Bitmap b = null;
		try
		{
			b = BitmapFactory.decodeFile(path, options);
		}
		catch (OutOfMemoryError m)
		{

		}

		return b;
	}

	/**
	 * Scales each axis separately so the target fills the view exactly, then rotates by degrees
	 * around the pivot in view coordinates; the pre-translate centres what truncating target*scale
	 * leaves over. A zero target side returns null, and a null matrix gets only the two scales as
	 * x and y.
	 */
	public static PointF applyFitMatrix (Matrix matrix, int viewWd, int viewHt, int targetWd, int targetHt, int degrees, int pivotX, int pivotY)
	{
		if (targetWd == 0 || targetHt == 0) return null;
		float scaleX = viewWd * 1.0f / targetWd;
		float scaleY = viewHt * 1.0f / targetHt;
		if (matrix == null) return new PointF(scaleX, scaleY);

		matrix.reset();
		matrix.preScale(scaleX, scaleY);
		matrix.preTranslate( (viewWd - (int) (targetWd * scaleX)) >> 1, (viewHt - (int) (targetHt * scaleY)) >> 1);
		matrix.postRotate(degrees, pivotX, pivotY);
		return new PointF(scaleX, scaleY);
	}

	/**
	 * Fits the target inside the view at one uniform scale, swapping its sides at 90 and 270 so
	 * the rotated box is fitted, and never enlarges without fitCenter; x holds degrees and y the
	 * scale. View 1000x800, target 400x600 at 90: sides become 600x400, scale min(1.67, 2) capped
	 * to 1, wd 600, ht 400, left 200, top 200. preScale composes with the matrix's existing
	 * content.
	 */
	public static PointF applyOrientedFit (Matrix tempMatrix, int viewWd, int viewHt, int targetWd, int targetHt, int degrees, boolean fitCenter)
	{
		if (targetWd == 0 || targetHt == 0) return null;

		if (degrees == 90 || degrees == 270)
		{
			int t = targetWd;
			targetWd = targetHt;
			targetHt = t;
		}

		float scaleX = viewWd * 1.0f / targetWd;
		float scaleY = viewHt * 1.0f / targetHt;
		float scale = scaleX < scaleY ? scaleX : scaleY;
		if (scale > 1 && !fitCenter) scale = 1;
		if (tempMatrix == null) return new PointF(degrees, scale);
		tempMatrix.preScale(scale, scale);
		int wd = (int) (targetWd * scale);
		int ht = (int) (targetHt * scale);
		int left = (viewWd - wd) >> 1;
		int top = (viewHt - ht) >> 1;

		switch (degrees)
		{
		case 0:
			tempMatrix.postTranslate(left, top);
			break;
		case 90:
			// Rotating about the origin moves the image into negative coordinates, so each case
			// adds back the side that went negative (wd, ht or both). Other angles get only the
			// scale.
			tempMatrix.preRotate(90);
			tempMatrix.postTranslate(wd + left, top);
			break;
		case 180:
			tempMatrix.preRotate(180);
			tempMatrix.postTranslate(wd + left, ht + top);
			break;
		case 270:
			tempMatrix.preRotate(270);
			tempMatrix.postTranslate(left, ht + top);
			break;

		default:
			break;
		}

		return new PointF(degrees, scale);
	}

	/**
	 * Maps a view-sized rectangle onto the target so it covers it, centred, using the larger
	 * target-over-view ratio; with tryRotate the 90 degree layout is taken only when it needs a
	 * strictly smaller scale. Target 800x600, view 400x600: scale max(2, 1) = 2, rotated max(1.5,
	 * 1.33) = 1.5, so x 90, y 1.5.
	 */
	public static PointF applyFitCenter (Matrix tempMatrix, int viewWd, int viewHt, int targetWd, int targetHt, boolean tryRotate)
	{
		float scale = ImageUtils.maxScale(targetWd, targetHt, viewWd, viewHt);
		float rotateScale = tryRotate ? ImageUtils.maxScale(targetHt, targetWd, viewWd, viewHt) : 1;
		PointF dg;
		if (tryRotate && !(scale <= rotateScale))
		{
			if (tempMatrix != null)
			{
				tempMatrix.setScale(rotateScale, rotateScale);
				tempMatrix.postRotate(90);
				tempMatrix.postTranslate( ( (int) (viewHt * rotateScale) + targetWd) >> 1, (targetHt - (int) (viewWd * rotateScale)) >> 1);
			}
			dg = new PointF(90, rotateScale);
		}
		else
		{
			if (tempMatrix != null)
			{
				tempMatrix.setScale(scale, scale);
				tempMatrix.postTranslate( (targetWd - (int) (viewWd * scale)) >> 1, (targetHt - (int) (viewHt * scale)) >> 1);
			}
			dg = new PointF(0, scale);
		}

		
		return dg;
	}

	/**
	 * Returns up to lastNum paths of the most recently taken images whose sides both exceed the
	 * valid_pic_wd dimension, skipping rows whose file no longer exists, and null when the
	 * provider gives no cursor or no rows. With lastNum 5 and 20 rows where 2 of the first 7 are
	 * missing, 5 paths come back; if only 3 exist, the array is trimmed to 3.
	 */
	public static String[] getRecentImagePaths (Context context, int lastNum)
	{

		int minSize = (int) context.getResources().getDimension(R.dimen.valid_pic_wd);

		String[] paths = null;

		ContentResolver resolver = context.getContentResolver();
		final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " desc";
		String selection = MediaStore.Images.Media.HEIGHT + " > " + minSize + " and " + MediaStore.Images.Media.WIDTH + " > " + minSize;
		// The loop below caps how many paths are kept; the provider takes no limit in the sort clause.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
		{
			MediaStore.Images.Media.DATA
		}, selection, null, orderBy);

		int i = 0;

		if (cursor != null && cursor.getCount() > 0)
		{

			int count = cursor.getCount();
			if (lastNum < count) count = lastNum;
			paths = new String[count];
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String path = cursor.getString(0);
				File f = new File(path);
				if (f.exists())
				{
					paths[i] = cursor.getString(0);
					i++;

				}

				if (i >= count)
				{

					break;
				}

				cursor.moveToNext();
			}

		}

		if (cursor != null)
		{
			cursor.close();
		}

		if (paths != null && i != paths.length)
		{
			String[] newPaths = new String[i];
			for (int j = 0; j < newPaths.length; j++)
			{
				newPaths[j] = paths[j];
			}
			paths = newPaths;
		}

		return paths;

	}

	/**
	 * Maps the file's EXIF orientation to degrees; flipped values, a missing tag, an empty path
	 * and read errors all give 0.
	 */
	public static int readExifRotation (String exif)
	{

		if (exif == null || "".equals(exif)) return 0;

		int rotation = 0;
		try
		{
			ExifInterface exifInterface = new ExifInterface(exif);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			default:
				break;
			}
		}
		catch (IOException e)
		{

			e.printStackTrace();
		}

		return rotation;

	}

	/**
	 * Two lookups: the video's row id by its exact data path, then the first thumbnail row with
	 * that video id; null if either finds nothing.
	 */
	public static String findVideoThumbnail (Context context, String videoPath)
	{

		String path = null;

		ContentResolver resolver = context.getContentResolver();
		int id = -1;
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]
		{
			MediaStore.Video.Media._ID
		}, MediaStore.Video.Media.DATA + "=?", new String[]
		{
			videoPath
		}, null);
		if (cursor != null && cursor.getCount() != 0)
		{

			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		}

		if (cursor != null)
		{
			cursor.close();
		}

		if (id != -1)
		{
			cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]
			{
				MediaStore.Video.Thumbnails.DATA
			}, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);

			if (cursor != null && cursor.getCount() != 0)
			{

				cursor.moveToFirst();
				path = cursor.getString(0);

			}

			if (cursor != null)
			{
				cursor.close();
			}

		}

		return path;
	}

	/**
	 * Same existence filter and trim as getRecentImagePaths, with no size filter.
	 */
	public static String[] getRecentAudioPaths (Context context, int lastNum)
	{

		String[] paths = null;

		ContentResolver resolver = context.getContentResolver();
		// no ordering column; the loop below caps how many paths are kept
		final String orderBy = null;
		String selection = null;
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]
		{
			MediaStore.Audio.Media.DATA
		}, selection, null, orderBy);

		int i = 0;

		if (cursor != null && cursor.getCount() > 0)
		{

			int count = cursor.getCount();
			if (lastNum < count) count = lastNum;
			paths = new String[count];
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String path = cursor.getString(0);
				File f = new File(path);
				if (f.exists())
				{
					paths[i] = cursor.getString(0);
					i++;

				}

				if (i >= count)
				{

					break;
				}

				cursor.moveToNext();
			}

		}

		if (cursor != null)
		{
			cursor.close();
		}

		if (paths != null && i != paths.length)
		{
			String[] newPaths = new String[i];
			for (int j = 0; j < newPaths.length; j++)
			{
				newPaths[j] = paths[j];
			}
			paths = newPaths;
		}

		return paths;

	}

	/**
	 * Same two-step lookup for images, by data path equal to share, and null when either query
	 * finds nothing.
	 */
	public static String findImageThumbnail (Context context, String share)
	{

		String path = null;

		ContentResolver resolver = context.getContentResolver();
		int dataId = -1;

		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
		{
			MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
		}, MediaStore.Images.Media.DATA + "=?", new String[]
		{
			share
		}, null);

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToNext();
			dataId = cursor.getInt(0);
		}
		if (cursor != null)
		{
			cursor.close();
		}

		if (dataId != -1)
		{

			cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]
			{
				MediaStore.Images.Thumbnails.DATA
			}, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + dataId, null, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToNext();
				path = cursor.getString(0);
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return path;
	}

	/**
	 * Same existence filter and trim as getRecentImagePaths, for videos.
	 */
	public static String[] getRecentVideoPaths (Context context, int last)
	{

		String[] paths = null;

		ContentResolver resolver = context.getContentResolver();
		// no ordering column; the loop below caps how many paths are kept
		final String orderBy = null;
		String selection = null;
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]
		{
			MediaStore.Video.Media.DATA
		}, selection, null, orderBy);

		int i = 0;

		if (cursor != null && cursor.getCount() > 0)
		{

			int count = cursor.getCount();
			if (last < count) count = last;
			paths = new String[count];
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String path = cursor.getString(0);
				File f = new File(path);
				if (f.exists())
				{
					paths[i] = cursor.getString(0);
					i++;

				}

				if (i >= count)
				{

					break;
				}

				cursor.moveToNext();
			}

		}

		if (cursor != null)
		{
			cursor.close();
		}

		if (paths != null && i != paths.length)
		{
			String[] newPaths = new String[i];
			for (int j = 0; j < newPaths.length; j++)
			{
				newPaths[j] = paths[j];
			}
			paths = newPaths;
		}

		return paths;

	}

	/**
	 * Passes the context as the ListenerTask's data and submits it; its run inserts the file into
	 * the image provider under its file name, then broadcasts a media-scan request for the path's
	 * file URI, even when insertion failed with a missing file.
	 */
	public static void saveImageToGallery (Context context, final String path)
	{
		if (context == null || path == null) return;

		new ListenerTask()
		{
			@Override
			public void run ()
			{
				String name = FileUtil.getFileName(path);
				Context context = (Context) getData();
				if (context != null)
				{
					try
					{
						MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, "");
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
				}
			}
		}.setData(context).submit();
	}
}
