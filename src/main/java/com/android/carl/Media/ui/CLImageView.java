package com.android.carl.Media.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.android.carl.Media.bitmap.ImageLoader;
import com.android.carl.Media.thumbnail.BitmapEntry;
import com.android.carl.Media.thumbnail.Bounds;
import com.android.carl.Media.thumbnail.ImageTank;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TouchGestureDetector;

/**
 * Shows one picture from picturePath, loaded off the UI thread, lets it be panned and pinched, and
 * animates it back to a fitting position after a gesture.
 */
public class CLImageView extends View implements TouchGestureDetector.GestureListener{
	
	Paint paint;
	Matrix matrix;	
	ImageTank picture;
	Bitmap bitmap;
	int viewWidth,viewHeight;
	
	Scroller scroller;
	TouchGestureDetector gestureDetector;
	ImageLoader loader;
	Bounds viewport;
    String picturePath;
    final int animDuration = 500;
    /**
     * 1 makes computeScroll read the scroller as a scale, any other value as a pan.
     */
    int animMode = -1;
    PointF startPoint = new PointF();

    TagLogger log = new TagLogger("CLImageView");
    int extraOffset = 0;
    PointF scrollOrigin = new PointF();
	PointF scaleCenter = new PointF();
	boolean pinching;
	
	public CLImageView(Context context) {
		super(context);
		initView();
	}

	public CLImageView(Context context,AttributeSet attrs) {
		super(context, attrs);			
		initView();
	}

	/**
	 * Animates the ratio picture.scale / viewport.scale toward scaleTo through the scroller's x in
	 * fixed point, e.g. a ratio of 1.5 runs as 150000. When already equal it goes straight to the
	 * position animation. Returns the animMode for what it started: 1 scaling, 2 panning.
	 */
	private int scaleBack(float scaleTo) {
          if(picture != null) {
        	  log.error("intered in scale back");
        	 double rs = picture.scale / viewport.scale; 
        	 log.error("L680:scale bk: vs "+ rs + "  " + picture.scale + "   "+ viewport.scale);
        	 int old = (int)(rs * 100000);
        	 int ett = (int) (scaleTo * 100000);
        	  log.error("stt and ett" +old + "   "+ett);
        	  if(old != ett) {        		  
        		  scroller.startScroll(old, 0, ett - old, 0, animDuration);
        		  scroller.setFinalX(ett);
        		  log.error("my request to scale back____________");
        		  postInvalidate();
        	  }else {        		  
        		 startAnimation();
        		 return 2;
        	  }
          }
          return 1;
	}
	
	private void initView() {
		
		loader = ImageLoader.getInstance();
		final float density = this.getResources().getDisplayMetrics().density;  
		initGesture(51, density);	
	}

	/**
	 * Posted to the UI thread by the loading thread, so drawing and touch never see a half-built
	 * picture; each load replaces the matrix, paint, scroller and viewport.
	 */
	private void setupPicture() {					
		matrix = new Matrix();
		paint = new Paint();
		paint.setFilterBitmap(true);
		scroller = new Scroller(getContext());
		viewport = new Bounds();		
		picture = new ImageTank(viewWidth, viewHeight);
		picture.setSource(picturePath);
		picture.replaceBitmap(bitmap, null, 2, this.viewWidth,this.viewHeight);
		postInvalidate();		
	}
	
	/**
	 * When the drawn size is 2 px or more off the picture bounds, the scale is reset to match the
	 * bounds width and the base scale (rotation) is recomputed; then any distance needed to bring the picture back
	 * into view is animated.
	 */
	private void startAnimation() {
		log.error("start ani: ____________");
		if(picture!= null && picture.image != null) {
		    Bitmap bitmap = picture.image;
			/**
			 * be sure the scale to be fit in the screen. 
			 */
			int w = (int)(bitmap.getWidth() * picture.scale); 
			int h = (int)(bitmap.getHeight() * picture.scale);
			
			if(Math.abs(w - picture.width()) >= 2 || Math.abs(h - picture.height()) >= 2) {
                picture.scale = picture.width() * 1.f / bitmap.getWidth();//reset the scale					
				float baseX = viewWidth * 1.f / bitmap.getWidth(); 
				float baseY = viewHeight * 1.f / bitmap.getHeight(); 
				// Fit scale is the smaller ratio capped at 1, e.g. a 1000x2000 bitmap in a 500x800
				// view gives min(0.5, 0.4) = 0.4.
				if(baseX < baseY) {
					baseY = baseX; 
				}
				if(baseY > 1) {
					baseY = 1; 
				}
				picture.rotation = baseY;	
			}
			

			int offx = getAnidisX();
			int offy = getAnidisY();
			
			if(offx != 0 || offy !=0) {
		        // computeScroll measures each frame's delta from this origin.
		        scrollOrigin.set(0,0);			
				scroller.startScroll(0, 0, offx, offy, animDuration);
				log.error(" reqeust to start ani....");
			}
			postInvalidate();
		}
	}

