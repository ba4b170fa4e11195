package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.android.carl.carllib.sprite.Color2;
import com.android.carl.carllib.sprite.ImageData;
import com.android.carl.carllib.sprite.SpriteBase;
import com.android.carl.carllib.sprite.Sprite;
import com.android.carl.carllib.sprite.ViewportMapper;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TouchGestureDetector;
import com.app.cache.AvlTree;
import com.app.cache.BaseRect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 *  
 *	a widget that works like {@link android.widget.Gallery},
 *  showing images or (normal) views as items,
 *  but renders them with OpenGL ES and 3D effects.
 *  <p><b>Features:</b></p>
 *  <ul>
 *  <li>Gesture handling</li>
 *  <li>Reflection: adds reflection automatically</li>
 *  <li>3D effects: items nearer the center are nearer to the viewer</li>
 *  <li>Animation: with adjustable duration</li>
 *  </ul>
 *  
 */
public final class CL3D_Gallery extends GLSurfaceView implements GLSurfaceView.Renderer,SpriteBase.RenderRequester,TouchGestureDetector.GestureListener{
	/**
	 * 
	 * interface for callback on OpenGL ready
	 *
	 */
	public  interface OnShowListener{
		/**
		 * called in the rendering thread of OpenGL
		 */
		void onShow();
	}
	/**
	 * 
	 * interface for callback on item clicked
	 *
	 */
	public interface OnItemClickListener{
		/**
		 * called when item at index is clicked
		 * @param index pos of item that is clicked
		 */
		void onItemClick(int index);
	}
	/**
	 * 
	 * touch state change callbacks: 0--started to touch,1--started to scroll,2--released without snap animation,-1--touch not started yet
	 *
	 */
	public interface  OnTouchStateListener{
		/**
		 * called when state changes
		 * @param state the new state
		 */
		void onTouchStateChanged(int state);
	}
	/**
	 * 
	 * interface for page change callback
	 *
	 */
	public interface OnPageChangeListener{
		/**
		 * invoked when the scroll animation starts
		 */
		void onScrollStart();
		/**
		 * called after the animation finished or the items were laid out
		 * @param newPagePos the pos of item focused finally
		 */
		void onPageSelected(int newPagePos);
	}
	/**
	 * items built from {@link #contentPaths} or {@link #childViewsField}
	 */
	GalleryItem[] items;
	/**
	 * image paths of the items, used instead of views when set
	 */
	String[] contentPaths;
	/**
	 * parent that ignores child invalidation
	 */
	MeasureHost measureHost;
	BaseRect tempRect;
	/**
	 * detects gestures from touch events
	 */
	TouchGestureDetector gestureDetector;
	/**
	 * spacing between items
	 */
	int xSpacing;
	/**
	 * cache of uploaded textures
	 */
	TextureCache textureCache;
	GL10 gl;
	/**
	 * depth lost per pixel of distance from the center
	 */
	float zStep;
	/**
	 * views shown as items when no content paths are set
	 */
	View[] childViewsField;
	int centerX;
	/**
	 * left edge of the centered item
	 */
	int itemStartX;
	/**
	 * x range of the centered item: x-->left, y-->right
	 */
	Point touchRange;
	/**
	 * set once the items were laid out
	 */
	boolean ready;
	boolean reflectionEnabled;
	/**
	 * reflection height relative to the item height
	 */
	float reflectionRatio = 0.3f;
	/**
	 * source of item bitmaps: 1--file, 2--asset, 3--url, 4--detected per path, 5--drawn from views
	 */
	int loadMode;
	/**
	 * currently selected content pos
	 */
	int currentSelection;
	/**
	 * max bytes of cached textures
	 */
	int maxMemory = 67108864;

