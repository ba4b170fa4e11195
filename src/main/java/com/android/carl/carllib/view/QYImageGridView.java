/*
 * Displays a grid of image cells from an array of URL strings. setPictures ignores an array equal
 * element by element to the current one; otherwise it stores the array, and reload picks a column
 * count from the screen width and installs a new adapter. Each GridImageView cell keeps its URL
 * and asks the ImageLoader fetched in initialize to display it on every layout pass. Touches are
 * dropped while touchable is false or when a press lands between cells.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.loader.CLImageView;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.util.TagLogger;

/**
 * 그림들을 디스플레이하는 Grid
 * */
public class QYImageGridView extends GridView {

	/**
	 * Reads itemCount and imageUrls from the enclosing grid, so setPictures must keep the two in
	 * step; getItem and getItemId return fixed placeholders.
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem( int position ) {
			return null;
		}

		@Override
		public long getItemId( int position ) {
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			String url = imageUrls[ position ];
			View v = convertView;
			if ( v == null ) {
				GridImageView div = new GridImageView( getContext() );
				div.setLayoutParams( createLayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
				div.setScaleType( ImageView.ScaleType.CENTER_CROP );
				v = div;
			} else {
				Object old = v.getTag();
				// A recycled cell already tagged with this URL is returned as is, so it does not
				// restart the load; the identity test skips equals for the same string object.
				if ( old != null && ( old == url || old.equals( url ) ) ) {
					return v;
				}
			}
			v.setTag( url );
			( ( GridImageView )v ).setImageUrl( url );
			return v;
		}
	}

	private Paint paint;

	/**
	 * Columns are set before the new adapter, so the new items are laid out with a count matching
	 * the new item total.
	 */
	private void reload() {
		updateColumns( itemCount );
		setAdapter( new GridAdapter() );
	}

	public void setPictures( String[] imagePaths ) {
		// Example: current {"a","b"} and new {"a","b"} reach index 2 == itemCount and return; a
		// null current array, another length or any differing element falls through.
		if ( imagePaths != null && imageUrls != null && imagePaths.length == itemCount ) {
			int index = 0;
			for ( ; index < itemCount; ++index ) {
				if ( !imagePaths[ index ].equals( imageUrls[ index ] ) ) {
					break;
				}
			}
			if ( index == itemCount ) return;
		}
		itemCount = imagePaths != null ? imagePaths.length : 0;
		imageUrls = imagePaths;
		reload();
	}

	int   lastScreenWidth;
	float downX;
	float downY;
	float touchSlop;
	boolean touchable = true;

	/**
	 * Grid cell that keeps its URL, forces a 0.85 height-to-width ratio and reports isAtTop false
	 * for DrawerView.ScrollTarget.
	 */
	public class GridImageView extends CLImageView implements DrawerView.ScrollTarget {

		public GridImageView( Context context ) {
			super( context );
			setBackgroundResource( R.drawable.default_img_thumb );
		}

		String url;
		/**
		 * Pixel size of the last bitmap shown, each clamped to at least 1; these shadow the grid's
		 * fields of the same names.
		 */
		int    imageWidth;
		int    imageHeight;

		public String getUrl() {
			return url;
		}

		@Override
		public void onLayout( boolean changed, int left, int top, int right, int bottom ) {
			super.onLayout( changed, left, top, right, bottom );
			// Display runs on every layout pass that has a URL; the failure callback is empty, so
			// a failed load leaves the cell unchanged.
			if ( url != null ) {
				imageLoader.display( this, url, new ImageLoader.LoadCallback() {
					@Override
					public void onLoadFailed( ImageView view ) {
					}
				} );
			}
		}

		@Override
		public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
			// 하이비률을 0.85로 설정한다.
			int width = MeasureSpec.getSize( widthMeasureSpec );
			// Example: a 200 px wide cell is measured exactly 170 px tall, whatever height the
			// grid offered.
			int nh = ( int )( width * 0.85f );
			int h = MeasureSpec.makeMeasureSpec( nh, MeasureSpec.EXACTLY );
			super.onMeasure( widthMeasureSpec, h );
		}

		@Override
		public boolean isAtTop() {
			return false;
		}