	private int getAnidisY() {
		int dy = 0;
		int viewHeight = this.viewHeight; 			
		Bounds bounds = this.picture;
		if(bounds != null) {
			int height = bounds.height();
			// The shift binds after the subtraction, e.g. view 800, height 400, top 100 gives (400
			// >> 1) - 100 = 100.
			if(height <= viewHeight) {
			    /**
			     * center the img.
			     */
			    dy = (viewHeight - height >> 1) - bounds.top;
			}else {
				if(bounds.bottom < viewHeight) {
				    /**
				     * move to bottom
				     */
					dy = viewHeight - bounds.bottom;
				}else if(bounds.top > 0) {
				    /**
				     * move to top.
				     */
					dy = - bounds.top;; 
				}
			}
		}
		
		return dy;
	}

	/**
	 * Decodes at most 2000x2000 on a new thread; a failed decode keeps the current bitmap and
	 * still rebuilds the picture.
	 */
	public void loadPicture() {
		
		if(picturePath != null) {
			Thread thread = new Thread(){
				@Override
				public void run() {			
					BitmapEntry bm = ImageLoader.getInstance().loadThumbnail(getContext(), picturePath, 2000, 2000,0,0);					
					if(bm != null) { 
						bitmap = bm.bitmap; 
					} 
					post(new Runnable() {
						@Override
						public void run() {
							setupPicture();
						}
					});
				};
			};	
			thread.start();
		}
	}


	/**
	 * picture must be set; scaling is centred on the point captured at the start of the pinch.
	 */
	public void requestScale(float scale) {					
		log.error("<<<<request to scale:s>>>"+scale +"   base " + picture.rotation);
        picture.interpolate(viewport, scale, scaleCenter);    			            
	}

	@Override
	public void onPointerCountChange(int pointers) {

	}

	public void initGesture(int level,float density) {
		if( level != 0) {			
			gestureDetector = new TouchGestureDetector(level,density);
			gestureDetector.setListener(this);			
		}		
	}

	@Override
	public void onFling(int dx, int dy) {

	}

	/**
	 * With free true, vertical movement applies only when the picture is taller than the view;
	 * horizontal movement always applies.
	 */
	public void panBy(int dx, int dy,boolean free) {
		if(picture.height() > viewHeight || !free) {
			picture.offsetY(dy);				
		}
		picture.offsetX(dx);
		invalidate();
	}
    	

	@Override
	public void onScale(PointF center, float scale) {
	     if(picture != null) {
	    	 // The centre is fixed at the first pinch event and reused by the scale-back
	    	 // animation.
	    	 if(!pinching) {
	    		 pinching = true;
	    		 scaleCenter.set(center);
	    	 }
	    	 picture.interpolate(viewport, scale, center);	         
	     }
	     invalidate();
	}

	@Override
	public boolean onDown(float x, float y) {
		if(picture != null) {
			// Bounds at touch down, which scaleBack and makeAnimation compare the current scale
			// against.
			viewport.copyFrom(picture);			
		}
		// Filtering stays off while touching and is turned back on in onVelocity. Before the first
		// load there is no paint yet.
		if(paint != null) paint.setFilterBitmap(false);
		pinching = false;
		return true;
	}
	
	
	public void resetPicture() {
	    if(picture!= null) {
	        picture.recycle();
        }
	}

	@Override
	public void onScroll(float dx, float dy) {
		if(picture != null) {
			panBy(-(int) dx, -(int) dy, true);
		}
	}

	/**
	 * Horizontal distance that brings the picture back into the view.
	 */
    public int getAnidisX() {
		int dx = 0;
		Bounds bounds = this.picture;
		if(bounds != null) {					
			int width = bounds.width();
			if(width > viewWidth) {
				if(bounds.right < viewWidth) {
					dx = viewWidth - bounds.right;							
				}else if(bounds.left > 0 ) {
					dx = - bounds.left;							
				}
			}else {
			    
			    /**
			     * center the img.
			     */
			    int mgn = extraOffset + (viewWidth- bounds.width() >> 1);
			    // All three branches give the same centring distance, e.g. view 1080, width 600,
			    // left 100 gives 240 - 100 = 140.
			    int delta = (viewWidth- bounds.width())/2 - bounds.left;
				if(delta > 0) {
					dx = (viewWidth-width >> 1) - bounds.left; 
				}else if(delta < 0) {
					dx = (viewWidth-width >> 1) - bounds.left;
				}else {
					dx = (viewWidth-width >> 1)- bounds.left; 
				}
			}
		}
		
		return dx;
	}
	
