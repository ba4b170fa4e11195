/*
 * Shows one photo cell of a collage. It decodes a downsampled bitmap from a file path, fits it to
 * cover its rectangle and draws it through a matrix that the user pans, zooms and rotates through
 * touch and matrix callbacks. A load can run on a new thread, on the given SerialTaskThread or on
 * the caller's thread. When it finishes, fitToBounds builds the matrix and replays any
 * ImageTransform that applyState had parked in pendingState under lock. The first touch down of a
 * gesture records a snapshot, which goes to the owning PictureCardView's rollBack when the gesture
 * ends. Slot bitmaps sit in five positions (four corners and the centre) and are hit-tested when
 * an expanded card is tapped.
 */
package com.belronix.apps.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.SerialTaskThread;
import com.app.cache.BaseRect;
import com.app.cache.geom.Vec2;
import com.belronix.apps.AppResources;

import java.io.File;

public class CollageCard extends BaseRect implements CollageItem{
    /**
     * Decoded image. It stays null until loadImage finishes, so every drawing and transform path
     * checks it first.
     */
    protected Bitmap bitmap;
    Bitmap[] slotBitmaps;
    /**
     * Volatile because loadImage can replace the matrix from a worker thread while draw reads it
     * on the UI thread.
     */
    volatile Matrix imageMatrix;
    View view;
    /**
     * Largest decoded pixel count that fitSampleSize allows.
     */
    int pixelBudget = 1000000;
    /**
     * Full file dimensions before sampling. updateTiling compares the displayed size against
     * these.
     */
    int bitmapWidth;
    int bitmapHeight;
    public String path;
    Paint bitmapPaint;
    Paint borderPaint;
    boolean zoomed;
    private float scale = 1.0f;
    /**
     * On-screen image size: the source size times scale, truncated to int.
     */
    int scaledWidth, scaledHeight;
    int layerIndex;
    /**
     * Drag distance not yet applied to the matrix. draw adds it, and ACTION_UP folds it into
     * imageMatrix.
     */
    float offsetX, offsetY;
    boolean scaling;
    /**
     * Rotation value set by setRotatedMatrix and returned by getRotation. loadImage and resetSlots
     * set it back to 0.
     */
    public int pageIndex =0;
    /**
     * Holds the card's left and top. getOffset returns it, and ACTION_UP uses it as the screen
     * origin of the drop rectangle.
     */
    Vec2 canvasSize = new Vec2();
    float rotation = 0;
    Vec2 sourceSize;
    /**
     * Holds an x,y pair for each slot position, relative to the card: entries 2i and 2i+1 belong
     * to slot i.
     */
    int[] slotOffsets;
    BaseRect parentLayer;
    SerialTaskThread loader;
    Ratio scaler;
    boolean loading;

    PointF downPoint = new PointF();
    PointF lastPoint = new PointF();
    boolean rescaling;

    boolean tiled;
    public int selectedSlot = -1;
    Vec2 touchOrigin = new Vec2();
    CollageLayout.Photo listener;
    boolean selectionHandled;
    int activeSlot;
    boolean touchActive;
    /**
     * State recorded on the first ACTION_DOWN of a gesture and handed to rollBack when the gesture
     * ends.
     */
    ImageTransform downSnapshot;
    /**
     * Transform that applyState could not apply yet. It is guarded by lock and replayed by
     * applyPending.
     */
    ImageTransform pendingState;

    Object lock = new Object();
    /**
     * slotOrder[i] is the original index of the bitmap now at position i. compactSlots changes it
     * and resetSlots restores it.
     */
    int[] slotOrder = new int[]{0,1,2,3,4};

    boolean hiRes;
    boolean expanded;
    boolean editing;

    PictureCardView.PictureFilter cardCallback;

    public CollageCard(){
        initPaints();
    }

    public CollageCard(int l,int t,int r,int b){
        super(l,t,r,b);
        initPaints();
    }
    public CollageCard(BaseRect rect){
        copyBoundsFrom(rect);
        initPaints();
    }

    private void logMessage(String msg){
        Log.e("COLL:",msg);
    }

    /**
     * view must be a PictureCardView, because the cast fails otherwise.
     */
    private void pushSnapshot(){
        PictureCardView board = (PictureCardView) view;
        board.rollBack(downSnapshot);
    }


