/*
 * Shows one picture in a rectangle from a bitmap given through setBitmap. It fits the picture to
 * cover the rectangle and draws it through a matrix that touch and matrix callbacks pan, zoom and
 * rotate. applyState parks transforms in pendingState under lock while the layer is mid-gesture or
 * has no bitmap, and fitToBounds replays them once a matrix exists. Drags build up in
 * offsetX/offsetY and are folded into the matrix when the touch ends.
 */
package com.belronix.apps.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.carl.carllib.util.TagLogger;
import com.app.cache.BaseRect;
import com.app.cache.geom.Vec2;

public class PictureLayer extends BaseRect implements CollageItem{
    protected Bitmap bitmap;
    Matrix imageMatrix;
    View view;
    boolean fitted;
    int pixelBudget = 1000000;
    int bitmapWidth;
    int bitmapHeight;
    public String path;
    Paint paint;
    boolean zoomed;
    private float scale = 1.0f;
    int scaledWidth, scaledHeight;
    int layerIndex;
    float offsetX, offsetY;
    boolean scaling;
    /**
     * Layer's left and top, recorded on each touch down.
     */
    Vec2 clipBounds = new Vec2();
    public int pageIndex =0;
    Vec2 canvasSize = new Vec2();
    float rotation = 0;
    Vec2 sourceSize;
    PointF downPoint = new PointF();
    PointF lastPoint = new PointF();
    boolean moved;
    /**
     * True while an animated scale draws without filtering. The next touch down clears it.
     */
    boolean lowQuality;

    ImageTransform downSnapshot;
    boolean touchDown;
    ImageTransform pendingState;

    Object lock = new Object();

    public int selectedSlot =-1;
    int[] slotOrder = new int[]{0,1,2,3,4};

    public PictureLayer(){
        initPaint();
    }

    public PictureLayer(int l,int t,int r,int b){
        super(l,t,r,b);
        initPaint();
    }
    public PictureLayer(BaseRect rect){
        copyBoundsFrom(rect);
        initPaint();
    }

    private void setSourceSize(int w,int h){
        if(sourceSize==null){
            sourceSize = new Vec2(w,h);
        }else {
            sourceSize.set(w,h);
        }
    }

    // scales the image so that it covers the given area and centers it
    private void fitToBounds(int viewWidth, int viewHeight, int realW, int realH){
        // Example: view 300x300, image 600x1200 gives ratio 0.5 against 0.25, so 0.5 wins; the
        // image becomes 300x600 with yOff -150, cropped evenly top and bottom.
        float ratio = viewWidth*1.0f / realW;
        float r1 = viewHeight*1.0f /realH;
        if(!(ratio>r1)){
            ratio = r1;
        }
        scale = ratio;
        int ww= (int)(realW*ratio);
        int hh = (int)(realH*ratio);
        scaledWidth=ww;
        scaledHeight=hh;

        // A new matrix on every call discards any earlier pan or zoom.
        imageMatrix = new Matrix();
        imageMatrix.setScale(ratio,ratio);
        int xOff = (viewWidth-ww)>>1;
        int yOff = (viewHeight-hh)>>1;

        imageMatrix.postTranslate(xOff,yOff);
        logRect();
        fitted = false;
        // Runs after the matrix exists, because applyState parks the state again without one.
        applyPending();
    }

