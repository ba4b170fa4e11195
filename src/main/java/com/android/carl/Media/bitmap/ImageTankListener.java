/*
 * Declares the callbacks a viewer offers to bitmap loading code: a cache key per path, a prefetch
 * check, a context, an index range and a cache lookup, plus notifications for finished and ready
 * bitmaps.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

public abstract interface ImageTankListener
{
  public abstract String cacheKey(String paramString);

  public abstract boolean canPrefetch(String paramString, int paramInt1, int paramInt2, int paramInt3);

  public abstract Context getContext();

  public abstract Point getRange();

  public abstract boolean loadFromCache(String paramString, int paramInt);

  public abstract void onBitmapReady(LocalBitmapCache paramLocalBitmapCache, Bitmap paramBitmap, int paramInt);

  public abstract void onLoadFinished(Bitmap paramBitmap, String paramString, int paramInt1, int paramInt2, int paramInt3);
}
