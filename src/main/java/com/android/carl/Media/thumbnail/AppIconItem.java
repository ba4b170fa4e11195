/*
 * Shows an APK file's own launcher icon as a grid item. Until an icon bitmap exists, drawCached
 * paints a stock APK icon from FileIconCache and, on the first such draw, asks the shared
 * BitmapLoader to load the real one. canPrefetch does that load: it parses the archive through
 * loadAppIcon, rasterises the drawable, fits it with matrix, stores it in BitmapRecycler and
 * refreshes. loadFromCache finds the stored bitmap again by the same key. refreshBitmap shows the
 * icon in a holder's background image through ImageLoader instead.
 */
package com.android.carl.Media.thumbnail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.carllib.loader.AbstractLoader;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.loader.BitmapLoader.DecodeResult;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.StringHandle;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppIconItem extends MediaItem {
	/**
	 * Fit transform for whichever bitmap is drawn: built for the placeholder on its first draw,
	 * and rebuilt whenever loadFromCache or canPrefetch installs a real icon.
	 */
	Matrix matrix;
	public AppIconItem(Context context, String path) {
		super(context, path);
	}
	/**
	 * Key for this item's icon in BitmapRecycler; canPrefetch and loadFromCache must build it the
	 * same way, or a prefetched icon is never found again.
	 */
	private String cacheKey3(String path){
		return "bapk"+path;
	}

	/**
	 * Bitmap drawables are returned as they are; any other drawable is painted once onto a new
	 * ARGB_8888 bitmap at its intrinsic size. A drawable without a positive intrinsic width and
	 * height yields null, which callers treat as no icon.
	 */
	private static BitmapDrawable toBitmapDrawable(Drawable d){
		if(d instanceof BitmapDrawable){
			return (BitmapDrawable) d;
		}
		int w=d.getIntrinsicWidth();
		int h=d.getIntrinsicHeight();
		if(w<=0||h<=0){
			return null;
		}
		Bitmap b=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return new BitmapDrawable(null, b);
	}

	private void drawCached(Canvas canvas,int x,int y,Paint paint){
		if(bitmap!=null &&!bitmap.isRecycled()){
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		else
		{
			android.graphics.Bitmap b;
			b=imageResources.getApkIcon();
			if(matrix==null){
				matrix=new Matrix();
				int wi=bounds.width();
				int hi=computeBitmapHeight();
				ImageUtils.applyOrientedFit(matrix, wi, hi, b.getWidth(), b.getHeight(), 0, true);
				
			}
			canvas.drawBitmap(b, matrix, paint);
			// The loaded flag keeps each frame from queuing another load. canPrefetch clears it
			// after success, so if that bitmap is later recycled, the next draw requests it again.
			if(!loaded){
				loaded=true;
				int wi=bounds.width();
				int hi=bounds.height();
				BitmapLoader.getInstance().requestLoad(this,wi,hi, path,flags, 0);	
			}
		}
	}

	public Drawable loadAppIcon(Context context, String strPath) {
		if (bannerMode) {
			return null;
		}
		// Banner items never get an icon. The archive is read through non-public platform classes
		// by reflection. On SDK levels above 19, PackageParser has a no-argument constructor and
		// parsePackage(File, int). Below that, the path goes to the constructor, and parsePackage
		// also takes the path, default display metrics and flags.
		try {
			Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Class<?>[] typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			boolean hasOfNewPkg = Build.VERSION.SDK_INT > 19;
			Constructor<?> pkgParserCt = hasOfNewPkg ? pkgParserCls.getConstructor() : pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = strPath;
			Object pkgParser = hasOfNewPkg ? pkgParserCt.newInstance() : pkgParserCt.newInstance(valueArgs);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			typeArgs = new Class<?>[hasOfNewPkg ? 2 : 4];
			if(hasOfNewPkg){
				typeArgs[0] = File.class;
				typeArgs[1] = int.class;				
			}else{
				typeArgs[0] = File.class;
				typeArgs[1] = String.class;
				typeArgs[2] = DisplayMetrics.class;
				typeArgs[3] = int.class;
			}
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
			valueArgs = new Object[hasOfNewPkg ? 2:4];
			if(hasOfNewPkg){
				valueArgs[0] = new File(strPath);
				valueArgs[1] = 0;				
			}else{
				valueArgs[0] = new File(strPath);
				valueArgs[1] = strPath;
				valueArgs[2] = metrics;
				valueArgs[3] = 0;
			}
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			// The icon id in applicationInfo belongs to the archive, so a fresh AssetManager
			// pointed at the archive is wrapped in Resources. That Resources uses this context's
			// display metrics and configuration, so the id resolves for the current screen.
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			Object assetMag = assetMagCls.newInstance();
			typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = strPath;
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			Resources res2 = context.getResources();
			typeArgs = new Class[3];
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = res2.getDisplayMetrics().getClass();
			typeArgs[2] = res2.getConfiguration().getClass();
			Constructor<Resources> resCt = Resources.class.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = res2.getDisplayMetrics();
			valueArgs[2] = res2.getConfiguration();
			res2 = (Resources) resCt.newInstance(valueArgs);

			// A missing info or icon id gives null; any reflection or parse failure is printed and
			// also ends in null.
			if (info == null || info.icon == 0) {
				return null;
			}
			
			return res2.getDrawable(info.icon);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public MediaItem copy() {
		return new AppIconItem(null, path);
	}
	@Override
	public void draw(Canvas canvas, Paint paint, Context context,int position) {
		// Items with no bounds or empty bounds are skipped. position scales the setPosition offset
		// in 1024ths, so the icon slides between its old and new place.
		if (bounds == null|| bounds.width()==0||bounds.height()==0) {
			return;
		}
		int left = bounds.left;
		int top = bounds.top;
		if (offsetX != 0) {
			left += (offsetX * position) >> 10;
		}
		if (offsetY != 0) {
			top += (offsetY * position) >> 10;
		}
		canvas.save();
		canvas.translate(left, top);
		drawCached(canvas, left, top, paint);
		drawLabel(canvas);
		canvas.restore();
		drawViewIcon(canvas, left, top, paint);
		
	}



	@Override
	public boolean loadFromCache(String path, int flags) {
		BitmapRecycler bank=BitmapRecycler.getInstance();
		String key=cacheKey3(path);
		Bitmap bitmap2;

		// The 2 matches the value canPrefetch passes to put. A usable hit replaces the bitmap and
		// refits the matrix to the current bounds before redrawing.
		bitmap2 = bank.getBitmap(key,2,this.flags);
		if(bitmap2!=null &&!bitmap2.isRecycled()){
			bitmap=bitmap2;
			matrix=new Matrix();
			ImageUtils.applyOrientedFit(matrix, bounds.width(), computeBitmapHeight(), bitmap.getWidth(), bitmap.getHeight(), 0, true);
			refresh();
			return true;
		}
		return false;
	}

	@Override
	public boolean canPrefetch(String path, int prepareFlags,int width,int height) {

		// Loads the icon synchronously on the calling thread; the method returns true whether or
		// not an icon was found.
		Drawable dr=loadAppIcon(getContext(), path);
		if(dr==null){
			return true;
		}
		BitmapDrawable drawable=toBitmapDrawable(dr);
		if(drawable!=null){
		bitmap=drawable.getBitmap();
		if(bitmap!=null){					
		int wi=bounds.width();
		int hi=computeBitmapHeight();
		matrix=new Matrix();
		ImageUtils.applyOrientedFit(matrix, wi, hi, bitmap.getWidth(), bitmap.getHeight(), 0, true);
		// Stores the full-size bitmap so that a later loadFromCache can pick it up.
		BitmapRecycler.getInstance().put(cacheKey3(path), flags, bitmap, 2, 0);
		refresh();
		loaded=false;}
		}

		return true;
	}
	@Override
	public int getPreferredHeight() {
		return 90;
	}
	@Override
	public void refreshBitmap() {
		final ImageView bg=host.getBgImage();
		final String pathWithScheme = StringHandle.withScheme(path, 4);
        // The decoder ignores the requested width and height and returns the icon at full size
        // with sample size 1. A missing host or context, or an archive without an icon, returns
        // null, and the view then falls back to the launcher icon.
        ImageLoader.getInstance().display(bg, pathWithScheme, new AbstractLoader() {

            @Override
            public DecodeResult decode(String path, int width, int height) {

    			if(host!=null&&host.getContext()!=null){
    				Context context = host.getContext();
    				Drawable drawable = loadAppIcon(context, AppIconItem.this.path);
    				if(drawable==null){
    					return null;
    				}
    				BitmapDrawable dr=toBitmapDrawable(drawable);
    				if(dr==null){
    					return null;
    				}
    				bitmap=dr.getBitmap();
    				if(bitmap==null){
    					return null;
    				}

    				DecodeResult result = new DecodeResult();
                    result.bitmap = bitmap;
                    result.sampleSize = 1;
                    return result;
    			}
    			
    			return null;
    			
            }
            @Override
            public void onLoadFailed(ImageView view) {
    		        view.setImageResource(R.drawable.ic_launcher);
            }
        });
	}
}