	public int getVSUnit() {
		int unit = 0;
		return unit;
	}

	
	@Override
	public void onLongPress(float x, float y) {
		
	}

	@Override
	public void onTap(float x, float y) {
		
	}
	
	@Override
	public void onDraw(Canvas canvas){
	     if(picture != null) {
	    	picture.draw(canvas, paint);
	     }
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);		
		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();
		// Every layout pass starts a new background load.
		this.loadPicture();		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}


	@Override
	public void onVelocity(float x, float y) {
		if(paint != null) paint.setFilterBitmap(true);
		animMode = makeAnimation();
	}
	
	@Override
	public int getMaxVelocity(float density, float factor) {
		return 0;
	}	
	
	/**
	 * Starts a scrolling or scaling animation if the picture is not in a proper position.
	 * Returns 1 for a scaling animation, 2 for a scrolling one and -1 otherwise.
	 */	
	public int  makeAnimation() {
		log.error(">>>>> make Ani");
		int rs = -1;
		// Without a pinch only the position is corrected.
		if(pinching == false) {
			//ok simple, no scale, just do a scroll animation to  fit screen
			startAnimation();
			rs = 2;
		}else {
			if(picture == null) {
				return -1;
			}
			String path = picture.getSource();
			if(path == null) {
				return -1;
			}
			PointF size = loader.getImageSize(getContext(), path);
			// Zoom is capped at twice the source size, e.g. a 3000x2000 source allows 6000x4000.
			int maxWidth = (int)(size.x * 2.0F);
			int maxHeight = (int)(2.0F * size.y);
			boolean double_fly = maxWidth != -1 && maxHeight != -1;
			Bitmap bitmap = picture.image;
			if(bitmap == null) {
				return -1;
			}
			int bw = (int)(bitmap.getWidth()*picture.rotation);
			int bh = (int)(bitmap.getHeight()*picture.rotation);
            if(!double_fly) {
                rs = 2;
            }else{
                // 2 scales back to the fit width, 1 to the maximum width, 0 only repositions; any
                // other value starts nothing and returns -1.
                int weight = loader.checkSize(path, picture, bw, bh, maxWidth, maxHeight, picture.loaded);			
                
                switch(weight) {
                case 2:{ 
                    //ok simple, a scale back anim.
                    log.error("make ani: scale back 2 base");
                    // E.g. fit width 540 against a touch-down width of 1080 gives 0.5.
                    float nscale = bw * 1.f / viewport.width();                     
                    rs = scaleBack(nscale);
                }break;
                case 1:{
                    float nscale = maxWidth * 1.f / viewport.width();    
                    log.error("make ani: scale back 2 mx   nscale" + nscale + "  max: " + maxWidth + "   min:" + bw + "  mwd" + picture.width() + " mlp  " + viewport.width());
                    rs = scaleBack(nscale);
                }break;
                case 0:{
                    // normal ani.	
                    startAnimation();   
                    rs = 2;
                }break;
                default:
                    break;
                }
            }
		}
	
		return rs;
	}

	@Override
	public void computeScroll() {
		if(scroller != null && scroller.computeScrollOffset()) {
			if(animMode == 1) {
				/**
				 * perform scale.
				 */
				int cv = scroller.getCurrX();
				// Undoes the fixed point, e.g. 150000 gives 1.5.
				float s = cv * 1.f/100000;
				requestScale(s);
				if(cv == scroller.getFinalX()) {
					scroller.abortAnimation();
					// Once the scale lands, the position correction starts and animMode switches
					// to panning to drive it.
					finishScale();
					animMode = 2;
				}
			} else {
			    
				int dx,dy;
				int cx = scroller.getCurrX();
				int cy = scroller.getCurrY();
				// The scroller gives absolute positions, so only the change since the last frame
				// is panned.
				dx = (int) (cx - scrollOrigin.x);
				dy = (int) (cy - scrollOrigin.y);
				scrollOrigin.set(cx, cy);
				panBy(dx, dy, false);
				if(cx == scroller.getFinalX() && cy == scroller.getFinalY()) {
					scroller.abortAnimation();
				}								
			}
			invalidate();
		}
	}

	public void finishScale() {
		log.error("auto scale end ... adjust");
		// A scale within 0.001 of the base scale snaps exactly onto it.
		if(Math.abs(picture.scale - picture.rotation) < 0.001) {
			picture.scale = picture.rotation;
		}
		startAnimation();
	}

	/**
	 * Only stores the path; loading happens on the next layout.
	 */
	public void setPicture(String picturePath) {
		this.picturePath= picturePath;
	}
}
