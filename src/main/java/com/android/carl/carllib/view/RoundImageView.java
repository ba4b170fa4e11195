/*
 * Shows its image as a circle with a thin light border inside a square view, wrapping each
 * drawable it is given in a RoundDrawable.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.carl.carllib.loader.CLImageView;

/**
 * @brief 원형의 이미지뷰를 실현한다.
 * */
public class RoundImageView extends CLImageView {
	int borderWidth;
	
	public RoundImageView( Context context ) {
		super( context );
		initialize( context );
	}
	
	public RoundImageView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		initialize( context );
	}
	
	private void initialize( Context context ) {
		// Border is 1.5 dp, truncated, e.g. 3 px at density 2.
		borderWidth = ( int )( 1.5 * context.getResources().getDisplayMetrics().density );
		setScaleType( ImageView.ScaleType.CENTER_CROP );
	}
	
	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// The larger side is used for both, e.g. 100 x 60 becomes 100 x 100, unless a spec limits
		// it.
		int size = w >= h ? w : h;
		setMeasuredDimension( resolveSizeAndState( size, widthMeasureSpec, 0 ), resolveSizeAndState( size, heightMeasureSpec, 0 ) );
	}
	
	@Override
	public void setImageDrawable( Drawable drawable ) {
		// mutate comes before wrapping so the border settings do not reach other users of the
		// drawable's shared state; the cast relies on wrap returning a RoundDrawable.
		RoundDrawable circleDrawable = drawable == null ? null : ( RoundDrawable )RoundDrawable.wrap( drawable.mutate() );
		if ( circleDrawable != null ) {
			// 원형으로 만들고 테두리를 설정한다.
			circleDrawable.setBorderWidth( ( float )borderWidth ).setBorderColor( 0xFFF8F8F8 ).setCircle(true);
			super.setImageDrawable( circleDrawable );
		} else {
			super.setImageDrawable( drawable );
		}
	}
}
