/*
 * Draws a hint overlay for an anchor view: a red frame around a highlight rectangle, one centered
 * piece of content, and a curved gold line from the highlight's center to the content's center.
 * The constructor captures the anchor's window rectangle. setHighlight supplies the region and
 * text before drawing and clamps the region to that rectangle. Content is text if set, else a
 * bitmap, else a supplied view, and laying it out records contentBounds, which the line needs.
 */
package com.android.carl.carllib.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.ImageUtils;

public class HintView extends View {

    public View contentView;
    String text;
    Bitmap bitmap;
    Paint paint;
    Rect anchorRect = null;
    Rect contentBounds;
    private Rect highlightRect;

    public HintView(View anchorView) {
        super(anchorView.getContext());
        int[] xy = new int[2];
        anchorView.getLocationInWindow(xy);
        // The anchor's window rectangle shrunk by 5 px per side; the anchor must already be
        // measured. An anchor at (100, 200) of size 300x100 gives (105, 205, 395, 295).
        anchorRect = new Rect(xy[0] + 5, xy[1] + 5, xy[0]
                + anchorView.getMeasuredWidth() - 5, xy[1]
                + anchorView.getMeasuredHeight() - 5);
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    private void drawBorder(Canvas canvas) {
        Drawable frameDrawable = getContext().getResources().getDrawable(R.drawable.rectangle_boarder_red);
        frameDrawable.setBounds(highlightRect.left, highlightRect.top,
                highlightRect.right, highlightRect.bottom);
        frameDrawable.draw(canvas);
    }

    private void drawView(Canvas canvas, View contentView) {
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        // The content may take at most the view's width minus 20 and height minus 40. It is then
        // centered and laid out at contentBounds, so its getLeft and getTop match the translate
        // below.
        contentView.measure(
                MeasureSpec.makeMeasureSpec(w - 20, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h - 40, MeasureSpec.AT_MOST)
        );
        int vw = contentView.getMeasuredWidth(), vh = contentView.getMeasuredHeight();
        int x = (w - vw) >> 1, y = (h - vh) >> 1;
        contentBounds = new Rect(x, y, x + contentView.getMeasuredWidth(), y + contentView.getMeasuredHeight());
        contentView.layout(contentBounds.left, contentBounds.top, contentBounds.right, contentBounds.bottom);
        canvas.save();
        canvas.translate(contentView.getLeft(), contentView.getTop());
        contentView.draw(canvas);
        canvas.restore();
    }

    private void clampToAnchor(Rect highlightRect) {
        if (highlightRect == null || anchorRect == null) {
            return;
        }
        // Grows the rect by 15 px horizontally and 8 px vertically, then clamps each side to
        // anchorRect, changing the caller's Rect in place. (110, 210, 200, 250) becomes (95, 202,
        // 215, 258), and then left 105 and top 205.
        highlightRect.set(highlightRect.left - 15, highlightRect.top - 8,
                highlightRect.right + 15, highlightRect.bottom + 8);
        if (highlightRect.left < anchorRect.left) {
            highlightRect.left = anchorRect.left;
        }

        if (highlightRect.top < anchorRect.top) {
            highlightRect.top = anchorRect.top;
        }

        if (highlightRect.right > anchorRect.right) {
            highlightRect.right = anchorRect.right;
        }

        if (highlightRect.bottom > anchorRect.bottom) {
            highlightRect.bottom = anchorRect.bottom;
        }
    }

    private void drawText(Canvas canvas) {
        // A new TextView is built on every draw and laid out through drawView, which sets
        // contentBounds.
        TextView tv = new TextView(getContext());
        tv.setTextSize(20);
        tv.setTextColor(0xFF6611AA);
        tv.setText(text);
        tv.setPadding(10, 5, 10, 5);
        tv.setBackgroundResource(R.drawable.tv_bk);
        drawView(canvas, tv);
    }

    private void drawBitmap(Canvas canvas) {
        Matrix matrix = new Matrix();
        // This path does not set contentBounds, so the connecting line appears only if an earlier
        // drawView set it.
        ImageUtils.applyOrientedFit(matrix, getMeasuredWidth(), getMeasuredHeight(),
                bitmap.getWidth(), bitmap.getHeight(), 0, false);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private void drawArrow(Canvas canvas) {
        if (highlightRect == null || contentBounds == null) {
            return;
        }

        Point src = new Point((highlightRect.left + highlightRect.right) >> 1,
                (highlightRect.top + highlightRect.bottom) >> 1);
        Point dst = new Point((contentBounds.left + contentBounds.right) >> 1,
                (contentBounds.top + contentBounds.bottom) >> 1);
        // r lies in [0.6, 1.0), placing the control point 60–100% of the way toward the content
        // horizontally at the highlight's height. The curve leaves the highlight level, and its
        // shape changes on every redraw.
        double r = Math.random() * 2 / 5.0 + 0.6;
        int cx = (int) (src.x + r * (dst.x - src.x));
        Path path = new Path();
        path.moveTo(src.x, src.y);
        path.quadTo(cx, src.y, dst.x, dst.y);
        final Paint paint = new Paint();
        paint.setColor(0xFFFFD700);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        canvas.drawPath(path, paint);
    }

    public void setHighlight(Rect rect, String tips) {
        // Stores the caller's Rect itself, which clampToAnchor then adjusts.
        this.highlightRect = rect;
        clampToAnchor(this.highlightRect);
        this.text = tips;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw order is frame, then content, then line, so the line is painted over both.
        if (highlightRect != null) {
            drawBorder(canvas);
        }
        if (text != null) {
            drawText(canvas);
        } else if (bitmap != null) {
            drawBitmap(canvas);
        } else if (contentView != null) {
            drawView(canvas, contentView);
        }
        drawArrow(canvas);
    }
}
