/*
 * Reads image sizes and decodes thumbnails, opening every file through
 * XorFileUtil.openDecryptedStream. A ".carl" file is opened only when CarlRecordStore.findOrigName
 * knows its name; otherwise the stream is null. getBitmapOptions decodes bounds and picks
 * inSampleSize, and getImageSize, getOrientedSize and loadThumbnail build on it. loadThumbnail
 * asks BitmapRecycler for room before the full decode. countFiles and listImages each inspect one
 * folder, and includeCarl decides whether listImages accepts ".carl" names.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.android.carl.Media.thumbnail.BitmapEntry;
import com.android.carl.Media.thumbnail.Bounds;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.ItemInfo;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.ImageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageLoader 
{
	public static ImageLoader instance;
	boolean includeCarl;
	public void setIncludeCarl(boolean enable)
	{
		includeCarl = enable;
	}
	
	/**
	 * Creates the shared instance on first use; synchronized so concurrent first calls do not
	 * create two.
	 */
	public static synchronized ImageLoader getInstance()
	{
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Receives a lower-cased file name from listImages and needs it non-empty, since charAt(0) is
	 * read. Names with a leading dot count as hidden.
	 */
	private boolean isMediaFile(String path)
	{			
			if (path.charAt(0) == '.')
	    	{
	    		return false;
	    	}
	    	if (isCarlFile(path) || isImageFile(path))
	    	{
	    		return true;
	    	}			
	    	return false;
	}
	
	private Bitmap getDefaultBitmap()
	{
		return FileIconCache.getInstance().getErrorIcon();
	}
	
	private void closeQuietly(FileInputStream stream)
	{
		if (stream == null) return;
		try
		{
			stream.close();
		} catch (IOException e) {
		}
	}
	
	
    private boolean isImageFile(String path)
    {
    	String tmp = path.toLowerCase();
        if (tmp.endsWith(".jpg") || tmp.endsWith(".gif"))
        {
            return true;
        }
        if (tmp.endsWith(".jpeg") || tmp.endsWith(".bmp"))
        {
            return true;
        }
        if (tmp.endsWith(".png") || tmp.endsWith(".jpe"))
        {
            return true;
        }
        if (tmp.endsWith(".jfif"))
        {
            return true;
        }
        return false;
    }	
    
    /**
     * Always false while includeCarl is off.
     */
    private boolean isCarlFile(String path)
    {
    	if (!includeCarl)
    	{
    		return false;
    	}
    	String tmp = path.toLowerCase();
        if (tmp.endsWith(".carl"))
        {
            return true;
        }
        return false;
    }
    
    // returns 0 when the size fits, 1 when wider than maxWidth, 2 when the image should not be used
    public int checkSize(String path, Bounds bounds, int minWidth, int minHeight, int maxWidth, int maxHeight, boolean ignoreBounds)
    {
    	if (path == null) 
    	{
    		return 2;
    	} 
    	// Unless ignoreBounds is set, an image under 1.2 times the minimum in both directions is
    	// rejected. Example with minimum 200x200 and maxWidth 1000: 1100x220 gives a ratio of 5.5,
    	// so 1; 230x230 gives 1.15 both ways, so 2; 300x230 gives 0; 150x150 is below the minimum,
    	// so 2.
    	int width = bounds.width();
    	int height = bounds.height();
    	if (width > maxWidth)
    	{
    		if (!ignoreBounds && (width * 1.0f) / minWidth <1.2 && (height * 1.0f) / minHeight <1.2)
    		{
    			return 2;    			
    		} else {
    			return 1;
    		}
    	} 
    	
    	if (width <minWidth && height < minHeight)
    	{
    		return 2;
    	}
    	if (!ignoreBounds && (width * 1.0f) / minWidth <1.2 && (height * 1.0f) / minHeight <1.2)
		{
			return 2;    			
		} else {
			return 0;
		}
    
    }
    
    /**
     * Returns null for a null path or a missing file. Otherwise it decodes bounds only, sets
     * inSampleSize from them and the minimum size, and returns the options with inJustDecodeBounds
     * still true. An unregistered ".carl" file passes a null stream to decodeStream.
     */
    public BitmapFactory.Options getBitmapOptions(Context context, String path, int minWidth, int minHeight)
    {
    	BitmapFactory.Options stats = new BitmapFactory.Options();
		stats.inJustDecodeBounds = true;
    	if (path == null)
    	{
    		return null;
    	}
    	if (!new File(path).exists())
		{
			return null;
		}
    	
    	FileInputStream inputStream;
    	XorFileUtil mUtil = new XorFileUtil();
        // .carl files are only opened when the provider knows them
        if (path.toLowerCase().endsWith(".carl"))
        {
            if (null == CarlRecordStore.findOrigName(context, new File(path).getName()))
            {
                inputStream = null;
            } else {
                inputStream = mUtil.openDecryptedStream(path);
            }
        } else {
            inputStream = mUtil.openDecryptedStream(path);
        }
        try
        {
            BitmapFactory.decodeStream(inputStream, null, stats);
        } finally {
            closeQuietly(inputStream);
        }
		stats.inSampleSize = ImageUtils.calcInSampleSize((float)0.8, minWidth,
				minHeight, stats.outWidth, stats.outHeight, false, false);
		return stats;
    
    }
        
    
    public PointF getImageSize(Context context, String path)
    {
    	// Size after sampling against a 1600x1200 minimum, using integer division: a 4000x3000
    	// image with inSampleSize 2 gives 2000x1500.
    	BitmapFactory.Options mOptions = getBitmapOptions(context, path, 1600, 1200);
    	if (mOptions == null) 
    	{
    		return null;
    	}
    	int width = mOptions.outWidth / mOptions.inSampleSize;
		int height = mOptions.outHeight  / mOptions.inSampleSize;
		return new PointF(width, height);
    }
    
    /**
     * Has three outcomes: the error icon with sampleSize -1 when the file can't be read or
     * decoded, null when BitmapRecycler reports no room, and otherwise the bitmap with its sample
     * size. maxWidth and maxHeight are used only for the room check.
     */
    public BitmapEntry loadThumbnail(Context context, String path, int minWidth, int minHeight, int maxWidth, int maxHeight)
	{
    	BitmapFactory.Options stats = getBitmapOptions(context, path, minWidth, minHeight);
    	BitmapEntry mBitmapEntry;
    	if (stats == null)
    	{
    		mBitmapEntry = new BitmapEntry();
        	mBitmapEntry.bitmap = getDefaultBitmap();
			mBitmapEntry.sampleSize = -1;
        	return mBitmapEntry;
    	}
    	
    	int newSize;
    	
        // Estimates decoded bytes at 4 per pixel for names ending in "png" and 3 otherwise.
        // Example: a 4000x3000 JPEG with inSampleSize 2 gives 4000*3*3000/2/2 = 9,000,000.
        String extension = path.toLowerCase();
        if (extension.endsWith("png")) {
    		stats.inPreferredConfig = Bitmap.Config.ARGB_8888;
    		newSize = stats.outWidth * 4 * stats.outHeight / stats.inSampleSize / stats.inSampleSize ;        	
        } else {
    		stats.inPreferredConfig = Bitmap.Config.RGB_565;
    		newSize = stats.outWidth * 3 * stats.outHeight / stats.inSampleSize / stats.inSampleSize;
        }
    	
    	if (!BitmapRecycler.getInstance().hasRoomFor(context, newSize, maxWidth, maxHeight, 0))
    	{
    		return null;
    	}
    	
		// The bounds options are reused for the real decode, so bounds-only mode must be switched
		// off first.
		stats.inJustDecodeBounds = false;
        mBitmapEntry = new BitmapEntry();
    	Bitmap bmp = null;
    	
        try
        {
        	FileInputStream inputStream = null;
	    	XorFileUtil mUtil = new XorFileUtil();
	        if (path.toLowerCase().endsWith(".carl"))
	        {
	            if (null == CarlRecordStore.findOrigName(context, new File(path).getName()))
	            {
	                inputStream = null;
	            } else {
	                inputStream = mUtil.openDecryptedStream(path);
	            }
	        } else {
	            inputStream = mUtil.openDecryptedStream(path);
	        }
	
	        if (inputStream != null)
            {
                try
                {
                    bmp = BitmapFactory.decodeStream(inputStream, null, stats);
                } finally {
                    closeQuietly(inputStream);
                }
            }
	        
    		mBitmapEntry.bitmap = bmp;
			mBitmapEntry.sampleSize = stats.inSampleSize;
        }
        catch (Throwable t)
        {
        }
        // Any Throwable from opening or decoding, including OutOfMemoryError, is swallowed above
        // and ends here with bmp null, which gives the error icon.
        if (null == bmp)
        {
        	mBitmapEntry.bitmap = getDefaultBitmap();
			mBitmapEntry.sampleSize = -1;
        	return mBitmapEntry;
        }
        
    	return mBitmapEntry;
	}
    /**
     * Counts one folder through a FileFilter that always returns false. Non-hidden subfolders go
     * to rowSpan, type 32 to left, and every other recognised type to top. label gets the first
     * type 32 or 1 name in listing order, prefixed with listPath. Example: entries sub/, x (1), y
     * (32), z (2) give rowSpan 1, top 2, left 1 and label listPath/x.
     */
    public ItemInfo countFiles(String listPath, final FileTypeClassifier classifier)
    {
    	final ItemInfo info = new ItemInfo();
    	if (listPath == null)
    	{
    		return info;
    	}
    	
    	File dir = new File(listPath);
    	if (!dir.exists())
    	{
    		return info;
    	}
    	
    	dir.listFiles(new FileFilter()
    	{

			@Override
			public boolean accept(File item) {
				if (item.isHidden()) return false;
				if (item.isDirectory()) 
				{
					info.rowSpan++;
					return false;
				}
				String fileName = item.getName();
				int fileType = classifier.detectType(fileName);
				if (fileType == -1)
				{
					return false;
				}
				if (fileType == 32)
				{
					info.left++;
					if (info.label == null)
					{
						info.label = fileName;
					}
				} else if (fileType == 1) {
					info.top++;
					if (info.label == null)
					{
						info.label = fileName;
					}
				} else {
					info.top++;
				}
				
				return false;
			}});
		if (info.label != null)
		{
			info.label = listPath + "/" + info.label;
		}
		return info;
    }
    
    
    /**
     * Returns null if the folder can't be listed or holds no media names. layer is each item's
     * index in the array, and flags is position plus that index, so position 10 gives 10, 11, 12.
     */
    public ImageItem[] listImages(Context context, String folderPath, int position)
    {
        File row = new File(folderPath);
        File[] cols = row.listFiles(new FileFilter()
            {

                @Override
                public boolean accept(File item)
                {
                    String fileName = item.getName().toLowerCase();
                    return isMediaFile(fileName);
                }
            
            });
        if (cols == null || cols.length == 0)
        {
        	return null;
        }
        ImageItem[] array = new ImageItem[cols.length];
        int index = 0;
    	for (File img: cols) {
    		ImageItem item = new ImageItem(context, img.getAbsolutePath());
    		item.layer = index;
    		item.flags = position + index;
    		array[index++] = item;
    	}
    	return array;
    }
    
    /**
     * Swaps width and height when orientation is not a multiple of 180: 90 and -90 swap, while 0
     * and 180 do not.
     */
    public PointF getOrientedSize(Context context, String absolutePath, int orientation)
    {
    	BitmapFactory.Options mOptions = getBitmapOptions(context,absolutePath, 1600, 1200 );
    	if (mOptions == null) 
    	{
    		return null;
    	}
    	int width = mOptions.outWidth / mOptions.inSampleSize;
    	int height = mOptions.outHeight  / mOptions.inSampleSize;
    	if (orientation % 180 == 0)
    	{
    		return new PointF(width, height);
    	} else {
    		return new PointF(height, width);
    	}
    	
    }
}