    /**
     * Reuses the existing Vec2, so a caller holding the object from getOriginalSize sees the new
     * size.
     */
    private void setSourceSize(int w,int h){
        if(sourceSize==null){
            sourceSize = new Vec2(w,h);
        }else {
            sourceSize.set(w,h);
        }
    }

    // scales the image so that it covers the given area and centers it
    private void fitToBounds(int viewWidth, int viewHeight, int realW, int realH){
        // The larger of the two ratios wins, so the image covers both sides. Example: view
        // 400x300, image 800x400 gives ratio 0.5 against 0.75, so 0.75 wins; the image becomes
        // 600x300 with xOff -100 and is cropped evenly left and right.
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

        // The matrix is built in a local and published in one assignment, so a concurrent draw
        // never sees it half set.
        Matrix fitted = new Matrix();
        fitted.setScale(ratio, ratio);
        int xOff = (viewWidth-ww)>>1;
        int yOff = (viewHeight-hh)>>1;

        fitted.postTranslate(xOff,yOff);
        imageMatrix = fitted;
        logRect();
        // applyPending must run after imageMatrix exists, because applyState only applies when it
        // does.
        loading = false;
        applyPending();
    }

    /**
     * While editing, the card rectangle itself moves, with fractions truncated. Otherwise the
     * delta accumulates in offsetX/offsetY until the touch ends.
     */
    private void translateBy(float dx, float dy) {
        if(editing){
            offset((int) dx, (int) dy);
        }else {
            offsetX += dx;
            offsetY += dy;
        }
        view.invalidate();
    }

    @Override
    public Vec2 getOffset() {
        return canvasSize;
    }

    private void initPaints(){
        borderPaint = new Paint();
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);