	/**
	 * animation time,unit millisecond
	 */
	int animDuration = 500;
	/**
	 * number of items updated on each side of the selection, also the least number of textures kept in cache
	 */
	int maxCachedItems = 10;
	/**
	 * maps view pixels to OpenGL coordinates
	 */
	ViewportMapper mapper;
	float offsetX;
	/**
	 *listeners 
	 */ 
	OnTouchStateListener touchListener;
	OnItemClickListener itemClickListener;
	OnPageChangeListener pageListener;
	OnShowListener showListener;
	/**
	 * animator, exists while the gallery snaps to an item
	 */
	ValueAnimator scrollAnimator;
	/**
	 * distance past by scroll operation
	 */
	int scrollOffset;
	/**
	 * max scroll offset or min scroll offset, determines the start state and end state of gallery
	 */
	int maxScroll,minScroll;
	int preDisplayMode;//0->first item;1->center item;2->last item
	int itemWidth,itemHeight;
	/**
	 * number of views in {@link #childViewsField}
	 */
	int childCount;
	/**
	 * view of the centered item that got the touch
	 */
	View pressedView;
	int vsUnit;
	float zAdjust = 0.2f;
	/**
	 * whether {@link #pressedView} handled the down event
	 */
	boolean childTouched;
	int viewWidth ;
	int viewHeight;
	BaseRect viewport;
	Object frameLock = new Object();
	Object glLock=new Object();
	Object sizeLock=new Object();
	Runnable refreshTask=new Runnable() {
		
		@Override
		public void run() {
			refresh();
		}
	};
	int touchState=-1;
	/**
	 * @param ctx
	 * @param attr
	 */
	public CL3D_Gallery(Context ctx,AttributeSet attr)  {
		super(ctx,attr);
		init();
	}
	private void init(){
		PackageAuthorizer.getInstance().checkAuthorized();
		textureCache=new TextureCache();
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// GLSurfaceView requires the config chooser before setRenderer and the render mode after
		// it. Alpha with a translucent, on-top surface lets empty areas show what is behind.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setZOrderOnTop(true);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		int defGravity=Gravity.TOP | Gravity.LEFT;
		float defDensity=getResources().getDisplayMetrics().density;
		initGestures(defGravity, defDensity);
		viewport=new BaseRect();
		tempRect=new BaseRect();
		touchRange=new Point();
		measureHost=new MeasureHost(getContext());
	}
	/**
	 * reads the child count of a composite view
	 * @param view
	 */
	private void countChildren(View view ){
		if(view instanceof ViewGroup){
			((ViewGroup) view).getChildCount();
		}
	}
	/**
	 * draw all item sprites and reflection sprites
	 */
	private void drawItems(GL10 gl){
		if(items!=null)
			for(GalleryItem item: items )
				if(item!=null){
					item.draw(gl);
					
				}
	}
	/**
	 * completes measure and layout tasks 
	 */
	private synchronized void refresh(){
		// Content paths take precedence over views.
		if(contentPaths!=null){
			layoutFromContent();
		}else{
			if(childViewsField!=null){
				layoutFromViews();
			}
		}
		ready=true;
	}
	/**
	 * performs animations to {@code target} scroll offset, returns false if {@code target} is simply the current offset
	 * @param target animating the current scroll offset to target
	 * @return false if {@code target} is simply the current offset
	 */
	private boolean animateTo(int target) {
		boolean noAnimation=false;
		if(target!=scrollOffset){
			if(scrollAnimator!=null)
				scrollAnimator.cancel();
			// Cancelling the old animator first fires its onAnimationCancel. That clears
			// scrollAnimator and reports a page before the new animator is stored.
			scrollAnimator=ValueAnimator.ofInt(scrollOffset,target);
			scrollAnimator.setDuration(animDuration);
			scrollAnimator.setInterpolator(new DecelerateInterpolator());
			scrollAnimator.addUpdateListener(new AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					//direct offset change 
					scrollOffset=(int) animation.getAnimatedValue();
					updateItems();
					
				}
			});
			scrollAnimator.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					if(pageListener!=null)
						pageListener.onScrollStart();
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					scrollAnimator=null;
					updateSelection();//just make sure it's right
					if(pageListener!=null){
						pageListener.onPageSelected(currentSelection);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					scrollAnimator=null;
					updateSelection();//just make sure it's right
					if(pageListener!=null){
						pageListener.onPageSelected(currentSelection);
					}
				}
			});
			scrollAnimator.start();
			invalidate();
			noAnimation=true;
		}
		return noAnimation;
		
	}
	
	
	/**
	 * measures and lays out the views in {@link #childViewsField} and builds their items
	 */
	private void layoutFromViews() {
		if(itemWidth==0){
			itemWidth=viewWidth>>1 ;
		}
		if(itemHeight==0){
			// Default height splits the padded height between item and reflection. For example,
			// 390px at ratio 0.3 gives 300 for the item, leaving 90 for the reflection.
			itemHeight= (int) (viewHeight-getPaddingTop()-getPaddingBottom());
			if(reflectionEnabled){
				itemHeight= (int)( itemHeight/(1+reflectionRatio));
			}
		}
		final int childSize=childCount;
		itemStartX=centerX-(itemWidth>>1);
		int widthSpec=MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),heightSpec=MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		
		int left=0;
		for(int i=0;i<childCount;i++){
			View child=childViewsField[i];
			if(child!=null){
				child.setLayoutParams(getLayoutParams());
				child.measure(widthSpec,heightSpec);
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
				countChildren(child);
			}
			
		}
		// An existing array is reused, so its length must still equal childSize.
		if(items==null){
			items=new GalleryItem[childSize];
		}
		zStep=zAdjust/viewWidth;
		int reflectStartY,itemStartY,itemEndY,itemEndXOfChild;
		itemStartY=getPaddingTop();
		if(reflectionEnabled){
			// This is the space left under the item, used as the reflection height. For example,
			// viewHeight 400, padding 5 and 5, and itemHeight 300 give 90.
			reflectStartY=(int) (viewHeight-getPaddingBottom()-(itemHeight+itemStartY));
		}else
			reflectStartY=0;
		itemEndY=viewHeight-getPaddingBottom();
		itemEndXOfChild=itemEndY-itemStartY;
		
		for(int i=0;i<childSize;i++){
			if(items[i]==null)
				items[i]=new GalleryItem(childViewsField[i]);
			if(reflectionEnabled)
				items[i].reflectionY=reflectStartY;
			items[i].layout(left, itemStartY,itemWidth, itemEndXOfChild,viewWidth,viewHeight);
			// The next item's left edge, so neighbouring starts are interGap apart.
			left=(itemWidth+xSpacing)*(i+1);
		}
		switch (preDisplayMode) {
			case 0:
				// Requires at least one item, because items[0] and items[childSize-1] are read
				// unconditionally.
				scrollOffset=centerX-items[0].getCenterX();
				currentSelection=0;
				break;
			case 1:
				// For example, four items start at index 2.
				int centerIndex=childSize>>1;
				scrollOffset=centerX-items[centerIndex].getCenterX();
				currentSelection=centerIndex;
				break;
			case 2:
				scrollOffset=centerX-items[childSize-1].getCenterX();
				currentSelection=childSize-1;
				break;
			default:
				break;
		}
		// The listener runs later on the UI thread, after this layout pass has finished.
		post(new Runnable() {
			
			@Override
			public void run() {
				if(pageListener!=null){
					pageListener.onPageSelected(currentSelection);
				}
				
			}
		});
		// Lets updateItems walk every item on both sides of the selection.
		maxCachedItems=items.length;
		updateItems();
		// maxScroll centers the first item and minScroll the last, so maxScroll >= minScroll.
		maxScroll=centerX-items[0].getCenterX();
		minScroll=centerX-items[childSize-1].getCenterX();
		vsUnit=viewWidth>>2;
		int x=itemWidth>>1;
		// touchRange holds the centered item's x span, with x as the left edge and y as the right
		// edge.
		touchRange.set(centerX-x, centerX+x);
		
	}
	/**
	 * deletes a texture on the GL thread
	 * @param textureId
	 */
	private void deleteTexture(final int textureId) {
		// GL deletes must run on the thread owning the context. A null gl or a negative id skips
		// the delete.
		if(gl!=null)
		if(textureId>=0)
			queueEvent(new Runnable() {
					
					@Override
					public void run() {
						int[] toDel=new int[]{textureId};
						gl.glDeleteTextures(1, toDel, 0);
					}
				});
	}
	/**
	 * builds and lays out the items for {@link #contentPaths}
	 */
	private void layoutFromContent() {
		if(itemWidth==0){
			itemWidth=viewWidth>>1 ;
		}
		if(itemHeight==0){
			itemHeight= (int) (viewHeight-getPaddingTop()-getPaddingBottom());
			if(reflectionEnabled){
				itemHeight= (int)( itemHeight/(1+reflectionRatio));
			}
		}
		final int childSize=contentPaths.length;
		itemStartX=centerX-(itemWidth>>1);
		int left=0;
		
		if(items==null){
			items=new GalleryItem[childSize];
		}
		zStep=zAdjust/viewWidth;
		int reflectStartY,itemStartY,itemEndY,itemEndXOfChild;
			itemStartY=getPaddingTop();
			if(reflectionEnabled){
				reflectStartY=(int) (viewHeight-getPaddingBottom()-(itemHeight+itemStartY));
			}else
				reflectStartY=0;
			itemEndY=viewHeight-getPaddingBottom();
			itemEndXOfChild=itemEndY-itemStartY;
		
		for(int i=0;i<childSize;i++){
			if(items[i]==null)
				items[i]=new GalleryItem(contentPaths[i]);
			if(reflectionEnabled)
				items[i].reflectionY=reflectStartY;
			items[i].layout(left, itemStartY,itemWidth, itemEndXOfChild,viewWidth,viewHeight);
			left=(itemWidth+xSpacing)*(i+1);
		}
		switch (preDisplayMode) {
			case 0:
				scrollOffset=centerX-items[0].getCenterX();
				currentSelection=0;
				break;
			case 1:
				int centerIndex=childSize>>1;
				scrollOffset=centerX-items[centerIndex].getCenterX();
				currentSelection=centerIndex;
				break;
			case 2:
				scrollOffset=centerX-items[childSize-1].getCenterX();
				currentSelection=childSize-1;
				break;
			default:
				break;
		}
		post(new Runnable() {
			
			@Override
			public void run() {
				if(pageListener!=null){
					pageListener.onPageSelected(currentSelection);
				}
				
			}
		});
		maxCachedItems=items.length;
		updateItems();
		maxScroll=centerX-items[0].getCenterX();
		minScroll=centerX-items[childSize-1].getCenterX();
		vsUnit=viewWidth>>2;
		int x=itemWidth>>1;
		touchRange.set(centerX-x, centerX+x);
	}
	/**
	 * applies the scroll offset and updates the items around the current selection
	 * 
	 */
	private void updateItems() {
		if(mapper!=null){
			updateSelection();
			// The scroll in GL units, applied as a translation in onDrawFrame.
			offsetX=mapper.pixelToGl(scrollOffset, 0).x;
			int change=1;
			int len=items.length;
			// The selection can fall outside the items while the offset is beyond the scroll
			// bounds.
			if(currentSelection>=0&&currentSelection<len){
				items[currentSelection].updatePosition(0);
			}
			while(change<maxCachedItems){
				int left;
				if((left=(currentSelection-change))>-1){
					items[left].updatePosition(0);
				}
					
				int right;
				if((right=(currentSelection+change))<len){
					items[right].updatePosition(0);
				}
				change++;
			}
		
			invalidate();
		}
	}
	/**
	 * updates {@link #currentSelection}
	 */
	private void updateSelection(){
		int interGap=getInterGap();
		
		float adjustedNum;
		// Rounds the scrolled distance to the nearest item index. For example, maxScroll 200,
		// scrollOffset -450 and interGap 300 give 650/300 = 2.17, so index 2. A fraction above 0.5
		// rounds up, and exactly 0.5 rounds down. interGap must be nonzero.
		int indexValue=(int) (adjustedNum=((maxScroll-scrollOffset)*1.0f/interGap));
		if((adjustedNum-indexValue)>0.5)
			indexValue+=1;
		if(currentSelection!=indexValue){
			currentSelection=indexValue;
		}
	}
	private boolean isEmpty() {
		return items==null||items.length==0;
	}
	/**
	 * number of content paths, or of provided views
	 * @return
	 */
	private int getContentSZ(){
		return  (contentPaths!=null&&contentPaths.length!=0)?contentPaths.length:childCount;
	}
	/**
	 * LRU cache of uploaded textures, bounded by {@link #maxMemory} and {@link #maxCachedItems}
	 * 
	 */
	private class TextureCache{
		/**
		 * keys of cached textures, recently used first
		 */
		LinkedList<String> lruKeys;
		/**
		 * map of textureIds 
		 */
		AvlTree<String,ImageData> textures;
		/**
		 * map of items
		 */
		AvlTree<String,GalleryItem> items;
		int cacheBytes=0;
		public TextureCache() {
			lruKeys=new LinkedList<String>();
			textures = new AvlTree<String,ImageData>() {

				@Override
				public int   compare2(String t1, String t2) {
					return t1.compareTo(t2);
				}
			};
			items = new AvlTree<String,GalleryItem>() {

				@Override
				public int   compare2(String t1, String t2) {
					return t1.compareTo(t2);
				}
			};
			cacheBytes=0;
		}
		public synchronized ImageData get(String key) {
			ImageData value;
			// The key moves to the front only if lruKeys holds it. A key missing from lruKeys
			// returns null even when textures still has an entry.
			if(lruKeys.remove(key)){
				// it's there
				lruKeys.addFirst(key);
				value=textures.get(key);
			}
			else {
				ImageData lrut=textures.get(key);
				if(lrut!=null){
				}
				value=null;//return null if text not already in cache
			}
			return value;
		}
		public synchronized void put(String key,ImageData value,GalleryItem item) {
			ImageData refer;
			
			value.hasAlpha=true;
			lruKeys.addFirst(key);
			textures.put(key,value);
			items.put(key, item);
			cacheBytes+=value.getByteSize();
			// Evicts only while both limits are exceeded: bytes above maxMemory and more than
			// maxCachedItems keys. Layout sets maxCachedItems to the item count, so at least that
			// many textures stay cached.
			while(cacheBytes>maxMemory&&lruKeys.size()>maxCachedItems){
				String leastKey=lruKeys.pollLast();
				refer =textures.remove(leastKey);
				GalleryItem lowestRankItem=items.remove(leastKey);
				// Hiding the evicted item makes its next updatePosition call setVisible(true),
				// which reloads the texture.
				lowestRankItem.setVisible(false);
				deleteTexture(refer.textureId);
				cacheBytes-=refer.getByteSize();
			}
		}
		
	}
	/**
	 * parent view that ignores invalidation of its children
	 * 
	 */
	class MeasureHost extends ViewGroup{

		public MeasureHost(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean arg0, int arg1, int arg2, int arg3,
				int arg4) {
		}
		@Override
		public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
			TagLogger.logError(this, "called invalidate children");
			return null;
		}
		
	}
	/**
	 * sprite whose depth drops with its distance from the center
	 * 
	 */
	class BaseItemSprite extends Sprite{
		float baseDepth;
		public void initDepth() {
			this.baseDepth=0.9f;
			this.offsetZ=baseDepth;
			
		}
		/**
		 * sets the depth from the distance to the center
		 * @param viewPortXCoord mapping to viewport x
		 */

		public void updateDepth(int viewPortXCoord) {
			// Depth falls linearly with the distance from the centered item's left edge. For
			// example, zAdjust 0.2 and viewWidth 1000 give zStep 0.0002. An item 500px away gets
			// 0.9 - 0.1 = 0.8, and the centered item keeps 0.9.
			offsetZ=baseDepth-Math.abs(viewPortXCoord- itemStartX)*zStep;
		}
		@Override
		public void draw(GL10 gl) {
			super.draw(gl);
		}
	}
	/**
	 *  sprite of an item, its texture coords keep the bitmap's aspect ratio
	 * 
	 */
	class ItemSprite extends BaseItemSprite{
		@Override
		protected float[] makeTexCoords(int width, int height) {
			float coordWatermark=1;
			float [] texCoords=new float[12];
			
			float horrizontalRatio,verticalRatio,destinedRatio,scaledRatio;
			// Crops the texture to keep the bitmap's aspect ratio inside the sprite. For example,
			// a 300x300 sprite with a 150x300 bitmap gives ratios 0.5 and 1, so t runs from 0.25
			// to 0.75.
			if((horrizontalRatio=(width*1.0f/ getWidth()))<(verticalRatio=height*1.0f/getHeight())){
				//compute width
				destinedRatio=horrizontalRatio/verticalRatio;
				// Six coordinate pairs match the two triangles drawn with
				// glDrawArrays(GL_TRIANGLES, 0, 6).
				scaledRatio=(coordWatermark-destinedRatio)/2;
					texCoords[0]=0;
					texCoords[1]=scaledRatio;//top
					texCoords[2]=coordWatermark;
					texCoords[3]=scaledRatio;
					texCoords[4]=coordWatermark;
					texCoords[5]=scaledRatio+destinedRatio;
					texCoords[6]=coordWatermark;
					texCoords[7]=scaledRatio+destinedRatio;
					texCoords[8]=0;
					texCoords[9]=scaledRatio+destinedRatio;
					texCoords[10]=0;
					texCoords[11]=scaledRatio;
			}else{
				//compute height
				destinedRatio=verticalRatio/horrizontalRatio;
				scaledRatio=(coordWatermark-destinedRatio)/2;
				texCoords[0]=scaledRatio;
				texCoords[1]=0;
				texCoords[2]=scaledRatio+destinedRatio;
				texCoords[3]=0;
				texCoords[4]=scaledRatio+destinedRatio;
				texCoords[5]=coordWatermark;
				texCoords[6]=scaledRatio+destinedRatio;
				texCoords[7]=coordWatermark;
				texCoords[8]=scaledRatio;
				texCoords[9]=coordWatermark;
				texCoords[10]=scaledRatio;
				texCoords[11]=0;
			}
			
			// Size is taken from the first bitmap only. Later calls keep it.
			if(this.width==0||this.height==0){
				this.width=width;
				this.height=height;
			}
			return texCoords;
		}
		
	}
	class ReflectionSprite extends BaseItemSprite{
		//vertex colors, fading alpha
		float [] colors=new float[]{
				1,1,1,.6f, 1,1,1,.6f,
				1,1,1,0f, 1,1,1,0f, 1,1,1,0f,
				1,1,1,.6f, 
		};
		FloatBuffer colorBuffer;
		public ReflectionSprite() {
			super();
			// GL pointer calls need a direct buffer in native byte order, 4 bytes per float.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(colors.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			colorBuffer = byteBuffer.asFloatBuffer();
			colorBuffer.put(colors);
			colorBuffer.position(0);
		}
		@Override
		protected void drawQuad(GL10 gl, int textId, Color2 shadowColor,
				FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
			// Draws nothing unless there is a texture or a shadow color.
			if(shadowColor!=null||textId!=-1){
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				if (textId != -1) {
					gl.glColor4f(1,1,1,1);
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				}
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
				
				gl.glColorPointer(4,  GL10.GL_FLOAT, 0, colorBuffer);
				if(textId != -1){
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textId);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
				}
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
				if(textId!=-1)
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisable(GL10.GL_BLEND);
			}
			
			
		}
		
		@Override
		public float[] makeTexCoords(int width, int height) {
			
			float max_T1=1;
			float [] texCoords=new float[12];
			
			float horrizontalRatio,verticalRatio,destinedRatio,scaledRatio;
			// The reflection sprite's height divided by reflectionRatio is treated as the full
			// item height. Top vertices take the larger t, so the strip is sampled in the reverse
			// order of the item sprite.
			if((horrizontalRatio=(width*1.0f/ getWidth()))<(verticalRatio=height/(getHeight()/reflectionRatio))){
				//compute width
				destinedRatio=horrizontalRatio/verticalRatio;
				float reflectHeight=reflectionRatio*destinedRatio;
				scaledRatio=destinedRatio+(max_T1-destinedRatio)/2;
				float bottom=scaledRatio-reflectHeight;
					texCoords[0]=0;
					texCoords[1]=scaledRatio;
					texCoords[2]=1;
					texCoords[3]=scaledRatio;
					texCoords[4]=1;
					texCoords[5]=bottom;
					texCoords[6]=1;
					texCoords[7]=bottom;
					texCoords[8]=0;
					texCoords[9]=bottom;
					texCoords[10]=0;
					texCoords[11]=scaledRatio;
					
			}else{
				//compute height
				destinedRatio=verticalRatio/horrizontalRatio;
				scaledRatio=(max_T1-destinedRatio)/2;
				texCoords[0]=scaledRatio;
				texCoords[1]=max_T1;
				texCoords[2]=scaledRatio+destinedRatio;
				texCoords[3]=max_T1;
				texCoords[4]=scaledRatio+destinedRatio;
				texCoords[5]=max_T1-reflectionRatio;
				texCoords[6]=scaledRatio+destinedRatio;
				texCoords[7]=max_T1-reflectionRatio;
				texCoords[8]=scaledRatio;
				texCoords[9]=max_T1-reflectionRatio;
				texCoords[10]=scaledRatio;
				texCoords[11]=max_T1;
				
			}
			if(this.width==0||this.height==0){
				this.width=width;
				this.height=height;
			}
			return texCoords;
		}
	}
	/**
	 *  one gallery entry: an image path or a view, with its sprite and optional reflection
	 *
	 */
	class GalleryItem{
		/**
		 * whether the item is drawn; turning it on loads the texture
		 */
		public boolean visible;
		/**
		 * whether decoded bitmaps are recycled instead of uploaded
		 */
		public boolean discardBitmap;
		/**
		 * height of the reflection area
		 */
		public int reflectionY;
		/**
		 * image path, or the view's string form
		 */
		public String path;
		/**
		 * reflection sprite,only when {@link #reflectionEnabled} is true
		 */
		ReflectionSprite reflection;
		ItemSprite sprite;
		/**
		 * gap between reflection and item
		 */
		int gap = 2;
		/**
		 * content view, only for items built from views
		 */
		View view;
		
		
		
		public GalleryItem(String path) {
			super();
			sprite=new ItemSprite();
			sprite.initDepth();
			this.path=path;
			// The gap between item and reflection is 2dp.
			gap=(int) (2*getResources().getDisplayMetrics().density);
			if(reflectionEnabled){
				reflection=new ReflectionSprite();
				reflection.initDepth();
			}
		}
		public GalleryItem(View view) {
			super();
			loadMode = 5;
			sprite=new ItemSprite();
			sprite.initDepth();
			this.path=view.toString();
			this.view=view;
			gap=(int) (2*getResources().getDisplayMetrics().density);
			if(reflectionEnabled){
				reflection=new ReflectionSprite();
				reflection.initDepth();
			}
		}
		
		/**
		 * @return 1--file, 2--asset, 3--url, -1--unknown
		 */
		private int detectSourceType(String destText) {
			int type = -1;
			if (destText != null) {
				File file = new File(destText);
				// Checks run in order: an existing file, then an "http:" or "HTTP:" prefix, then
				// an asset. A failed asset open logs the error and returns -1.
				if (file.exists()) {
					type = 1;
				} else if (destText.startsWith("http:")) {
					type = 3;
				} else if (destText.startsWith("HTTP:")) {
					type = 3;
				} else {
					try {
						InputStream in = getContext().getAssets().open(destText);
						if (in!=null) {
							in.close();
							type = 2;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			return type;
		}
		
		public int getCenterX(){
			return sprite.getPosX()+(sprite.getWidth()>>1);
		}
		private void setVisible(boolean visible){
			if(visible!=this.visible){
				if(visible){
					load();
				}
				this.visible=visible;
			}
				
		}
		private void load(){
			ImageData data = textureCache.get(path);
			if (data != null) {
				sprite.applyImageData(data);
				if (reflection != null) {
					reflection.applyImageData(data);
				}

			} else {
				
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						decode();
						return null;
					}

				};
				task.execute();
			}
		}
		private void decode() {
			TagLogger.logError(this,"run decodeing...");
			// Blocks the background decoder until a GL context exists. onSurfaceChanged sets gl
			// and wakes the waiters.
			synchronized(glLock){
				if(gl==null){
					try {
						glLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Bitmap bitmap=null;
			// loadMode belongs to the gallery, not the item. GalleryItem(View) sets it to 5 for
			// every item.
			switch (loadMode) {
				
				
				case 1:
					bitmap = ImageUtils.decodeSampled(path, itemWidth, itemHeight, 0.80f,false,false,null);
					break;
				case 2:
					bitmap = ImageUtils.loadAssetBitmap(getContext(),path);
					break;
				
				case 3:
					bitmap = ImageUtils.loadUrlBitmap(path);
					break;
				case 4:
					// only detect at time when loading picture
					final int type = detectSourceType(path);
					switch (type) {
					
						case 1:
							bitmap = ImageUtils.decodeSampled(path, itemWidth, itemHeight, 0.80f,false,false,null);
							break;
						case 2:
							bitmap = ImageUtils.loadAssetBitmap(getContext(), path);
							break;
						case 3:
							bitmap = ImageUtils.loadUrlBitmap(path);
							break;
						default:
							// An undetectable source leaves the item visible but without a
							// texture.
							return;
					}

					break;
				case 5:
					if(view==null)
						throw new IllegalStateException("content view is null, while in state views");
					// The bitmap matches the exact size each view was measured and laid out at.
					bitmap=Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas=new Canvas(bitmap);
					view.draw(canvas);
					break;
				default:
					return;
			}
			// With discardBitmap set, nothing is uploaded or cached.
			if(this.discardBitmap&&bitmap!=null)
				bitmap.recycle();
			else{
				if(bitmap!=null){
					final Bitmap ready=bitmap;
					// Texture upload must run on the GL thread. The bitmap is recycled only after
					// loadTexture has used it.
					postToGl(new Runnable() {
						
						@Override
						public void run() {
							// If the surface went away before this ran, nothing is cached and the
							// bitmap is not recycled.
							if (gl != null) {
								sprite.loadTexture(gl,ready);
								ImageData d=new ImageData();
								d.textureId=sprite.getTextureId();
								d.width=ready.getWidth();
								d.height=ready.getHeight();
								// Putting a texture may evict other items' textures and hide those
								// items.
								textureCache.put(path, d,GalleryItem.this);
								if(reflectionEnabled)
									reflection.applyImageData(d);
								ready.recycle();
								invalidate();
								TagLogger.logError(this, "call inavlidate after picture loaded "+path);
							}

						}
					});
					
				}
			}
		}
		public void updatePosition(int offset) {
			// The argument is ignored. The depth is taken from the item's left edge plus the
			// current scroll.
			offset=sprite.getPosX()+scrollOffset;
			setVisible(true);
			sprite.updateDepth(offset);
			if(reflection!=null)
				reflection.updateDepth(offset);
		}
		public void layout(int left, int top,final int widthUnit,final int heightUnit,final int viewWidth,final int viewHeight) {
			if(reflectionY>0){
				if(reflection==null){
					reflection=new ReflectionSprite();
					reflection.initDepth();
				}
				// The reflection sits in the bottom reflectionY pixels of the slot, after a gap.
				// The item sprite gets the rest of the slot.
				reflection.setLayout(left, top+heightUnit-reflectionY+gap, widthUnit,reflectionY-gap,viewWidth,viewHeight);
			}else
				reflection=null;
			sprite.setLayout(left, top, widthUnit, heightUnit-reflectionY, viewWidth, viewHeight);
		}
		public void draw(GL10 gl) {
				if(visible){
					
					sprite.draw(gl);
					if(reflection!=null)
						reflection.draw(gl);
					
				}
					
			
		}
	}
	
	@Override
	public void onPointerCountChange(int current) {
		
	}

	public void initGestures(int gravity, float density) {
		// NO_GRAVITY leaves gestureDetector null, which onTouchEvent reads unconditionally. init
		// always passes TOP|LEFT.
		if(gravity!=Gravity.NO_GRAVITY){
			gestureDetector=new TouchGestureDetector(gravity,density);
			gestureDetector.setListener(this);
		}
	}

	@Override
	public void onFling(int vx, int vy) {
		
	}

	@Override
	public void onScale(PointF center, float scale) {
		
	}

	public void postToGl(Runnable run) {
		queueEvent(run);
		
	}

	@Override
	public boolean onDown(float x, float y) {
		if(!isEmpty())
			if(scrollAnimator==null||!scrollAnimator.isRunning()){//dispatch only when this instance is at rest
				if(childCount>0){
					if(x>touchRange.x&&x<touchRange.y){
						//touch point within focused item range
						pressedView=childViewsField[currentSelection];
					}else{
						pressedView=null;
					}
				}else{
					pressedView=null;
				}
				if(touchListener!=null){
					//call listener when the state was not 0
					if(touchState!=0){
						touchState=0;
						touchListener.onTouchStateChanged(touchState);
					}
				}
				return true;
			}
		return false;
	}

	@Override
	public void onScroll(float disX, float disY) {
		
		if(items!=null){
			scrollOffset=(int) (scrollOffset-disX);
			
			// Clamps the scroll so the first or last item never passes the center.
			if(scrollOffset>maxScroll)
				scrollOffset=maxScroll;
			else if(scrollOffset<minScroll)
				scrollOffset=minScroll;
			updateItems();
			if(touchListener!=null){
				//call listener when the state was not 1
				if(touchState!=1){
					touchState=1;
					touchListener.onTouchStateChanged(touchState);
				}
			}
		}
		
	}
	/**
	 * @param width
	 * @param height
	 */
	public void createMapper(int width,int height) {
		mapper=new ViewportMapper(width, height);
		
	}
	
	@Override
	public void onVelocity(float velX, float velY) {
		//snap to the item nearest to where the velocity leads
		int itemSZ=getContentSZ();
		int nextPoint=(int) (scrollOffset+velX);
		if(nextPoint>maxScroll){
			nextPoint=maxScroll;
			currentSelection=0;
		}else if(nextPoint<minScroll){
			
			nextPoint=minScroll;
			// The last index is the content size minus one.
			currentSelection=--itemSZ;
		}else{
			
			// Snaps to a whole number of interGaps counted from minScroll. Item centers are
			// exactly interGap apart, so every snap point centers an item. For example, minScroll
			// -1000, interGap 300 and nextPoint -420 give cutOff 580, which is 1.93, rounded to 2,
			// so the target is -400.
			int cutOff=(int) (nextPoint-minScroll);//nextPoint starts form the last-th points
			float adjustedNum;
			int totalNum=(int) (adjustedNum=((cutOff)*1.0f/(int) getInterGap()));
			if((adjustedNum-totalNum)>0.5)
				totalNum+=1;
			
			nextPoint=totalNum*getInterGap()+minScroll;
		}
		// animateTo returns true when it started an animation. State 2 is reported only when the
		// snap target equals the current offset and nothing moves.
		if(!animateTo(nextPoint)){
			if(touchListener!=null){
				//call listener when the state was not 2
				if(touchState!=2){
					touchState=2;
					touchListener.onTouchStateChanged(touchState);
				}
			}
		}
	}
	/**
	 * 
	 * @return distance between the starts of neighbouring items
	 */
	private int getInterGap(){
		return xSpacing+itemWidth;
	}
	@Override
	public void onLongPress(float x, float y) {
	}

	@Override
	public void onTap(float x, float y) {
		if(x>touchRange.x&&x<touchRange.y){
			//within the range,call
			if(itemClickListener!=null)
				itemClickListener.onItemClick(currentSelection);
		}else if(x<centerX){
			if(currentSelection>0){
				currentSelection-=1;
				int interGap=getInterGap();
				// Target offset that centers the new selection. For example, maxScroll 200,
				// selection 2 and interGap 300 give -400.
				animateTo(maxScroll-(currentSelection)*interGap);
			}
		}else{
			if(currentSelection<getContentSZ()-1){
				currentSelection+=1;
				int interGap=getInterGap();
				animateTo(maxScroll-(currentSelection)*interGap);
			}
		}
		
		
	}

	@Override
	public int getMaxVelocity(float minXAxisVelocity, float maxYAxisVelocity) {
		return viewWidth;
	}
	public int getCurrentSelection(){
		return currentSelection;
	}
	
	public int getVSUnit(){
		return viewWidth>>2;
	}
	@Override
	public void invalidate() {
		// The view renders only when dirty, so every redraw request becomes requestRender.
		requestRender();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Moves the scene by the scroll and back into the frustum, whose near plane is 0.1.
		gl.glTranslatef(offsetX, 0, -1);
		drawItems(gl);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Once itemHeight is known, the view height becomes item plus reflection plus padding. For
		// example, 300 + 90 + 5 + 5 gives 400.
		if(itemHeight!=0){
			int selfHeight=itemHeight;
			if(reflectionEnabled)
				selfHeight+=itemHeight*reflectionRatio;
			heightMeasureSpec=MeasureSpec.makeMeasureSpec(selfHeight+getPaddingBottom()+getPaddingTop(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TagLogger.logError(this,"GL paused");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TagLogger.logError(this,"GL onResume");
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized(glLock){
			this.gl=gl;
			glLock.notifyAll();
		}
		createMapper(width,height);
		Sprite.setViewport(width, height);
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float ratio = (float) width / height;
		gl.glFrustumf(-1,1, -1, 1, .1f, 100);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		boolean dirty;
		// Computed before the new size is stored, so only a real size change relayouts.
		dirty = viewWidth != width||viewHeight!=height;
		synchronized(sizeLock){
			viewWidth=width;
			viewHeight=height;
			centerX=viewWidth>>1;
			itemStartX=centerX-(itemWidth>>1);
			if((contentPaths!=null||childCount!=0)&&dirty){
				// Drops a pending relayout so a single refresh runs on the UI thread.
				removeCallbacks(refreshTask);
				post(refreshTask);
			}
		}
		
		viewport.set(0, 0, viewWidth, viewHeight);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0, 0, 0, 0);//color buffer
		gl.glClearDepthf(1.0f);//depth bufer
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		// Waiting decoders are woken in onSurfaceChanged, not here.
		this.gl=gl;
		if(showListener!=null)
			showListener.onShow();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result=false;
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			result=gestureDetector.onTouchEvent(event);
			if(pressedView!=null){
				// Moves x into the centered child's coordinates.
				event.setLocation(event.getX()-touchRange.x, event.getY());
				childTouched=pressedView.dispatchTouchEvent(event);
			}
		}else if(childTouched&&pressedView!=null){
			event.setLocation(event.getX()-touchRange.x, event.getY());
			pressedView.dispatchTouchEvent(event);
			invalidate();
			result=true;
		}else
			result=gestureDetector.onTouchEvent(event);
		return result;
	}
	/**
	 * 
	 * @param duration time with milisecond
	 */
	public void setAnimationDuration(int duration) {
		animDuration=duration;
		
	}
	public void setMaxMemorry(int size){
		maxMemory=size;
	}
	/**
	 * called when the centered item is tapped
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener){
		this.itemClickListener=listener;
	}
	/**
	 * @param listener page change listener
	 */
	public void setOnPageChangeLis(OnPageChangeListener listener) {
		this.pageListener=listener;
		
	}
	public void setOnShowListener(OnShowListener listener) {
		this.showListener=listener;
		
	}
	/**
	 * item shown after layout: 0--first item, 1--center item, 2--last item
	 * @param mode the mode
	 */
	public void setPreDisplayMode(int mode){
		preDisplayMode=mode;
	}
	/**
	 * 
	 * @param enable
	 */
	public void setReflectionEnabled(boolean enable){
		this.reflectionEnabled=enable;
	}
	/**
	 * 
	 * @param rate
	 */
	public void setReflectionHTRate(float rate){
		this.reflectionRatio=rate;
	}
	public void setTouchStateChangeLis(OnTouchStateListener listener) {
		this.touchListener=listener;
		
	}
	/**
	 * 
	 * @param value
	 */
	public void setXSpacing(int value){
		this.xSpacing=value;
	}
	/**
	 * @param value min:0 max:1
	 */
	public void setZAdjustPamas(float value) {
		// Values outside 0..1 are ignored.
		if(value<0||value>1)
			return;
		zAdjust=value;
		
		
	}
	@Override  
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (glLock) {
			// A null gl makes later deletes and uploads skip their GL calls.
			this.gl=null;
		}
		super.surfaceDestroyed(holder);
	}


}
