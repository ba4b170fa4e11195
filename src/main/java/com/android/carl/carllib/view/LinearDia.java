/*
 * Sizes a dialog-style vertical layout to fit inside the display minus fixed margins, rather than
 * to the size its parent offers. The title (dia_title) and button row (dia_bts) are measured first
 * at their natural heights. The content (dia_content) then gets only the height those two leave
 * over. The final size is the widest child plus its margins, with the child heights stacked, plus
 * this layout's padding. Only when the display reports a zero width or height does the default
 * LinearLayout measurement run.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.carl.carllib.R;

public class LinearDia extends LinearLayout {

    public LinearDia(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pixels kept free around the dialog, 40 across and 60 down; they are taken off the
        // display size before any child is measured.
        int pW = 40;
        int pH = 60;

        WindowManager wm = ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE));

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        int workingWidth = width - pW;
        int workingHeight = height - pH;

        // The custom pass needs children with the ids dia_title, dia_bts and dia_content whose
        // params are LinearLayout params, because each is looked up and cast without checks.
        if(height != 0 && width != 0){
            int dialogW = 0;
            int dialogH = 0;


            View title = findViewById(R.id.dia_title);
            LayoutParams lp = (LayoutParams)title.getLayoutParams();
            int titleW = 0, titleH = 0;
            int mwidth = workingWidth;
            int mheight = workingHeight;
            int widthPadding,heightPadding;

            widthPadding = getPaddingLeft()+ getPaddingRight();
            heightPadding= getPaddingTop() + getPaddingBottom();


            int mchildSpace = 0;
            // Width left for children after padding. For example, a 1080 px display gives a
            // working width of 1040, and 20 px padding on each side leaves 1000. Each child's own
            // margins are subtracted again in its spec.
            mchildSpace = mwidth - widthPadding;
            int childMW = MeasureSpec.makeMeasureSpec(mchildSpace - lp.leftMargin - lp.rightMargin,
                    MeasureSpec.AT_MOST);
            // Title and buttons get an unbounded height so they take their natural size before the
            // content is sized.
            int childMH = MeasureSpec.makeMeasureSpec(mheight,MeasureSpec.UNSPECIFIED);

            title.measure(childMW,childMH);
            int temp = lp.leftMargin + lp.rightMargin+title.getMeasuredWidth();
            titleW = titleW >= temp? titleW: temp;

            temp = lp.topMargin + lp.bottomMargin + title.getMeasuredHeight();
            titleH = titleH + temp;

            dialogW = titleW;
            dialogH = titleH;


            View contentC = findViewById(R.id.dia_bts);
            lp = (LayoutParams)contentC.getLayoutParams();

            int contentW = 0, contentH = 0;

            int cWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mchildSpace - lp.leftMargin - lp.rightMargin,
                    MeasureSpec.AT_MOST);
            contentC.measure(cWidthMeasureSpec,childMH);
            temp = lp.leftMargin + lp.rightMargin + contentC.getMeasuredWidth();
            contentW = contentW >= temp? contentW: temp;

            temp = lp.topMargin + lp.bottomMargin + contentC.getMeasuredHeight();
            contentH = contentH + temp;

            // The dialog width so far is the wider of title and buttons, margins included.
            dialogW = titleW >= contentW? titleW:contentW;
            dialogH = titleH + contentH;



            View content  = findViewById(R.id.dia_content);
            lp = (LayoutParams)content.getLayoutParams();
            int contentDialogW = 0, contentDialogH = 0;



            // Content height is capped at what is left over. With a working height of 1860, 40 px
            // of vertical padding, an 80 px title and 120 px of buttons, the cap is 1860 - 40 -
            // 200 = 1620 minus the content margins. It is clamped at 0 so the spec never goes
            // negative.
            contentDialogH = workingHeight - heightPadding - dialogH - lp.topMargin - lp.bottomMargin;
            contentDialogH = contentDialogH >= 0? contentDialogH:0;


            int contentDMW = MeasureSpec.makeMeasureSpec(mchildSpace - lp.leftMargin - lp.rightMargin,
                    MeasureSpec.AT_MOST);
            int contextDMH = MeasureSpec.makeMeasureSpec(contentDialogH,
                    MeasureSpec.AT_MOST);

            content.measure(contentDMW,contextDMH);
            // The content's measured height, which can be below its cap, is what gets added, so
            // short content yields a short dialog.
            dialogH = dialogH + lp.topMargin + lp.bottomMargin + content.getMeasuredHeight();
            temp = lp.leftMargin + lp.rightMargin + content.getMeasuredWidth();
            contentDialogW = contentDialogW >= temp?contentDialogW:temp;


            dialogW = dialogW >= contentDialogW ? dialogW:contentDialogW;
            // Padding is added once at the end; the incoming measure specs are not consulted in
            // this branch.
            dialogW = dialogW + widthPadding;
            dialogH = dialogH + heightPadding;

            setMeasuredDimension(dialogW,dialogH);

        }else{
            // A zero display dimension gets an unbounded spec; a nonzero one gets an AT_MOST cap.
            int childWidthMeasureSpec = width == 0 ? MeasureSpec.makeMeasureSpec(workingWidth, MeasureSpec.UNSPECIFIED):
                    MeasureSpec.makeMeasureSpec(workingWidth, MeasureSpec.AT_MOST);
            int childHeightMeasureSpec = height == 0 ? MeasureSpec.makeMeasureSpec(workingWidth, MeasureSpec.UNSPECIFIED):
                    MeasureSpec.makeMeasureSpec(workingWidth, MeasureSpec.AT_MOST);
            super.onMeasure(childWidthMeasureSpec,childHeightMeasureSpec);
        }
    }

}
