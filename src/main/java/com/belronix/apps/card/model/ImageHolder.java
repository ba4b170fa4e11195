/*
 * Binds an ImageItem into a CLImageView. After the base click setup it loads the image from a URL
 * built from icon and providerKey, shows a bundled drawable if loading fails, and sets the view's
 * height to imageHeight.
 */
package com.belronix.apps.card.model;

import android.view.View;
import android.widget.ImageView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.loader.CLImageView;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.util.StringHandle;

public class ImageHolder extends ClickableCardHolder{

    public ImageHolder(View holder, int viewType) {
        super(holder, viewType);
        
    }

    @Override
    public void onItemBound() {
        super.onItemBound();
        ImageItem imgI = (ImageItem)item;
        CLImageView view = (CLImageView)root;
        String url = StringHandle.toClOrUrl(imgI.icon, imgI.providerKey);
        ImageLoader.getInstance().display(view, url, new ImageLoader.LoadCallback() {
            
            @Override
            public void onLoadFailed(ImageView imageView) {
                //Load fail 
                imageView.setImageResource(R.drawable.about_me);
            }
        });
        // Writes into the existing layout params, which must be non-null; CardRow sets them before
        // binding.
        view.getLayoutParams().height = ((ImageItem)item).imageHeight;
    }
    

}
