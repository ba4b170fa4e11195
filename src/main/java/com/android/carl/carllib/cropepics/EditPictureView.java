/*
 * Shows an image file scaled to fit, with a crop overlay, and decodes it off the UI thread.
 * Drawing calls ensureLoaded, which posts decodeAndLayout once per load cycle to a serial task
 * thread. That method reads the file size, decodes only cropRegion at a reduced sample size,
 * renders it rotated into previewBitmap, fits the overlay to it, and then asks for a redraw.
 * setContent, rotate and setCropRegion clear loadStarted so the next draw reloads. saveEdit maps
 * the frame to file pixels with CropRegionMapper and, when a cut is needed, writes it on the task
 * thread and reports through the callback.
 */
package com.android.carl.carllib.cropepics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.carl.carllib.util.CLJPEGlib;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.SerialTaskThread;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.FadeAnimation;

import java.io.File;
import java.io.IOException;

public class EditPictureView extends View {

    final String size4x6 = "4x6";
    final String size5x7 = "5x7";
    final String size6x8 = "6x8";
    final String size6x4 = "6x4";
    final String size7x5 = "7x5";
    final String size8x6 = "8x6";

    Paint paint;
    CropOverlay overlay;
    SerialTaskThread taskThread;
    /**
     * Frame height-to-width ratio passed to the overlay; 0 means free.
     */
    float rate;

    /**
     * Rotation in degrees (0, 90, 180 or 270), applied at the next layout.
     */
    int rotation = 0;
    int appliedRotation = 0;
    String imagePath;
    private Bitmap previewBitmap;

    CropCallback callback;
    public boolean preRotate;
    Matrix matrix;
    /**
     * Area of the file, in file pixels, that is decoded and shown. Null means the whole image; the
     * first decode then fills it in.
     */
    Rect cropRegion;

    /**
     * Full file size from the last bounds-only decode; needsCrop compares cropRegion against it.
     */
    int imageWidth;
    int imageHeight;

    /**
     * Guards ensureLoaded so that each draw does not post another decode; clearing it requests a
     * reload.
     */
    boolean loadStarted;

    /**
     * Top-left of the displayed image in view coordinates, padding included; it is used to draw
     * previewBitmap and as the overlay's image area.
     */
    int drawX;
    int drawY;
    private Bitmap sourceBitmap;

    boolean decoding;


    CropRangeListener cropRangeListener;

    public EditPictureView(Context context) {
        super(context);
        initView();
    }

    public EditPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void layoutBitmap(int viewWidth, int viewHeight, int width, int height) {

        float viewHeightF = 0, viewWidthF = 0;

        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }

        // The y of the returned point is used as the fit scale; for 90 and 270 the shown size
        // swaps the source's sides.
        PointF translates = ImageUtils.applyOrientedFit(matrix, viewWidth, viewHeight, width, height, rotation, false);

        switch (rotation) {
            case 0:
            case 180:

                viewWidthF = translates.y * width;
                viewHeightF = translates.y * height;
                break;
            case 90:
            case 270:

                viewWidthF = translates.y * height;
                viewHeightF = translates.y * width;
                break;
        }

        // This centres the scaled image: a view of 1000x800 showing 1000x500 gives startX 0 and
        // startY 150.
        int startX = (int) ((viewWidth - viewWidthF) / 2f);
        int startY = (int) ((viewHeight - viewHeightF) / 2f);

        drawX = startX + getPaddingLeft();
        drawY = startY + getPaddingTop();

        // The frame is refitted to the whole new image area, so any earlier adjustment of the
        // frame is lost at each layout.
        overlay.setImageBounds(drawX, drawY, (int) (drawX + viewWidthF), (int) (drawY + viewHeightF), rate);

        appliedRotation = rotation;

        // RGB_565 uses two bytes per pixel and has no alpha; the bitmap holds exactly the shown
        // image area.
        previewBitmap = Bitmap.createBitmap((int) viewWidthF, (int) viewHeightF, Bitmap.Config.RGB_565);

        Canvas rotationCanvas = new Canvas(previewBitmap);
        // Shifting by the centring offset moves the content the matrix places at (startX, startY)
        // in view space to the bitmap's origin.
        rotationCanvas.translate(-startX, -startY);
        rotationCanvas.drawBitmap(sourceBitmap, matrix, paint);

        // The decoded source is freed once it is rendered, so each layout needs a fresh decode.
        sourceBitmap.recycle();
        sourceBitmap = null;