    private void translateBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        view.invalidate();
    }

    @Override
    public Vec2 getOffset() {
        return canvasSize;
    }

    private void initPaint(){
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // Records the corner as it is at construction, after any bounds copy.
        canvasSize.set(left, top);
    }

    private void applyPending(){
        synchronized (lock){
            if(pendingState!=null){
                applyState(pendingState);
                pendingState = null;
            }
        }
    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        TagLogger.logError(this, "ani:set o is called " + left + "  " + top + "  " + right + "  " + bottom);
        set(left,top,right,bottom);
        // Refits only a live bitmap. Before setBitmap, the new bounds are just stored.
        if(bitmap!=null&&(!bitmap.isRecycled())){
            int w = getWidth2();
            int h = getHeight2();
            fitToBounds(w, h, bitmap.getWidth(), bitmap.getHeight());
            view.invalidate();
        }
    }

    /**
     * Fits to the current bounds, so the bounds must be set first. The picture's size serves as
     * both the full size and the source size.
     */
    public void setBitmap(Bitmap picture){
        int w = getWidth2();
        int h = getHeight2();
        bitmapWidth = picture.getWidth();
        bitmapHeight = picture.getHeight();
        bitmap = picture;
        this.setSourceSize(bitmap.getWidth(), bitmap.getHeight());
        fitToBounds(w, h, bitmap.getWidth(), bitmap.getHeight());
    }
    public void draw(Canvas canvas){
        if(bitmap!=null&&(!bitmap.isRecycled())) {
            canvas.save();
            // The drag offset is added only while a drag is in progress, so the matrix alone
            // places the image at rest.
            if(offsetX!=0||offsetY!=0)
            canvas.translate(offsetX, offsetY);
            canvas.drawBitmap(bitmap, imageMatrix, paint);
            logPoints();
            canvas.restore();
        }
    }
    public void setView(View v){
        this.view = v;
    }

    private void logPoints(){
        if(this.imageMatrix==null)
            return;
        // Logs the first two mapped corners, top-left and top-right.
        float[] dst = getSlotPoints();
        TagLogger.logDebug(this, "points : " + dst[0] + "  " + dst[1] + "  " + dst[2] + "  " + dst[3]+
                "   "+offsetX+ "  "+offsetY);
    }


    public void copyBoundsFrom(BaseRect rect){
        left = rect.left;
        top = rect.top;
        right = left + rect.getWidth2();
        bottom = top + rect.getHeight2();
    }

    public void applyState(ImageTransform snapshot) {
        // The guard checks scaling and lowQuality, the flags this class sets during gestures.
        if(imageMatrix!=null&&scaling==false&&lowQuality==false&&bitmap!=null){
            pageIndex = snapshot.type;
            this.scale = snapshot.scale;
            imageMatrix.set(snapshot.getMatrix());
            layerIndex = snapshot.height;
            scaledWidth = snapshot.offsetX;
            scaledHeight = snapshot.offsetY;

            int w0 = snapshot.angle;
            // Example: a snapshot taken at width 800 applied to a 400-wide bitmap pre-scales by 2,
            // keeping the same on-screen size.
            if(w0!=bitmap.getWidth()){
                float r = w0 * 1.0f / bitmap.getWidth();
                imageMatrix.preScale(r, r);
            }

            view.postInvalidate();
        }else{
            synchronized (lock){
                pendingState = snapshot;
            }
        }

    }

    /**
     * Same field mapping as applyState reads: type, scale, matrix, slot, layer, display size and
     * bitmap width in angle.
     */
    private ImageTransform snapshotState(){
        ImageTransform snapshot = new ImageTransform();

            snapshot.type = pageIndex;
            snapshot.scale = this.scale;
            snapshot.setMatrix(imageMatrix);
            snapshot.width = selectedSlot;
            snapshot.height = layerIndex;
            snapshot.setLabel(path);
            snapshot.offsetX = scaledWidth;
            snapshot.offsetY = scaledHeight;
            if (bitmap != null) {
                snapshot.angle = bitmap.getWidth();
            }

        return snapshot;
    }
    @Override
    public void setMatrixAnimated(boolean scaling, float scale, Matrix matrix) {
        if(imageMatrix!=null){
            if(matrix!=null)
            imageMatrix.set(matrix);
            // While scaling, the paint drops filtering for speed. At the end, quality returns and
            // the display size is recomputed from the source size and the final scale.
            if(scaling){
                if(!lowQuality) {
                    paint.setFilterBitmap(false);
                    paint.setAntiAlias(false);
                    lowQuality = true;
                }
            }else{
                lowQuality = false;
                this.scale = scale;
                scaledWidth = (int)(sourceSize.x * scale);
                scaledHeight = (int)(sourceSize.y * scale);
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);
            }
            view.invalidate();
        }

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if(imageMatrix==null){
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch(event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while a pinch scale is active.
                if(!scaling){
                    translateBy(x-lastPoint.x,  y-lastPoint.y);
                }else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:

                // touchDown makes sure only the first down of a gesture records the snapshot.
                if(!touchDown){
                    touchDown = true;
                    downSnapshot = snapshotState();
                    Log.e("on ttt down", "picture layer" + layerIndex);
                }
                // A down during an animated scale only ends the low-quality state and is not
                // consumed.
                if(lowQuality){
                    lowQuality = false;
                    return false;
                }
                Log.e("CCS:", "DOWN:   <<<<< <<<<<");
                downPoint.set(x,y);

                clipBounds.set(left,top);
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                touchDown = false;
                // Folds the drag into the matrix and clears the offset, so draw does not translate
                // the image twice.
                if(offsetX!=0||offsetY!=0){
                    imageMatrix.postTranslate(offsetX,offsetY);
                    offsetX = 0;
                    offsetY = 0;
                }
                break;
        }
        lastPoint.set(x,y);
        return true;
    }

    @Override
    public boolean setRotatedMatrix(boolean scaling, float scale, int rotation, Matrix matrix) {
        // The first scaling call switches to fast drawing. Each call copies the gesture matrix.
        // The final call stores the scale and the rotation and restores quality.
        if(scaling){
            if(this.scaling==false) {
                zoomed = true;
                paint.setFilterBitmap(false);
                paint.setAntiAlias(false);
                this.scaling = true;
            }
            imageMatrix.set(matrix);
            view.invalidate();
            Log.e("CC", "cur scale " + this.scale + "   " + scale);
        }else{
            this.scaling = false;
            zoomed = false;

            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            this.scale = scale;
            Log.e("KKKK", "cur s is" + this.scale);
            this.pageIndex = rotation;
            scaledWidth = (int)(sourceSize.x * scale);
            scaledHeight = (int)(sourceSize.y * scale);
            view.invalidate();
        }
        return true;
    }

    @Override
    public Vec2 getOriginalSize() {
        return sourceSize;
    }

    @Override
    public void onDrop(float x,float y) {
        Log.e("PICTURE LATER","ON CLICK");
    }

    @Override
    public Vec2 getDisplaySize() {
        return new Vec2(scaledWidth,scaledHeight);
    }

    @Override
    public Rect getBounds() {
        return new Rect(left,top,right,bottom);
    }


    @Override
    public Matrix getMatrix() {
        // Returns a copy, so callers cannot change the layer's matrix.
        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);

        return matrix;
    }

    @Override
    public int getLayer() {
        return layerIndex;
    }

    @Override
    public int getRotation() {
        return pageIndex;
    }

    @Override
    public float getScale() {
        return scale;
    }



    /**
     * Maps the source image's corners through a copy of the matrix, in the order top-left,
     * top-right, bottom-left, bottom-right. The result is in view coordinates, without any drag
     * offset still in progress. Scaling by 1/1 leaves the points unchanged.
     */
    public float[] getSlotPoints(){
        final float[] src = new float[]{0, 0,
                sourceSize.x,  0,
                0,  sourceSize.y,
                sourceSize.x,   sourceSize.y};
        float[] result= src;
        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);
        matrix.postScale(1.0f/1,1.0f/1);
        matrix.mapPoints(result);
        return result;
    }

    /**
     * Resets the stored corner to the current bounds and sets rotation back to 0.
     */
    public void reset(){
        canvasSize.set(left, top);
        pageIndex = 0;
        onResetHook();
    }


    private void onResetHook(){

    }

}