        bitmapPaint = new Paint();
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        // Records the corner as it is at construction. The rect constructor copies bounds first,
        // so the copied corner is captured.
        canvasSize.set(left, top);
    }

    /**
     * Holds lock while replaying, so applyState on another thread cannot park a new state in
     * between.
     */
    private void applyPending(){
        synchronized (lock){
            if(pendingState!=null){
                applyState(pendingState);
                pendingState = null;
            }
        }
    }

    /**
     * Clears the scaling flag and asks the board to select this card.
     */
    private void expandCard(){
        scaling = false;
        PictureCardView pictureCardView = (PictureCardView) view;
        pictureCardView.selectPicture(this);
    }

    @Override
    public void onLongPress(float x, float y) {
        // The tint is shown only for cards with a path and only on Honeycomb or later.
        if(path!=null&&android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            showTint();
        }
    }

    public void setSlotIndex(int index){
        // The layer index and the selected slot always start out equal here.
        layerIndex = selectedSlot = index;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
        // Refitting builds a fresh matrix, so any pan or zoom the user made is discarded when the
        // bounds change.
        if (bitmap != null && !bitmap.isRecycled()) {
            int w = getWidth2();
            int h = getHeight2();
            fitToBounds(w, h, bitmap.getWidth(), bitmap.getHeight());
            view.invalidate();
        }
    }

    public void draw(Canvas canvas){
        // Local copies keep the bitmap and the matrix consistent for the whole draw, even if the
        // loader replaces the fields meanwhile.
        Bitmap drawn = bitmap;
        Matrix drawMatrix = imageMatrix;
        if(drawn!=null&&(!drawn.isRecycled())&&drawMatrix!=null) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            logMessage("draw:  " + offsetX + "  " + offsetY);
            canvas.drawBitmap(drawn, drawMatrix, bitmapPaint);

            canvas.restore();
        }
        if(slotBitmaps!=null){
            // An expanded card that is not being edited shows slot positions 0 to 3. Otherwise
            // only the active slot is drawn.
            if(expanded&&(!editing))
                drawSlots(canvas);
            else{
                drawSlot(canvas,activeSlot);
            }

        }
    }
    public void setView(View v){
        this.view = v;
    }




    /**
     * Does nothing if a bitmap already exists, the path is null or missing, or the card has zero
     * size. The board receives onPictureLoaded with -1 before decoding and with 1 from loadImage
     * afterwards. width and height are captured before any thread starts.
     */
    public void startLoad(SerialTaskThread loader,boolean now){
        if(bitmap==null) {
            this.loader =  loader;
            final float width = getWidth2();
            final float height = getHeight2();
            if(path==null||(!(new File(path).exists()))||width==0||height==0){

            }else {
                logMessage(layerIndex+"________load file begin_____");
                PictureCardView cardView = (PictureCardView) view;
                cardView.onPictureLoaded(layerIndex,-1);
                loading = true;
                // With no loader, now=true decodes on a new thread, and now=false decodes on the
                // caller's thread with no invalidate.
                if(loader==null){
                    if(now){
                        new Thread(){
                            @Override
                            public void run() {
                                loadImage(path, (int) width, (int) height);
                                view.postInvalidate();
                            }
                        }.start();
                    }else {
                        loadImage(path, (int) width, (int) height);
                    }
                }else {
                    // Drops any queued load with the same tag, path plus layer index, so repeated
                    // calls decode only once.
                    loader.removeTasksByTag(path+layerIndex);
                    loader.postWithTag(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadImage(path, (int) width, (int) height);
                                    view.postInvalidate();
                                }
                            },path+layerIndex
                    );
                }

            }
        }
    }

    public void copyBoundsFrom(BaseRect rect){
        left = rect.left;
        top = rect.top;
        right = left + rect.getWidth2();
        bottom = top + rect.getHeight2();
    }

    public void setCallback(PictureCardView.PictureFilter callback){
        this.cardCallback = callback;
    }

    public void setListener(CollageLayout.Photo callback){
        this.listener = callback;
    }

    public void setScaler(Ratio scaler){
        this.scaler = scaler;
    }

    /**
     * Applies only when a matrix and a bitmap exist and neither a zoom nor an animated scale is in
     * progress; otherwise the snapshot waits in pendingState. The snapshot's type, height and
     * offsetX/offsetY feed rotation, layer and display size, and angle holds the bitmap width at
     * capture.
     */
    public void applyState(ImageTransform snapshot) {
        if(imageMatrix!=null&&zoomed==false&&hiRes==false&&bitmap!=null){
            pageIndex = snapshot.type;
            this.scale = snapshot.scale;
            imageMatrix.set(snapshot.getMatrix());
            layerIndex = snapshot.height;
            scaledWidth = snapshot.offsetX;
            scaledHeight = snapshot.offsetY;

            int w0 = snapshot.angle;
            // Compensates for a bitmap decoded at a different sample size. Example: captured width
            // 1000 and current width 500 give r=2, so the image keeps the same on-screen size.
            if(w0!=bitmap.getWidth()){
                float r = w0 * 1.0f / bitmap.getWidth();
                imageMatrix.preScale(r, r);
            }

            updateTiling();
            view.postInvalidate();
        }else{
            synchronized (lock){
                pendingState = snapshot;
            }
        }

    }

    @Override
    public void setMatrixAnimated(boolean scaling, float scale, Matrix matrix) {
        if(imageMatrix!=null){
            if(matrix!=null)
            imageMatrix.set(matrix);
            if(scaling){
                if(!hiRes) {
                    bitmapPaint.setFilterBitmap(false);
                    bitmapPaint.setAntiAlias(false);
                    hiRes = true;
                }
            }else{
                hiRes = false;
                this.scale = scale;
                scaledWidth = (int)(sourceSize.x * scale);
                scaledHeight = (int)(sourceSize.y * scale);
                bitmapPaint.setFilterBitmap(true);
                bitmapPaint.setAntiAlias(true);

                updateTiling();

                PictureCardView cardView = (PictureCardView) view;
                boolean toDrop = cardView.controller.isPressed();

                // With nothing pending, rollBack receives the down snapshot unless the controller
                // is still pressed and no slot tap was handled. With something pending, the
                // pending state is applied instead.
                if(pendingState==null){
                    if(toDrop&&(!selectionHandled)){
                    }else{
                        pushSnapshot();
                    }

                }else{
                    applyPending();
                }
            }
            view.invalidate();
        }

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // A card with no path consumes every event without acting, and a card not yet fitted
        // declines the event.
        if(path==null){
            return true;
        }
        if(imageMatrix==null){
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch(event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // Single-finger moves are ignored while a pinch zoom is active.
                if(zoomed){
                    return false;
                }
                translateBy(x-lastPoint.x,  y-lastPoint.y);
                break;
            case MotionEvent.ACTION_DOWN:
                // touchActive makes sure only the first down of a gesture takes the snapshot.
                if(!touchActive){
                    touchActive = true;
                    downSnapshot = snapshotState();
                    Log.e("on ttt down", "picture layer" + layerIndex);
                }
                // A down that arrives during an animated scale only ends the low-quality state and
                // is not consumed.
                if(hiRes){
                    hiRes = false;
                    return false;
                }
                PictureCardView pictureCardView = (PictureCardView) view;
                pictureCardView.setDraggedPicture(this);
                Log.e("CCS:", "DOWN:   <<<<< <<<<<");
                downPoint.set(x,y);
                touchOrigin.set(left, top);
                selectionHandled = false;
                break;
            case MotionEvent.ACTION_UP:
                touchActive = false;
                if(editing){
                    // The drop rectangle and point are moved into screen coordinates by adding the
                    // card's stored corner.
                    Rect screen = new Rect(canvasSize.x,canvasSize.y,canvasSize.x+getWidth2(),canvasSize.y+getHeight2());
                    pictureCardView = (PictureCardView) view;
                    pictureCardView.dropPicture(this,canvasSize.x+x,canvasSize.y+y,screen);
                }else if(offsetX!=0||offsetY!=0){
                    // Folds the drag into the matrix and clears the offset, so draw does not
                    // translate the image twice.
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
        if(editing){
            return false;
        }
        if(scaling){
            if(zoomed==false) {
                rescaling = true;
                bitmapPaint.setFilterBitmap(false);
                bitmapPaint.setAntiAlias(false);
                zoomed = true;
            }
            imageMatrix.set(matrix);
            view.invalidate();
            Log.e("CC", "cur scale " + this.scale + "   " + scale);
        }else{
            zoomed = false;
            rescaling = false;
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setAntiAlias(true);

            this.scale = scale;
            Log.e("KKKK", "cur s is" + this.scale);
            this.pageIndex = rotation;
            scaledWidth = (int)(sourceSize.x * scale);
            scaledHeight = (int)(sourceSize.y * scale);
            updateTiling();
            view.invalidate();
        }
        return true;
    }


    @Override
    public void onDrop(float x,float y) {
        Log.e("PICTURE LATER","ON CLICK");
        if(path==null){
            cardCallback.matches(this, -1);
            return;
        }
        if(expanded)
            onSlotTap(x,y);
        else{
            expanded = true;
            expandCard();
        }
    }

    @Override
    public Vec2 getDisplaySize() {
        return new Vec2(scaledWidth,scaledHeight);
    }

    @Override
    public Vec2 getOriginalSize() {
        return sourceSize;
    }

    @Override
    public Rect getBounds() {
        return new Rect(left,top,right,bottom);
    }


    @Override
    public Matrix getMatrix() {
        // Returns a copy, so callers cannot change the card's matrix.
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

    public boolean isLoading() {
        return loading;
    }



    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    /**
     * Sets tiled when there is no bitmap, or when the scaled display size exceeds the file's full
     * resolution. Example: a file 2000 wide displayed at 2500 after scaleY is tiled. tiled decides
     * whether the active slot is drawn and hit-tested.
     */
    public void updateTiling(){
        if(bitmap==null||bitmap.isRecycled()){
            tiled = true;
        }else {
            float currentWidth = scaler.scaleY(scaledWidth);
            float currentHeight = scaler.scaleY(scaledHeight);
            if(currentWidth>bitmapWidth||currentHeight>bitmapHeight){
                tiled = true;
            }else {
                tiled = false;
            }
        }
    }

    /**
     * Scales the bounds and display size with scaleY. It then multiplies the matrix's first six
     * values (scale, skew and translation) by denominator/numerator and leaves the perspective row
     * unchanged.
     */
    public void rescaleAll(){
        left = (int)scaler.scaleY(left);
        right = (int)scaler.scaleY(right);
        top = (int)scaler.scaleY(top);
        bottom = (int)scaler.scaleY(bottom);

        scaledWidth = (int)scaler.scaleY(scaledWidth);
        scaledHeight = (int)scaler.scaleY(scaledHeight);

        float[] matrix = new float[9];
        int length = matrix.length;
        float r = scaler.denominator*1.0f / scaler.numerator;
        imageMatrix.getValues(matrix);
        for(int i=0;i<length-3;i++){
            matrix[i]*=r;
        }
        imageMatrix.setValues(matrix);
    }

    public ImageTransform snapshot(){
        return snapshotState();
    }

    /**
     * Moves each displaced slot bitmap back to its original index. Example: after compactSlots
     * moved bitmap 1 to position 3, slotBitmaps[3] returns to [1], [3] is cleared and slotOrder[3]
     * becomes 3.
     */
    public void resetSlots(){
        canvasSize.set(left, top);
        pageIndex = 0;
        for(int i=0;i<5;i++){
            if(slotOrder[i]!=i){
                slotBitmaps[slotOrder[i]] = slotBitmaps[i];
                slotBitmaps[i] = null;
                slotOrder[i] = i;
            }
        }
        layoutSlots();
        updateTiling();
        editing = false;
    }

    /**
     * Field mapping, read back by applyState: type=rotation, width=selected slot, height=layer,
     * offsetX/offsetY=display size, angle=bitmap width.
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

    /**
     * A bounds-only decode first reads the file size without allocating pixels. The sample size
     * from ImageUtils is then raised until the decoded image fits pixelBudget.
     */
    private void loadImage(String path, int maxWidth, int maxHeight){
        pageIndex = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);

        int realWidth = options.outWidth;
        int realHeight = options.outHeight;

        bitmapHeight = realHeight;
        bitmapWidth = realWidth;
        int sampleSize = ImageUtils.calcInSampleSize(0.9f,
                maxWidth,maxHeight,realWidth,realHeight,true,true);
        sampleSize = fitSampleSize(realWidth,realHeight,sampleSize);

        options.inJustDecodeBounds=false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        // If decoding fails, the app's default thumbnail is decoded instead, so the code after
        // this always has a bitmap.
        if(bitmap==null){
            bitmap = BitmapFactory.decodeResource(view.getResources(), AppResources.mipmap.default_thumb);
        }


        setSourceSize(bitmap.getWidth(),bitmap.getHeight());
        fitToBounds(maxWidth, maxHeight, bitmap.getWidth(), bitmap.getHeight());
        updateTiling();

        PictureCardView cardView = (PictureCardView) view;
        // Tells the board that loading finished, pairing the -1 call made in startLoad.
        cardView.onPictureLoaded(layerIndex,1);

    }

    // doubles the sample size until the decoded pixel count fits the budget
    private int fitSampleSize(int realWidth, int realHeight, int sampleSize){
        // Example: a 4000x3000 file starting at 1 needs 12,000,000 pixels, 2 gives 3,000,000, and
        // 4 gives 750,000, so 4 is returned.
        int newCount = sampleSize;
        while (true){
            int w = (int)((realWidth*1.0f / newCount) * realHeight/newCount);
            if(w>this.pixelBudget){
                newCount*=2;
            }else{
                break;
            }
        }
        return newCount;
    }


    /**
     * The point must lie strictly inside the slot. The active slot is skipped unless tiled,
     * matching what draw shows.
     */
    private boolean hitSlot(int slotIndex, float x, float y){
        if(slotBitmaps[slotIndex]==null){
            return false;
        }
        int w = slotBitmaps[slotIndex].getWidth();
        int h = slotBitmaps[slotIndex].getHeight();
        float dx = x-slotOffsets[(slotIndex<<1)];
        float dy = y-slotOffsets[(slotIndex<<1)+1];

        return  (dx>0&&dx<w&&dy>0&&dy<h&&(activeSlot!=slotIndex||tiled));
    }

    /**
     * The first slot hit reports its original index, from slotOrder, to the callback, whose answer
     * is kept in selectionHandled for setMatrixAnimated. A tap that hits no slot collapses the
     * card and resets the board's controller.
     */
    private void onSlotTap(float x, float y){
        for(int i=0;i<5;i++){
            if(hitSlot(i,x, y)){
                selectionHandled = cardCallback.matches(this,slotOrder[i]);
                return;
            }
        }

        expanded = false;
        PictureCardView pictureCardView = (PictureCardView) view;

        pictureCardView.resetPictureController();
    }

    private void compactSlots(){
        // Runs only when positions 0 and 1 are filled and 2 and 3 are empty.
        if(slotBitmaps[0]==null || slotBitmaps[1]==null || slotBitmaps[2]!=null || slotBitmaps[3]!=null){
            return;
        }
        int w = getWidth2();
        int h = getHeight2();
        // Example: card 500x800 with two 300x300 bitmaps: 600 is wider than 500, but the stacked
        // height of 600 fits 800, so bitmap 1 moves to position 2 below bitmap 0.
        if(slotBitmaps[0].getWidth()+slotBitmaps[1].getWidth()>w){
            if(slotBitmaps[0].getHeight() + slotBitmaps[1].getHeight()>h){
                slotBitmaps[3] = slotBitmaps[1];
                slotBitmaps[1] = null;
                slotOrder[3] = 1;
            }else{
                slotBitmaps[2] = slotBitmaps[1];
                slotBitmaps[1] = null;
                slotOrder[2] = 1;
            }
        }
    }

    /**
     * Places position 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right and 4 centred. A new
     * array each time leaves empty slots at 0,0.
     */
    private void layoutSlots(){
        if(slotBitmaps==null){
            return;
        }
        compactSlots();
        int w = getWidth2();
        int h = getHeight2();
        slotOffsets= new int[10];//0:x,1:y,2:x,3:y...

        if(slotBitmaps[0]!=null){
            slotOffsets[0]=0;
            slotOffsets[1]=0;
        }
        if(slotBitmaps[1]!=null){
            slotOffsets[2]=w-slotBitmaps[1].getWidth();
            slotOffsets[3]=0;
        }
        if(slotBitmaps[2]!=null){
            slotOffsets[4] = 0;
            slotOffsets[5] = h - slotBitmaps[2].getHeight();
        }
        if(slotBitmaps[3]!=null){
            slotOffsets[6]=w -slotBitmaps[3].getWidth();
            slotOffsets[7]=h -slotBitmaps[3].getHeight();
        }

        if(slotBitmaps[4]!=null){
            slotOffsets[8] = (w-slotBitmaps[4].getWidth())>>1;
            slotOffsets[9] = (h-slotBitmaps[4].getHeight())>>1;
        }
    }

    private void drawSlots(Canvas canvas){
        for(int slot=0;slot<4;slot++){
            if(slotBitmaps[slot]!=null) {
                if(activeSlot==slot&&(!tiled))
                    continue;
                canvas.drawBitmap(slotBitmaps[slot], slotOffsets[(slot<<1)],slotOffsets[(slot<<1)+1],bitmapPaint);
            }
        }
    }

    private void drawSlot(Canvas canvas,int index){
        if(slotBitmaps[index]!=null&&!(activeSlot==index&&(!tiled))){
            canvas.drawBitmap(slotBitmaps[index], slotOffsets[(index<<1)], slotOffsets[(index<<1)+1], bitmapPaint);
        }
    }

    /**
     * Copies into a new array, so later changes to the caller's array do not reach this card.
     * layoutSlots reads indexes 0 to 4, so at least five entries are needed.
     */
    public void setBitmapSlots(Bitmap[] bitmaps, int active) {
        if(bitmaps!=null){
            slotBitmaps = new Bitmap[bitmaps.length];
            for(int i=0,len=bitmaps.length;i<len;i++){
                slotBitmaps[i]=bitmaps[i];
            }
            activeSlot = active;
            layoutSlots();
        }
    }

    public void setPath(String path) {
        // A null or nonexistent path is ignored and the previous path is kept.
        if(path!=null&&new File(path).exists())
        this.path = path;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setParent(BaseRect parentLayer) {
        this.parentLayer = parentLayer;
    }

    /**
     * Uses scaleX, unlike rescaleAll, and records the new corner in canvasSize.
     */
    public void rescaleBounds(Ratio scaler){
        left = (int)scaler.scaleX(left);
        top = (int)scaler.scaleX(top);
        right = (int)scaler.scaleX(right);
        bottom = (int)scaler.scaleX(bottom);
        canvasSize.set(left,top);
    }

    /**
     * Tells the board a drag is starting, then darkens the bitmap by multiplying its channels with
     * a LightingColorFilter until clearTint removes the filter.
     */
    public void showTint() {
        PictureCardView pictureCardView = (PictureCardView) view;
        pictureCardView.startDragPicture(layerIndex);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        LightingColorFilter colorFilter = new LightingColorFilter(0xFF444444, 0x0);
        bitmapPaint.setColorFilter(colorFilter);
        view.invalidate();
    }

    public void clearTint() {
        bitmapPaint.setColorFilter(null);
        view.invalidate();
    }
}