        onCropChanged();

    }

    private void decodeAndLayout(int viewWidth, int viewHeight, boolean resetCrop, float maxSizeRate) {


        int padLeft = getPaddingLeft();
        int padRight = getPaddingRight();
        int padTop = getPaddingTop();
        int padBottom = getPaddingBottom();

        int desiredWidth = getMeasuredWidth() - padLeft - padRight;
        int desiredHeight = getMeasuredHeight() - padTop - padBottom;

        // -1 for both sizes means use the measured size inside the padding.
        if (viewWidth != -1 && viewHeight != -1) {
            desiredWidth = viewWidth;
            desiredHeight = viewHeight;
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int bmpWidth = options.outWidth;
        int bmpHeight = options.outHeight;

        imageWidth = bmpWidth;
        imageHeight = bmpHeight;

        if (preRotate) {

            // A negative product means the view and the image differ in orientation. Example: view
            // 1080x1920 (-840) and photo 4000x3000 (+1000) give rotation 90. It is set on the
            // first load only, so a turn by rotate stays; setContent resets it to 0.
            boolean vRec = (desiredWidth - desiredHeight) * (bmpWidth - bmpHeight) < 0;
            if (vRec && cropRegion == null) {
                rotation = 90;
            }
        }

        // The sample size is chosen from the size of the area being decoded rather than from the
        // whole file.
        if (cropRegion != null) {
            bmpWidth = cropRegion.right - cropRegion.left;
            bmpHeight = cropRegion.bottom - cropRegion.top;
        }

        options.inSampleSize = ImageUtils.calcInSampleSize(maxSizeRate, desiredWidth, desiredHeight, bmpWidth, bmpHeight, true, true);
        options.inJustDecodeBounds = false;
        BitmapRegionDecoder decoder;
        try {
            decoder = BitmapRegionDecoder.newInstance(imagePath, true);
        } catch (IOException e) {
            e.printStackTrace();
            decoding = false;
            return;
        }

        // The first load decodes the whole file and keeps that rectangle as the current region.
        if (cropRegion == null) {
            cropRegion = new Rect(0, 0, bmpWidth, bmpHeight);
        }

        sourceBitmap = decoder.decodeRegion(cropRegion, options);

        layoutBitmap(desiredWidth, desiredHeight, sourceBitmap.getWidth(), sourceBitmap.getHeight());

        decoding = false;
        postInvalidate();


    }

    private void drawPreview(Canvas canvas) {

        // This starts the background load from the draw path; nothing is drawn here until the load
        // has finished and redrawn.
        ensureLoaded();

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            canvas.save();
            canvas.drawBitmap(previewBitmap, drawX, drawY, paint);
            canvas.restore();
        }

    }

    private void initView() {
        taskThread = new SerialTaskThread("Edit_Picture");
        taskThread.start();
        setDrawingCacheEnabled(false);
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        overlay = new CropOverlay(getContext());
    }

    private void ensureLoaded() {

        if (!loadStarted) {
            loadStarted = true;
            decoding = true;
            // With no path or a missing file, no decode is posted and the view stays blank until
            // setContent.
            if (imagePath == null || !new File(imagePath).exists()) {
                decoding = false;
            } else {
                showProgress();
                // Any queued decode is dropped so that only the latest request runs.
                taskThread.clearQueue();
                taskThread.postWithTag(new Runnable() {
                    @Override
                    public void run() {
                        if (preRotate) {
                        }
                        decodeAndLayout(-1, -1, false, 0.75f);
                        hideProgress();
                    }
                }, imagePath);

            }
        }
    }

    private void onCropChanged() {
    }


    private boolean cropping;
    private FadeAnimation progressDialog;

    private void showProgress() {

        // This shares the view's monitor with the dismiss in hideProgress; if a dialog is already
        // showing, no new one is made.
        synchronized (this) {
            if (progressDialog != null && progressDialog.isShown()) {
                return;
            }
        }
        progressDialog = DiaDD.createProgressDialog(getContext());
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShown()) {
            // hideProgress runs on the task thread, so the dismissal is posted to the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (EditPictureView.this) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Turns the preview a quarter turn clockwise. The next draw decodes the region again and lays
     * it out for the new rotation, which resets the frame to the drawn image area.
     */
    public void rotate() {
        // The value wraps around: 270 becomes 0.
        rotation = (rotation + 90) % 360;
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
        loadStarted = false;
        invalidate();
    }

    /**
     * The region is in file pixels. With refresh false, this only stores it and drops the preview,
     * as saveEdit does before saving.
     */
    public void setCropRegion(Rect region, boolean refresh) {
        cropRegion = region;
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
        if (refresh) {
            loadStarted = false;
            invalidate();
        }
    }

    public void saveCrop(final String outputPath, final boolean override) {
        if (cropRegion != null) {
            // From here on, onDraw draws nothing until setContent resets the flag, while the
            // recycled preview is still referenced.
            cropping = true;
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
            }
            showProgress();
            decoding = true;
            taskThread.clearQueue();
            taskThread.post(new Runnable() {
                @Override
                public void run() {

                    CLJPEGlib clglib = new CLJPEGlib();

                    File file = new File(imagePath);
                    File dir = file.getParentFile();

                    String savePath = outputPath;

                    if (savePath == null) {
                        // Without an output path, a timestamped file is written beside the source.
                        savePath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + "tmp.jpg";
                    }

                    if (cropRegion != null) {
                        // The region is passed as left, top, width and height in file pixels.
                        clglib.cropePicture(imagePath, savePath
                                , cropRegion.left
                                , cropRegion.top
                                , cropRegion.width()
                                , cropRegion.height()
                        );
                    }

                    File cropped = new File(savePath);
                    // When overriding, the cut file replaces the source; the reported path becomes
                    // the source path only if the rename succeeds.
                    if (override && cropped.exists() && cropped.renameTo(file)) {
                        savePath = file.getAbsolutePath();
                    }

                    // The callback is called on the task thread, not on the UI thread.
                    if (callback != null) {
                        callback.onCropped(imagePath, savePath);
                    }
                    hideProgress();

                }
            });
        }
    }


    public boolean needsCrop() {
        // cropRegion must already be set, which the first decode does. The result is true when the
        // shown area is smaller than the file, or when the frame differs from the image area by
        // more than 10 px.
        return  imageWidth > cropRegion.width() ||
                imageHeight > cropRegion.height() ||
                overlay.isCropChanged();
    }

    public boolean saveEdit(String outputPath, boolean override) {
        // Returns false once the asynchronous crop has started, so the caller waits for the
        // callback; returns true when nothing needs cutting.
        if (needsCrop()) {
            CropRegionMapper mapper = new CropRegionMapper();
            Rect region = mapper.calculate(getPictureEditData());
            setCropRegion(region, false);
            saveCrop(outputPath, override);
            return false;
        } else {
            // With no crop needed, the source is copied to the output path unless the two paths
            // are the same.
            if (outputPath != null && !outputPath.equals(imagePath)) {
                new FileUtil().copyToUniquePath(imagePath, outputPath, false);
            }
        }
        return true;
    }



    public void release() {
        if (taskThread != null) {
            taskThread.quit();
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        hideProgress();
    }

    public PictureEditData getPictureEditData() {
        PictureEditData editData = new PictureEditData();
        editData.path = imagePath;
        // The overlay's own rectangles and cropRegion are passed by reference, so the mapper reads
        // their current values.
        editData.imageBounds = overlay.imageBounds;
        editData.cropRect = overlay.cropRect;
        editData.rotation = rotation;
        editData.region = cropRegion;
        return editData;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Once saveCrop starts, neither the preview nor the frame is drawn.
        if (!cropping) {
            drawPreview(canvas);
            overlay.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events the overlay accepted cause a redraw; a press outside the image is returned
        // as unhandled.
        boolean processed = overlay.onTouchEvent(event);
        if (processed) {
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onCropChanged();
        }

        return processed;
    }

    public void setContent(String uri) {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        loadStarted = false;
        previewBitmap = null;
        imagePath = uri;

        // New content starts with no region and no rotation and is decoded in full on the next
        // draw; postInvalidate allows this call from any thread.
        cropRegion = null;
        cropping = false;
        rotation = 0;
        postInvalidate();
    }

    public void setFeedBack(CropCallback callback) {
        this.callback = callback;
    }

    public void setCropRangeListener(CropRangeListener cropRangeListener) {
        this.cropRangeListener = cropRangeListener;
    }


    public static abstract class CropRangeListener {

    }

    public void setPreRotate(boolean preRotate) {
        this.preRotate = preRotate;
    }

    public void setRate(float rate) {
        this.rate = rate;
        // Before the first layout the overlay's image area is empty, so the frame gets its size
        // when layoutBitmap sets the bounds with this rate.
        if (overlay != null) {
            overlay.setRatio(this.rate);
        }
        onCropChanged();
        postInvalidate();
    }
}
