/*
 * Shows a large JPEG as a grid of OpenGL texture tiles that the user can pan, pinch-zoom and
 * fling. setPicture starts a load on a worker thread, either a reused serial queue or a fresh
 * thread. Each pixel callback lays out the tile grid in GL coordinates if needed, then fills the
 * next xCount tiles; onDrawFrame uploads pending pixels and draws the tiles that have them. Scroll
 * and pinch callbacks change only pending state: offsetX/offsetY in GL units, and pinchScale about
 * pinchCenter, which the renderer applies as a GL transform. onVelocity then bakes that state into
 * the tile positions and into the ContentViewport's pixel rectangle, and may start a fling
 * animation.
 */
package com.android.carl.Media.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.DecelerateInterpolator;

import com.android.carl.carllib.sprite.Sprite;
import com.android.carl.carllib.sprite.SpriteBase;
import com.android.carl.carllib.sprite.ViewportMapper;
import com.android.carl.carllib.util.CLJPEGlib;
import com.android.carl.carllib.util.SerialTaskThread;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TouchGestureDetector;
import com.app.cache.BaseRect;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PictureViewer extends GLSurfaceView implements GLSurfaceView.Renderer, SpriteBase.RenderRequester,
		TouchGestureDetector.GestureListener {

	/**
	 * Tiles in row-major order, created by layoutTiles and read as a snapshot by onDrawFrame; null
	 * until the first pixel callback of a load.
	 */
	GLBitmapTexture[] tiles;
	/**
	 * Held when layoutTiles replaces the tile array and when onDrawFrame takes its snapshot.
	 */
	Object tilesLock = new Object();
	Object stateLock = new Object();

	GL10 gl;

	ViewportMapper coordinateMapper;

	int viewWidth, viewHeight;
	boolean pinchStarted;

	/**
	 * Pending pan in GL units, applied by onDrawFrame before scaling; folded into the tiles and
	 * reset to zero by commitTransform or layoutContent.
	 */
	float offsetX = 0;
	float offsetY = 0;
	float contentScale = 1.0f;   //current scale
	float pinchScale = 1.0f;  // pinch scale 
	float fitScale = 1.0f; // content scale when both scales are applied(pinch end)
	/**
	 * Pinch pivot in GL coordinates; (0,0) means no pinch since the last onDown, which onVelocity
	 * uses to decide whether to bake the zoom.
	 */
	PointF pinchCenter = new PointF();

	Handler handler = new Handler();

	public PictureViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Requests an RGBA8888 surface with a 16-bit depth buffer and no stencil; with
		// RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, which the overridden
		// invalidate calls.
		setEGLConfigChooser(8,8,8,8,16,0);
		setRenderer(this);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		initGesture(51, context.getResources().getDisplayMetrics().density);
	}


	/**
	 * Splits a w×h picture into ceil(h/yStep) rows and ceil(w/xStep) columns, fits it to the view
	 * height when taller, and gives each tile its corners in GL coordinates. Example: w=1000,
	 * h=700, xStep=400, yStep=300 gives row edges 0,300,600,700 and column edges 0,400,800,1000,
	 * so the last row is 100 high and the last column 200 wide.
	 */
	private void layoutTiles(int w, int h, int xStep, int yStep) {

		pictureWidth = w;
		pictureHeight = h;

		int yCount = h / yStep; 
		if( h % yStep > 0 ) {
			yCount++;
		}

		int xCount = w / xStep; 
		if( w % xStep > 0 ) {
			xCount++;
		}

		// Row edges fill slots 0..yCount, column edges the slots after them; both start in picture
		// pixels.
		float[] coordinates = new float[xCount + 1 + yCount + 1];
		int lastTileHeight = h - (yCount - 1) * yStep;
		int lastTileWidth = w % xStep;
		if( lastTileWidth == 0 ) {
			lastTileWidth = xStep;
		}

		for( int i = 0 ; i < yCount ; i++ ) {
			coordinates[i] = i * yStep;
		}

		coordinates[yCount] = coordinates[yCount-1] + lastTileHeight;

		for( int i = yCount + 1 ; i < yCount + 1 + xCount  ; i++ ) {
			coordinates[i] = (i - yCount - 1) * xStep;
		}

		int endCoord = coordinates.length - 1;
		coordinates[endCoord] = coordinates[endCoord - 1] + lastTileWidth;


		// Only shrinks: a picture shorter than the view keeps scale 1. With viewHeight 350 and h
		// 700, initScale is 0.5.
		float initScale = 1;
		if( viewHeight < pictureHeight ) {
			initScale = (viewHeight * 1.0f) / pictureHeight;
		}
		// Recreated on each layout, which drops any pending scroll; the content rect is the scaled
		// picture centered in the view.
		viewport = new ContentViewport(viewWidth, viewHeight );
		
		int targetWidth = (int) (pictureWidth *initScale);
		int targetHeight = (int) (pictureHeight * initScale);
		int marginLeft = (viewWidth - targetWidth ) >> 1;
		int marginTop  = (viewHeight - targetHeight ) >> 1;
		viewport.setContentRect(marginLeft, marginTop, marginLeft + targetWidth, marginTop + targetHeight );

		
		int hw = w >> 1;
		int hvw = viewWidth >> 1;
		int hh = h >> 1;
		int hvh = viewHeight >> 1;
		
		/**
		 * mapping tile cooridinates to [-1,1]
		 */
		
		for( int i = 0 ; i < yCount + 1 ; i++ ) {
			// Y is flipped so the top edge is positive. In the example with viewHeight 350, hh=350
			// and hvh=175, so edge 0 maps to (350-0)*0.5/175 = 1 and edge 700 to -1.
			coordinates[i] = (hh - coordinates[i]) * initScale / hvh;
		}
		
		for( int i = yCount + 1, len = coordinates.length ; i < len  ; i++ ) {
			// With viewWidth 1000 and w 1000, edge 0 maps to (0-500)*0.5/500 = -0.5 and edge 1000
			// to 0.5.
			coordinates[i] = (coordinates[i] - hw) * initScale / hvw;
		}


		synchronized( tilesLock ) {
			tiles = new GLBitmapTexture[yCount * xCount];
			
			int currentTile = 0;
			float[] corners = new float[8];

			for( int y = 0 ; y < yCount ; y++ ) {
				
				if( y == yCount -1 ) {
					// Reassigns the parameter, so only the bottom row uses the shorter height;
					// currentXStep is reset per row, so only the last column of each row uses
					// lastTileWidth.
					yStep = lastTileHeight;
				}
				int currentXStep = xStep;
				for( int x = 0 ; x < xCount ; x++ ) {
					
					if( x == xCount - 1 ) {
						currentXStep = lastTileWidth;
					}
					tiles[currentTile] = new GLBitmapTexture(currentXStep, yStep);

					// Corner order is top-left, top-right, bottom-left, bottom-right, each as an
					// (x, y) pair.
					corners[0] = coordinates[x + yCount + 1];
					corners[1] = coordinates[y];
					corners[2] = coordinates[x + 1 + yCount + 1];
					corners[3] = coordinates[y];

					corners[4] = coordinates[x + yCount + 1];
					corners[5] = coordinates[y + 1];
					corners[6] = coordinates[x + 1 + yCount + 1];
					corners[7] = coordinates[y + 1];

					tiles[currentTile].setCorners(corners);
					currentTile++;

				}
			}
		}

		TagLogger.logDebug(this, "test location after layout");
		logBounds();

	}

	/**
	 * get first and last tile bounds, convert to screen coordinates
	 * @param bounds 4 size array float array 
	 */
	private void getTileBounds(float[] bounds ) {

		// Takes the first two values from tile 0 and the last two from the last tile; since tiles
		// are row-major these are opposite corners of the whole grid. Requires at least one tile.
		int[] sc = new int[]{0,0,0,0};
		tiles[0].toScreenCoords(sc);
		int sx = sc[0];
		int sy = sc[1];
		tiles[tiles.length-1].toScreenCoords(sc);

		bounds[0] = sx;
		bounds[1] = sy;
		bounds[2] = sc[2];
		bounds[3] = sc[3];
	}


	String picturePath;
	int pictureWidth, pictureHeight;

	/**
	 * Runs on a loader thread. Queues release of the old tiles' textures on the GL thread, then
	 * streams the picture through the pixel callback; returns true in every case.
	 */
	private boolean loadPicture( final GL10 gl ) {
		//shutting down tiles
		Log.e("picv", "ini loaded is called" );

		if(tiles != null ){
			// The old array is captured because the field is set to null right after, before the
			// queued runnable runs.
			final GLBitmapTexture[] oldTiles = tiles;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					for(GLBitmapTexture t :oldTiles ){
						t.releaseTexture(gl);
					}
				}
			});
			tiles = null;
		}
		pendingCount = 0;

		CLJPEGlib lib = new CLJPEGlib();
		// Running tile index shared across callbacks, so each call continues where the previous
		// one stopped.
		final int[] index = new int[]{0};
		lib.loadLargeImage(picturePath, 3370 , 1638400 , new CLJPEGlib.PixelsListener() {
			@Override
			public void onPixels(int[] pixels, int w, int h, int xStep, int yStep, int xCount) {
				//re init tiles
				if(loading){
					// loading turns true when setPicture queues a newer load, so the remaining
					// callbacks of this load are dropped; the queued task clears it before it
					// starts.
					return;
				}
				if(tiles == null ) {
					if( xCount == 1 ) {
						//only one tile, no fixture needed
						layoutTiles(w, h, xStep, yStep);
					}else{
						//use 2nd tile width to caculate step
						int astep = (w - xStep) / (xCount - 1);

						// Example: w=1000, xStep=200, xCount=3 gives astep=(1000-200)/2=400.
						layoutTiles(w, h, astep, yStep);
					}
				}
				//add pixel infomation to tiles

				//tiles may still be missing here, so test them
				if(tiles == null || tiles.length == 0 ) {
					return;
				}
				int totalCount = xCount;

				int offset = 0;
				// uploadPixels returns where in pixels the next tile's data begins, so the offset
				// chains across the xCount tiles of this callback.
				for(int i = 0 ; i < totalCount-1 ; i++ ) {
					int ii = index[0]++;
					tiles[ii].setRequester(PictureViewer.this);
					offset = tiles[ii].uploadPixels(gl, pixels, offset);
				}
				//handle last tile
				int ii = index[0]++;
				// Handled apart from the loop because the offset it returns is not needed.
				tiles[ii].setRequester(PictureViewer.this);
				tiles[ii].uploadPixels(gl, pixels, offset);

			}
		});

		return true;
	}

	/**
	 * Quits the serial loader thread if it is running and drops it, so the next async setPicture
	 * creates a new one.
	 */
	public void release(){
		if(loadThread != null && loadThread.isAlive() ) {
			loadThread.quit();
			loadThread = null;
		}
		stopped = true;
	}
	TouchGestureDetector gestureDetector;
	ContentViewport viewport;
	boolean loadAsync ;

	SerialTaskThread loadThread;
	boolean stopped;

	@Override
	public void onPointerCountChange(int count) {

	}

	/**
	 * scaleChange replaces pinchScale rather than multiplying it, so it is the zoom of the current
	 * pinch on top of contentScale. The pivot is recorded once per pinch: in pixels for the
	 * viewport, and in GL units for the renderer.
	 */
	@Override
	public void onScale(PointF center, float scaleChange) {

		pinching = true;

		pinchScale = scaleChange;
		//transform center


		if( !pinchStarted ) {
			pinchStarted = true;

			viewport.setPivot(center);

			pinchCenter.set(center.x, center.y);

			coordinateMapper.pixelPointToGl(pinchCenter);
			TagLogger.logDebug(this, "on pinch , get center " + center.x + "  " + center.y + "  " + pinchCenter.x + "   " + pinchCenter.y);

		}

		invalidate();
	}

	@Override
	public void onTap(float arg0, float arg1) {
	}

	boolean pinching ;

	@Override
	public boolean onDown(float x, float y) {
		Log.e("GGL", "on down  " + pinchScale );

		//reset
		pinchCenter.set(0, 0);
		// Resetting these lets the next gesture scroll again and marks that no pinch has started.
		pinching = false;
		pinchStarted = false;
		logBounds();
		return true;
	}


	float lastDelta = 0;


	@Override
	public void onScroll(float dx, float dy) {
		// Ignored during a pinch and before the first layout creates the viewport.
		if( !pinching && viewport != null ) {

			PointF cp = viewport.scrollClamped(dx, dy);
			// scrollClamped returns the clamped total pan in GL units; it is negated because a
			// positive scroll moves the content the other way.
			offsetX = -cp.x;
			offsetY = -cp.y;

			Log.d("CLK", offsetX + "  " + offsetY);
			invalidate();
		}
	}

	public void initGesture(int mask, float density){
		if(mask != 0){
			gestureDetector = new TouchGestureDetector(mask, density);
			gestureDetector.setListener(this);
		}
	}

	@Override
	public void invalidate() {

		requestRender();

	}

	public void initTransform( int width, int height ) {

		//init viewport 
		coordinateMapper = new ViewportMapper( width, height ); 
	}

	@Override
	public void onFling(int x, int y) {
	}




	/**
	 * Commits pending state: fitScale becomes the combined scale, a pinch is baked by
	 * layoutContent, the remaining pan by commitTransform, and then a fling may start. After a
	 * fling it is called with (0,0), where handleFling returns false and only a redraw follows.
	 */
	@Override
	public void onVelocity(float vx, float vy) {
		Log.e("picv", "on up before" + contentScale + "   " + pinchScale     + "   " + offsetX + "  " + offsetY);

		synchronized( scaleLock ) {
			fitScale = contentScale * pinchScale;
		}
		//pinching 
		if( pinchCenter.x != 0 || pinchCenter.y != 0 ) {

			Log.e("KKK", "--before zoom end------<<<<<" );
			logBounds();

			// layoutContent also zeroes offsetX/offsetY, so commitTransform then only clears the
			// viewport's own offset.
			synchronized( scaleLock ) {
				viewport.layoutContent();
				pinchCenter.set(0, 0);
			}
			
			Log.e("KKK", "----after zoom end---->>>>>> acxf " + offsetX + "   " + offsetY );
			logBounds();
		}

		synchronized( scaleLock ) {
			commitTransform();
		}

		if(!handleFling(-vx, -vy) ){
			invalidate();
		}
	}

	public void offsetTiles(int dx, int dy) {
		if(tiles !=null){
			for( int i = 0, len = tiles.length ; i < len ; i++ ) {
				tiles[i].moveByPixels(dx, dy, 0);
			}
		}
	}

	@Override
	public void onLongPress(float x, float y) {
	}

	@Override
	public int getMaxVelocity(float x, float y) {

		return (int)(viewWidth);
	}

	public void moveTiles(float dx, float dy) {
		if(tiles !=null){
			for( int i = 0, len = tiles.length ; i < len ; i++ ) {
				tiles[i].translate(dx, dy, 0);
			}

		}
	}



	public int getVSUnit() {
		return viewWidth >> 2;
	}


	/**
	 * 处理抛掷手势
	 * @return 速度足够并开始滚动时返回 true，否则返回 false
	 */
	public boolean handleFling( float vX, float vY ) {

		Log.e("CLV", "check scroll vx vy:" + vX + "  " + vY);

		// Each axis below 32 is treated as zero.
		if( Math.abs(vX) < 32.0f ) {
			vX = 0;
		}

		if( Math.abs(vY) < 32.0f ) {
			vY = 0;
		}

		if( vX != 0 || vY != 0 ) {
			// The velocities are used directly as a pixel distance, with vY rescaled by measured
			// height over view width. Example: viewWidth 1000, height 2000, vY 500 gives 1000.
			float ratio = vY/viewWidth;
			getMeasuredWidth();
			flingBy((int)vX, (int)(ratio * getMeasuredHeight()));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Held by onDrawFrame while it reads the scales and by onVelocity while it changes them.
	 */
	Object scaleLock = new Object();

	/**
	 * Moves the tiles by the pending GL offset divided by fitScale, because onDrawFrame applies
	 * the scale after the translation. An offset of 0.4 at fitScale 2 moves tiles 0.2 in tile
	 * space, which shows as 0.4 on screen. It then folds the viewport's pixel offset into its
	 * content rect.
	 */
	private void commitTransform() {
		if(tiles == null){
			return;
		}
		logTileLocation();
		Log.e("KKK", "---before-handle translate end----<<<<<" );
		logBounds();
		if( (offsetX != 0) || (offsetY != 0) ) {
			moveTiles(offsetX/fitScale, offsetY/fitScale);
		}

		logBounds();
		Log.e("KKK", "--  after--handle translate end---->>>>>>>>" );
		viewport.applyOffset();
		offsetX = 0;
		offsetY = 0;
	}


	private void logTileLocation(){
		int[] sc = new int[]{0,0,0,0};
		tiles[0].toScreenCoords(sc);
		int sx = sc[0];
		int sy = sc[1];
		tiles[tiles.length-1].toScreenCoords(sc);
		float[] tbounds = new float[4];
		tbounds[0] = sx;
		tbounds[1] = sy;
		tbounds[2] = sc[2];
		tbounds[3] = sc[3];

		Point pc = coordinateMapper.glToPixelPoint(pinchCenter.x, pinchCenter.y);
		Matrix matrix = new Matrix();
		matrix.setScale(contentScale, contentScale, viewWidth>>1, viewHeight>>1);

		matrix.postScale(pinchScale, pinchScale, pc.x, pc.y);

		int[] dst = new int[]{0,0};
		coordinateMapper.glToPixel(offsetX, offsetY, dst);
		int trax = dst[0];
		int tray = dst[1];
		matrix.postTranslate(trax, tray);

		matrix.mapPoints(tbounds);
		Log.e("Location" , tbounds[0] + " " +  tbounds[1] + "  "  + tbounds[2]  +  "  "  + tbounds[3] + "  parsed center is  " + pc.x + "   " + pc.y + "  trasn :" + trax + "  " + tray);

	}

	private void logBounds(){
		if(tiles != null ){
			float[] fbounds = new float[]{0,0,0,0};
			getTileBounds(fbounds);
			Log.e("Location" , fbounds[0] + " " +  fbounds[1] + "  "  + fbounds[2]  +  "  "  + fbounds[3]);

		}
	}



	/**
	 * clampScroll limits the distance to the scroll range, stores it as the viewport's pending
	 * pixel offset and returns it in GL units. A zero distance does nothing; below 0.005 GL units
	 * on both axes it is applied at once and committed, otherwise it is animated.
	 */
	private void flingBy( float dx, float dy ) {
		PointF delta = viewport.clampScroll(dx, dy);
		TagLogger.logDebug(this, "animate deta " + dx + "   " + dy );
		if( delta.x != 0 || delta.y != 0 ) {
			if( Math.abs(delta.x) < 0.005f && Math.abs(delta.y) < 0.005f ) { 

				onScroll(dx, dy); //just scroll directly
				onVelocity(0, 0);
			}else{
				//animate the remaining distance
				animateOffset(-delta.x, -delta.y);
			}
		}
	}

	boolean inputEnabled = true;

	/**
	 * Animates the GL pan from its current value by (dx, dy) over 250 ms with deceleration,
	 * redrawing each step. Touch input is refused until the animation ends, when onVelocity(0,0)
	 * commits the pan into the tiles; on cancel, only input is restored.
	 */
	private void animateOffset( final float dx, final float dy) {
		// Start values are copied so each update sets an absolute position rather than adding to
		// the previous one.
		final float[] scrollStart = new float[] { offsetX, offsetY };
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				offsetX = scrollStart[0] + dx * value;
				offsetY = scrollStart[1] + dy * value;
				invalidate();
			}

		});
		//input should be disabled when doing animation


		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				TagLogger.logDebug(this, "animation started" );


			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				inputEnabled = true;
				onVelocity(0, 0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				inputEnabled = true;
			}
		});

		anim.setDuration(250);
		anim.start();
		inputEnabled = false;
		invalidate();
	}


	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}


	/**
	 * Runs on the GL thread. The tile array is read once under tilesLock, so a concurrent
	 * layoutTiles cannot swap it mid-frame; a null array means no tiles are laid out yet and
	 * nothing is drawn.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		GLBitmapTexture[] tiles;
		synchronized (tilesLock) {
			tiles = this.tiles;
			if(tiles == null){
				//do not draw
				return;

			}
		}


		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();


		Log.e("LKJ  mydraw:", pinchCenter.x + "  " + pinchCenter.y + " acxf: " + offsetX + " acyf: " + offsetY  + " ap_scl: " + pinchScale  + " c_scl:  " + contentScale );

		synchronized (scaleLock) {
			// Without a pinch only the pan is applied. During one, the pinch scale is applied
			// about pinchCenter: translate to it, scale, then translate back, with the pan added
			// to the first translation. contentScale is applied last, around the GL origin.
			if(pinchScale == 1 ){
				gl.glTranslatef(offsetX, offsetY, 0 );
			}else{
				gl.glTranslatef(pinchCenter.x + offsetX , pinchCenter.y + offsetY, 0);
				gl.glScalef(pinchScale , pinchScale, 0);
				gl.glTranslatef(-pinchCenter.x  , -pinchCenter.y , 0);
			}
			gl.glScalef(contentScale, contentScale, 0);

			int len = tiles.length;

			for( int i = 0 ; i < len ; i++ ) {
				GLBitmapTexture q = tiles[i];
				if(q.isValid()){

					q.draw( gl);
				}
				else{
					// Tiles whose pixels arrived but are not yet a texture are uploaded here,
					// where the GL context is current; tiles with neither are skipped until a
					// later frame.
					if(q.hasBitmap()){
						//upload pending pixels to the texture
						q.flushBitmap(gl);
						q.draw( gl);

					}
				}

			}
		}

	}



	/**
	 * Runs after onSurfaceCreated has stored gl, so a path set before the surface existed is
	 * loaded here; otherwise existing tiles are refitted to the new size.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		initTransform(width, height);
		Sprite.setViewport(width, height);
		viewWidth = width;
		viewHeight = height;
		if(tiles == null){
			if(picturePath != null ){
				setPicture(picturePath);
			}
		}else{
			//layout tiles allready
			fitViewport(); 
		}

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0, 0f, 0f, 0);
		gl.glClearDepthf(1f);

		this.gl = gl;
	}

	/**
	 * Refits existing tiles to a new view size: the scale is view height over picture height,
	 * capped at 1 so small pictures are not enlarged, and the scaled picture is centered. Requires
	 * tiles to be non-null.
	 */
	private void fitViewport(){
		viewport = new ContentViewport(viewWidth, viewHeight); 
		
		Fraction scaleToFit = new Fraction(viewHeight, pictureHeight);
		if( scaleToFit.toFloat() > 1 ) {
			scaleToFit.set(1, 1);
		}
	
		int targetWidth = (int) scaleToFit.scaledValue(pictureWidth);
		int targetHeight = (int) scaleToFit.scaledValue(pictureHeight);
		
		int marginLeft = ( viewWidth - targetWidth ) >> 1;
		// Example: a 500-wide target in a 600-wide view gives marginLeft 50.
		int marginTop = (viewHeight - targetHeight) >> 1;
		
		viewport.setContentRect(marginLeft, marginTop, marginLeft + targetWidth, marginTop + targetHeight );

		// The ratio passed to the tiles is rebuilt from the truncated target width, so it matches
		// the pixel size actually laid out.
		scaleToFit.set(targetWidth, pictureWidth);
		for(int i = 0 , len = tiles.length ; i < len ; i++ ){
			tiles[i].setViewport(marginLeft, marginTop,  viewWidth, viewHeight, scaleToFit);
			Log.e("picv", "lay out is called");
		}
	}
	
	/**
	 * While a fling animation runs, events are refused, so the detector sees none of them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if( !inputEnabled ) {
			return false;
		} else {
			return gestureDetector.onTouchEvent(e);
		}
	}


	/**
	 * The redraw is deferred by 2000 ms instead of being requested at once.
	 */
	@Override
	public void postInvalidate() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				requestRender();

			}
		},2000);
	}

	public void setLoadConfig(boolean async ) {
		loadAsync = async;

	}

	boolean loading ;

	/**
	 * Before the GL surface exists only the path is stored, and onSurfaceChanged loads it later.
	 * In async mode, loads run one at a time on a reused serial thread and pending loads are
	 * cleared, so only the newest path is queued; otherwise each call starts a new thread.
	 */
	public void setPicture(String path ) {
		picturePath = path;
		if( gl != null ) {
			if(loadAsync ) {
				if( loadThread != null && loadThread.isAlive() ) {
					loadThread.clearQueue();
				} else {
					loadThread = new SerialTaskThread("Picture Viewer");
					loadThread.start();
					Log.e("picv", "clt started");

				}

				// Set before posting, so callbacks of a load that is still running stop at once.
				loading = true;
				loadThread.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						loadPicture(gl);
					}
				});
			} else {
				Thread loadThread = new Thread() {
					@Override 
					public void run() {
						loadPicture(gl);
					}
				};
				loadThread.start();
			}
		}
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		releaseTextures();
	}

	/**
	 * Queues texture deletion on the GL thread; the runnable reads the tiles field when it runs,
	 * not when it is queued. Does nothing if no tiles exist or no surface was created.
	 */
	private void releaseTextures(){
		//release all textures , if possible
		if(tiles != null ){
			if(gl != null ){

				this.queueEvent(new Runnable() {

					@Override
					public void run() {
						int len = tiles.length;
						int[] ti = new int[len];
						for(int i = 0 ; i < len ; i++ ){

							if(tiles[i] != null ){
								ti[i] = tiles[i].getTextureId();
								tiles[i].releaseTexture(gl);
							}
						}
						TagLogger.logDebug(this, "gl dele texture" );
						// Ids are read before releaseTexture; slots for null tiles stay 0, which
						// glDeleteTextures ignores.
						gl.glDeleteTextures(len, ti, 0);

					}
				});



			}
		}
	}

	int pendingCount = 0;

	/**
	 * 用于显示Picture片段的view ，有自己的内容坐标系
	 */

	class ContentViewport {

		/**
		 * Range allowed for the pending offset, recomputed by updateBounds.
		 */
		int minX, minY;
		int maxX, maxY;

		float zoom = 1;
		/**
		 * Pending scroll in pixels; as an int, it truncates the fractional part that scrollClamped
		 * adds.
		 */
		int offsetX = 0;
		int offsetY = 0;

		/**
		 * The picture's rectangle in view pixels.
		 */
		BaseRect content;
		int viewWidth, viewHeight;

		Matrix matrix;

		PointF pivot;
		PointF tmpPoint;

		public ContentViewport( int viewWidth, int viewHeight) {
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			content = new BaseRect( 0, 0, viewWidth, viewHeight );
			tmpPoint = new PointF();
			matrix = new Matrix();
			pivot = new PointF();
		}



		/*
		 * 使得边界永远有效, 回到有效边界内
		 */
		private void updateBounds() {
			// minX is the content's left edge when it lies left of the view, else 0; maxX is how
			// far its right edge passes the view's right, else 0. Example: left -200, right 1400,
			// view 1000 gives the range -200..400, while content narrower than the view gives 0..0
			// and cannot scroll.
			minX = content.left > 0 ? 0 : content.left;
			minY = content.top > 0 ? 0 : content.top;

			maxX = content.right - viewWidth;
			maxX = maxX < 0 ? 0 : maxX;

			maxY = content.bottom - viewHeight;
			maxY = maxY < 0 ? 0 : maxY; 

		}

		/**
		 * 滚动内容并限制在边界内
		 */
		public PointF scrollClamped( float dx, float dy ) {

			offsetX += dx;
			offsetY += dy; 

			// Clamps the accumulated offset, not the step, so repeated scrolls stop at the edge.
			offsetX = offsetX < minX ? minX :  offsetX > maxX ? maxX : offsetX;
			offsetY = offsetY < minY ? minY :  offsetY > maxY ? maxY : offsetY;  

			// Returns a shared point that the next call overwrites.
			tmpPoint.set(coordinateMapper.pixelToGl(offsetX, offsetY));

			return tmpPoint;

		}

		/**
		 * Shifts the content rect by the negated offset, the same way the tiles moved, then
		 * recomputes the range for the new position.
		 */
		public void applyOffset() {
			Log.d("LKC", offsetX + "  " + offsetY);
			//使得content适配viewport框
			content.offset(-offsetX, -offsetY);
			//reset offset
			offsetX = 0;
			offsetY = 0;

			Log.e("LJK", "---content before make limit--<<<");
			content.logRect();
			updateBounds();
			content.logRect();
			Log.e("LJK", "---content after make limit-->>>");
		}

		/**
		 * Set a new limit
		 */
		public void setContentRect(int left, int top, int right, int bottom) {
			content.set(left, top, right, bottom);
			updateBounds();
		}

		public void setPivot(PointF p) {
			pivot.set(p);
		}

		/**
		 * Shrinks dx, dy so the offset stays in range; e.g. offset 300, maxX 400, dx 250 gives dx
		 * 100. The result replaces the offset rather than adding to it; flingBy reaches here after
		 * commitTransform has zeroed it, so this equals the new total.
		 */
		public PointF clampScroll( float dx, float dy ) {

			//the new content
			float targetX = offsetX + dx;
			float targetY = offsetY + dy;

			if(targetX < minX ) {
				dx = minX - offsetX;
			} else if (targetX > maxX ) {
				dx = maxX - offsetX;
			}

			if( targetY < minY ) {
				dy = minY - offsetY;
			} else if (targetY > maxY) {
				dy = maxY - offsetY;
			}

			//these are coordinate changes
			tmpPoint.set(coordinateMapper.normalizedToGl(dx, dy));

			offsetX = (int) dx;
			offsetY = (int) dy;

			return tmpPoint;
		}

		/**
		 * 使得所有Tiles在content rect内
		 * 
		 */
		public void layoutContent() {

			//get location
			int[] sc = new int[]{0,0,0,0};
			// Maps the grid's corners to pixels by composing contentScale about the view center,
			// pinchScale about the pivot, then the pan converted from GL units; the result becomes
			// the new content rect.
			tiles[0].toScreenCoords(sc);
			int sx = sc[0];
			int sy = sc[1];
			tiles[tiles.length-1].toScreenCoords(sc);

			Log.e("Location" , sx + " " +  sy + "  "  + sc[2]  +  "  "  + sc[3]);
			float[] tbounds = new float[4];
			tbounds[0] = sx;
			tbounds[1] = sy;
			tbounds[2] = sc[2];
			tbounds[3] = sc[3];

			matrix.setScale(contentScale, contentScale, viewWidth>>1, viewHeight>>1);
			matrix.postScale(pinchScale, pinchScale, pivot.x, pivot.y);

			int[] dst = new int[]{0,0};
			coordinateMapper.glToPixel(PictureViewer.this.offsetX, PictureViewer.this.offsetY, dst);
			int trax = dst[0];
			int tray = dst[1];

			matrix.postTranslate(trax, tray);

			matrix.mapPoints(tbounds);

			content.logRect();

			TagLogger.logDebug(this, "center x,y & scl " + pivot.x + "  " + pivot.y + "   " + fitScale);
			content.setFloat(tbounds[0], tbounds[1], tbounds[2], tbounds[3]);
			// The pending offset is now part of the content rect and the tiles, so it is cleared.
			offsetX = 0;
			offsetY = 0;
			PictureViewer.this.offsetX = 0;
			PictureViewer.this.offsetY = 0;
			TagLogger.logDebug(this, "test content position , see if is right");
			content.logRect();


			matrix.reset();
			// Undoing fitScale about the view center gives where the grid's top-left must sit
			// before the renderer's scale, and tiles are shifted so tile 0 lands there. Example:
			// fitScale 2 on a 1000×800 view maps (100, 0) back to (300, 200).
			matrix.setScale(1/fitScale, 1/fitScale, viewWidth>>1, viewHeight>>1);
			matrix.mapPoints(tbounds);


			dst = new int[]{0,0,0,0};
			tiles[0].toScreenCoords(dst);

			offsetTiles((int)tbounds[0] - dst[0], (int)tbounds[1] - dst[1]);


			content.logRect();
			updateBounds();


			Log.e("LJK", "----->>>");

			// With the pivot baked into the tile positions, the renderer needs only contentScale,
			// so the pinch is reset to 1.
			contentScale = fitScale;
			pinchScale = 1.0f;

		}
	}


}
