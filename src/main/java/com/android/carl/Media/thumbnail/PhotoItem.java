/*
 * Photo entry that draws its loaded thumbnail, or a default icon while it asks for a load, and
 * shows the photo in the host's background ImageView with default and error icons. In banner mode
 * the thumbnail comes from ThumbnailLoader, whose result replaces path, while getPath keeps
 * answering with the earlier path kept in previousPath.
 */
package com.android.carl.Media.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.remote.ThumbnailLoader;

public class PhotoItem extends ImageItem {
	
	public PhotoItem(Context context, String path) {
		super(context, path);
	}
	
	boolean loading;
	@Override
	public void draw(Canvas canvas,Paint paint,Context ctx, int viewState) {
		if(bounds == null || bounds.width() == 0 || bounds.height() == 0) return;
		if(bitmap!= null && !bitmap.isRecycled()){
			loaded = false;//display latest bitmap queue
			// viewState acts as a fraction of 1024 applied to the offset: offsetY 200 with
			// viewState 512 adds 100.
			int top = (offsetY*viewState>>10) + bounds.top;
			int left = (offsetX*viewState>>10) + bounds.left;
			canvas.drawBitmap(bitmap, left,top, paint);
			drawBadge(canvas,left,top,paint);
			drawViewIcon(canvas,left,top,paint);
		}else{
			bitmap = null;
			Bitmap loading = imageResources.getDefaultIcon();
			int top = (offsetY*viewState>>10) + bounds.top;
			int left = (offsetX*viewState>>10) + bounds.left;
			canvas.drawBitmap(loading, left, top, paint);
			if(!loaded){
				// this.loading, not the local icon variable, keeps a second banner-mode thumbnail
				// request from starting while one is out.
				if(bannerMode && !this.loading){
					loaded = true;
					this.loading = true;
					ThumbnailLoader.getInstance().loadThumbnail(path, bounds.width(), bounds.height(), new ThumbnailLoader.LoadCallback() {
						@Override
						public void onLoaded(String thumbnailPath) {
							if(thumbnailPath != null){
								previousPath = PhotoItem.this.path;
								path = thumbnailPath;
								PhotoItem.this.refresh();
							}
							loaded = false;
						}
					});
				}else{
					// loaded holds whether the request was accepted, so a refused request is tried
					// again on the next draw.
					loaded = BitmapLoader.getInstance().requestLoad(this, bounds.width(),bounds.height(), path,flags, 0);
				}
			}
		}
	}
	@Override
	public String getPath() {
		return previousPath != null?previousPath:this.path;
	}
	String 	previousPath;

//A imageitem will render its content on host view basing on its description
	@Override
	protected void bindImage(){
		final ImageView iv = host.getBgImage();
		iv.setImageBitmap(FileIconCache.getInstance().getDefaultIcon());
		String normalizedPath = StringHandle.withScheme(path, 1);
		ImageLoader.getInstance().display(iv, normalizedPath,new ImageLoader.LoadCallback() {
			@Override
			public void onLoadFailed(ImageView view) {
				view.setImageBitmap(FileIconCache.getInstance().getErrorIcon());
			}
		});
	}
}
