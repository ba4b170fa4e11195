/*
 * Draws the number held in amount, centred over the ImageView's own image. On each layout,
 * TextPaginator fits the digits into a square whose side is textScale times the shorter view side.
 * The first resulting line is then positioned at the centre of the view, and onDraw paints it
 * after the image. setAmount triggers a new layout only once the view has been measured.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.carl.carllib.util.TextPaginator;

public class MessageNTFView extends ImageView {

    private Paint paint;
    private TextPaginator.TextLine text;

    private int amount;  // 要显示的数字

    private int offsetX;
    private int offsetY;

    private float textScale = 0.5f; // 数字占的大小的比例

    public MessageNTFView(Context context) {
        super(context);
        initPaint();
    }

    public MessageNTFView(Context context, AttributeSet attrs){
        super(context,attrs);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        canvas.drawText(text.text,text.left,text.baseline,paint);
    }

    @Override
    public void onLayout(boolean change, int left, int top, int right, int bottom){
        super.onLayout(change,left,top,right,bottom);
        TextPaginator paginator = new TextPaginator(paint);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The text box is square. For example, a 100x80 view with scale 0.5 gives 40x40.
        int paddingSize = width < height? width :height;
        paddingSize = (int)(paddingSize * textScale);
        paginator.fitTextToBox(amount+"",paddingSize,paddingSize, 17, 17);
        TextPaginator.TextLine[] lines = paginator.getLines();
        if(lines != null && lines.length > 0)
            text = lines[0];
        // Halving the spare space centres the line; the baseline is placed a full text height
        // below its top.
        offsetX = (width - text.width) >> 1;
        offsetY = (height - text.height) >> 1;
        text.left = offsetX;
        text.top = offsetY;
        text.baseline = offsetY + text.height;
    }

    public void setAmount(int amount){
        this.amount = amount;
        // Before the first measure, layout will run anyway and pick up the new amount.
        if(getMeasuredWidth() != 0)
            requestLayout();
    }

    public void setTextColor(int textColor){
        paint.setColor(textColor);
    }

    /**
     * Takes effect at the next layout, since this does not request one.
     */
    public void setTextRDSize(float scale){
        textScale = scale;
    }
}
