/*
 * Pages its children horizontally, laying child i at offset i times the view width. A
 * TouchGestureDetector drives scrolling: a press aborts any running animation, a drag scrolls by
 * the horizontal delta and the release velocity goes to snapToPage. snapToPage picks a page and
 * starts the Scroller, which computeScroll then steps through. maxScrollX, the bound snapToPage
 * clamps to, is only set in onLayout.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TouchGestureDetector;

/**
 * @brief 수평방향으로 List를 표시하는 SlideView를 정의
 * 
 * */
public class SlideView extends ViewGroup {

	/**
	 * Extends LinearLayout's params so gravity and margins are available; checkLayoutParams
	 * accepts only this type.
	 */
	public static class LayoutParams extends android.widget.LinearLayout.LayoutParams {
		public LayoutParams( int width, int height ) {
			super( width, height );
		}

		public LayoutParams( Context c, AttributeSet attrs ) {
			super( c, attrs );
		}

		public LayoutParams( android.view.ViewGroup.LayoutParams source ) {
			super( source );
		}

	}

	Scroller	scroller;
	float		density;
	protected TouchGestureDetector	touchHandler;
	int			maxScrollX;

	public SlideView( Context context ) {
		super( context );
		init();
	}

	public SlideView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init();
	}

	private void snapToPage( float velx ) {
		int sx = getScrollX();
		int destX = sx;
		// 일정량만큼 left, right로 slide된다.
		if ( velx < -0.2f || velx > 0.2f ) {
			int dd = ( int )( getMeasuredWidth() * velx );
			destX -= dd;
		}
		// Positions past either end are clamped without rounding; a negative maxScrollX from
		// having no children still meets the 0 test first.
		if ( destX < 0 ) destX = 0;
		else if ( destX > maxScrollX ) {
			destX = maxScrollX;
		} else {
			int vw = getMeasuredWidth();
			float n = ( destX * 1.0f / vw );
			int page = ( int )n;
			// Rounds to the nearest page, with an exact half rounding down, and caps at the last
			// child.
			if ( n - page > 0.5 ) {
				page++;
			}
			int count = getChildCount();
			if ( page >= count ) page = count - 1;
			destX = page * vw;
		}
		int dd = destX - sx;
		// A 300 ms animation; the invalidate triggers computeScroll to advance it.
		scroller.startScroll( sx, 0, dd, 0, 300 );
		invalidate();
	}

	private void init() {
		PackageAuthorizer.getInstance().checkAuthorized();
		scroller = new Scroller( getContext() );
		density = getContext().getResources().getDisplayMetrics().density;
		touchHandler = new TouchGestureDetector( 3, density );
		touchHandler.setListener( new TouchGestureDetector.GestureListener() {
			@Override
			public void onTap( float x, float y ) {
			}

			@Override
			public boolean onDown( float x, float y ) {
				// Stopping the snap lets the finger take over mid-animation; returning true keeps
				// the gesture.
				scroller.abortAnimation();
				return true;
			}

			@Override
			public void onScroll( float deltax, float deltay ) {
				// Only the horizontal part of a drag moves the view.
				scrollBy( ( int )deltax, 0 );
			}

			@Override
			public void onLongPress( float x, float y ) {

			}

			@Override
			public void onVelocity( float velx, float vely ) {
				snapToPage( velx );

			}

			@Override
			public void onPointerCountChange( int cnt ) {

			}

			@Override
			public void onFling( int dir, int speed ) {

			}

			@Override
			public void onScale( PointF pointcenter, float pri ) {

			}

			@Override
			public int getMaxVelocity( float velx, float vely ) {
				return getMeasuredWidth();
			}
		} );
	}

	/**
	 * Children without params get 2 px margins and centering on both axes.
	 */
	protected LayoutParams createDefaultLayoutParams() {
		LayoutParams lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		lp.leftMargin = 2;
		lp.rightMargin = 2;
		lp.topMargin = 2;
		lp.bottomMargin = 2;
		lp.gravity = Gravity.CENTER;
		return lp;
	}

	public LayoutParams createLayoutParams( AttributeSet attrs ) {
		return new LayoutParams( getContext(), attrs );
	}

	protected LayoutParams createLayoutParams( android.view.ViewGroup.LayoutParams p ) {
		return new LayoutParams( p );
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's position and invalidates again until the animation
		// ends.
		if ( scroller.computeScrollOffset() ) {
			scrollTo( scroller.getCurrX(), 0 );
			Log.e( "JJJ", scroller.getCurrX() + "" );
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event ) {
		boolean ret = false;
		// A disabled view consumes nothing and passes nothing to its children.
		if ( isEnabled() ) {
			if ( touchHandler != null ) {
				// The detector's result is returned; children still get the event, but their
				// result is ignored.
				ret = touchHandler.onTouchEvent( event );
				super.dispatchTouchEvent( event );
			} else {
				ret = super.dispatchTouchEvent( event );
			}
		}
		return ret;
	}

	@Override
	protected boolean checkLayoutParams( android.view.ViewGroup.LayoutParams p ) {
		return p instanceof LayoutParams;
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams( AttributeSet attrs ) {
		return createLayoutParams( attrs );
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams( android.view.ViewGroup.LayoutParams p ) {
		return createLayoutParams( p );
	}

	public int getSelection() {
		// Page index by integer division, e.g. scroll 1500 at width 1000 gives 1.
		return getScrollX() / getWidth();
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b ) {
		int count = getChildCount();
		int w = getMeasuredWidth(), h = getMeasuredHeight();
		// gravity가 맞지 않는 축은 이전 값을 그대로 쓴다
		int cl = 0, cr = r - l, ct = 0, cb = b - t;
		for ( int i = 0; i < count; ++i ) {
			View child = getChildAt( i );
			LinearLayout.LayoutParams lp = ( LinearLayout.LayoutParams )child.getLayoutParams();
			// gravity에 따라 자식의 위치를 정한다
			switch ( lp.gravity ) {
			case Gravity.LEFT:
				cl = getPaddingLeft() + lp.leftMargin;
				cr = cl + child.getMeasuredWidth();
				break;
			case Gravity.RIGHT:
				cr = w - getPaddingRight() - lp.rightMargin;
				cl = cr - child.getMeasuredWidth();
				break;
			case Gravity.CENTER:
			case Gravity.CENTER_HORIZONTAL:
				// Centering uses the whole width, ignoring padding and margins.
				cl = ( w - child.getMeasuredWidth() ) >> 1;
				cr = cl + child.getMeasuredWidth();
				break;
			default:
				break;
			}
			switch ( lp.gravity ) {
			case Gravity.TOP:
				ct = getPaddingTop() + lp.topMargin;
				cb = ct + child.getMeasuredHeight();
				break;
			case Gravity.BOTTOM:
				cb = h - getPaddingBottom() - lp.bottomMargin;
				ct = cb - child.getMeasuredHeight();
				break;
			case Gravity.CENTER:
			case Gravity.CENTER_VERTICAL:
				ct = ( h - child.getMeasuredHeight() ) >> 1;
				cb = ct + child.getMeasuredHeight();
				break;
			default:
				break;
			}
			int off = i * w;
			child.layout( cl + off, ct, cr + off, cb );
		}
		// Last page offset; zero children make it negative.
		maxScrollX = ( count - 1 ) * w;
	}

	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// The spec variables are reused as running maxima: the result is the widest and tallest
		// child plus margins and padding, regardless of the parent's limits.
		measureChildren( widthMeasureSpec, heightMeasureSpec );
		int count = getChildCount();
		widthMeasureSpec = 0;
		heightMeasureSpec = 0;
		for ( int i = 0; i < count; ++i ) {
			View child = getChildAt( i );
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			LayoutParams lp = ( LayoutParams )child.getLayoutParams();
			if ( lp != null ) {
				w += lp.leftMargin + lp.rightMargin;
				h += lp.topMargin + lp.bottomMargin;
			}
			widthMeasureSpec = w > widthMeasureSpec ? w : widthMeasureSpec;
			heightMeasureSpec = h > heightMeasureSpec ? h : heightMeasureSpec;
		}
		setMeasuredDimension( getPaddingLeft() + getPaddingRight() + widthMeasureSpec, getPaddingTop() + getPaddingBottom() + heightMeasureSpec );
	}

}
