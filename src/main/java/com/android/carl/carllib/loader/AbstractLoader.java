/*
 * Abstract base that joins the BitmapSource and LoadCallback roles in one type.
 */
package com.android.carl.carllib.loader;

public abstract class AbstractLoader implements BitmapLoader.BitmapSource,ImageLoader.LoadCallback{
}