		@Override
		public void setImageDrawable( Drawable drawable ) {
			super.setImageDrawable( drawable );
			if ( drawable != null ) {
				Class < ? > c = drawable.getClass();
				if ( c == BitmapDrawable.class ) {
					Bitmap bitmap = ( ( BitmapDrawable )drawable ).getBitmap();
					if ( bitmap != null ) {
						imageWidth = bitmap.getWidth();
						imageHeight = bitmap.getHeight();
						if ( imageWidth < 1 ) imageWidth = 1;
						if ( imageHeight < 1 ) imageHeight = 1;
					}
				}
			}
		}

		public void setImageUrl( String path ) {
			url = path;
			// A recycled cell of the same size is not laid out again by the grid unless asked.
			requestLayout();
		}

	}

	public QYImageGridView( Context context ) {
		super( context );
		initialize( context );
	}

	public QYImageGridView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		initialize( context );
	}

	private AbsListView.LayoutParams createLayoutParams( int w, int h ) {
		return new AbsListView.LayoutParams( w, h );
	}

	private void updateColumns( int numImages ) {
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		if ( screenWidth != lastScreenWidth ) {
			Resources res = getContext().getResources();
			int minWidth = res.getDimensionPixelSize( R.dimen.image_grid_suggest_wd );
			int minWidthMax = res.getDimensionPixelSize( R.dimen.image_grid_suggest_wd_max );
			// Example: one image on a 1080 px screen with a 400 px maximum gives 540 > 400 and 3
			// columns; several images with a 300 px minimum give 1080 / 300 = 3, never fewer than
			// 1.
			if ( numImages == 1 ) {
				if ( screenWidth / 2 > minWidthMax ) {
					setNumColumns( 3 );
				} else {
					setNumColumns( 2 );
				}
			} else {
				int n = screenWidth / minWidth;
				setNumColumns( n < 1 ? 1 : n );
			}
		}
	}

	private void initialize( Context context ) {
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		// Spacing is 3 dp, e.g. 6 px at density 2.
		setVerticalSpacing( ( int )( 3f * density ) );
		setHorizontalSpacing( ( int )( 3f * density ) );
		setSelector( new ColorDrawable( 0 ) );
		imageWidth = ( int )context.getResources().getDimension( R.dimen.qygrid_img_wd );
		imageHeight = ( int )context.getResources().getDimension( R.dimen.qygrid_img_ht );
		touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
		paint = new Paint();
		gridPadding = ( int )context.getResources().getDimension( R.dimen.qygrid_padding );
		ImageLoader.init( context );
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event ) {
		boolean ret = false;
		if ( touchable ) {
			// A press on no cell returns false, so the grid takes no part in the rest of that
			// gesture.
			if ( event.getAction() == MotionEvent.ACTION_DOWN &&
					pointToPosition( ( int )event.getX(), ( int )event.getY() ) == AdapterView.INVALID_POSITION ) {
				ret = false;
			} else {
				ret = super.dispatchTouchEvent( event );
				TagLogger.logDebug( this, "dispatchTouchEvent called  returned " + ret );
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev ) {
		boolean r = super.onInterceptTouchEvent( ev );
		TagLogger.logDebug( this, "intercept called  returned " + r );
		return r;
	}

	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		int sm = MeasureSpec.getMode( heightMeasureSpec );
		int s = MeasureSpec.getSize( heightMeasureSpec );
		// An unspecified height of 0 becomes an AT_MOST 5000 px spec, so GridView measures its
		// rows up to that height instead of a single row.
		super.onMeasure( widthMeasureSpec, sm == MeasureSpec.UNSPECIFIED && s == 0 ? MeasureSpec.makeMeasureSpec( 5000, MeasureSpec.AT_MOST ) : heightMeasureSpec );
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		boolean result = super.onTouchEvent( ev );
		int act = ev.getAction();
		switch ( act ) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				TagLogger.logError( this, "dn " + downX + "   " + downY );
				break;
			case MotionEvent.ACTION_MOVE:
				float deltax = ev.getX() - downX;
				float deltay = ev.getY() - downY;

				// 터치이벤트에서 x축 또는 y축상의 이동거리가 touchSlop보다 큰가
				if ( Math.abs( deltax ) > touchSlop || Math.abs( deltay ) > touchSlop ) {
					result = false;
				}
				break;
		}
		return result;
	}

	ImageLoader imageLoader;
	int         imageWidth;
	int         imageHeight;
	String[]    imageUrls;
	int         itemCount;
	int         gridPadding;

	public void setTouchable( boolean v ) {
		touchable = v;
	}
}
