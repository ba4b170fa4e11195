/*
 * A two-label on/off switch: the constructor reads the label texts and text size from XML
 * attributes and builds two TextView children, with the off label at child 0 and the on label at
 * child 1. A click on a label becomes setSelected with that label's id. setSelected records the
 * state, notifies the listener, and swaps the background drawables and text colors of the two
 * labels. onMeasure re-applies the stored textSizes and offers each label half the width. It then
 * shrinks both texts with fitTextSize to fit the smaller natural height, and finally forces both
 * labels to one shared width and height.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TagLogger;

/**
 * On/off switch made of two text labels: the first one selects "off", the second one "on".
 */
public class SwitchButton extends LinearLayout implements View.OnClickListener {
    /**
     * Receives true when the on label becomes selected; it fires only when the selection actually
     * changes, and before the labels are restyled.
     */
    public interface SelectListener {
        public void onSelectChanged(boolean isSelected);
    }

    TagLogger log = new TagLogger("SwitchButton:");

    // the default text sizes
    int[] textSizes = new int[] { 30, 30 };
    SelectListener listener;
    /**
     * -1 means nothing is selected yet; setTexts resets to it so the following
     * setSelected(offIndex) always counts as a change, applies the off styling and notifies the
     * listener.
     */
    int selected = -1;
    /**
     * offIndex and onIndex double as child positions and as the view ids given in buildChildren,
     * which is what lets onClick compare a view id with offIndex.
     */
    final int offIndex = 0;
    final int onIndex = 1;

    /**
     * The text_size attribute defaults to 25; labels are built only when both texts are given,
     * otherwise the view stays empty until setTexts is called.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        String tFalse = ar.getString(R.styleable.SwitchButton_text_false);
        String tTrue = ar.getString(R.styleable.SwitchButton_text_true);
        final int textSize = ar.getDimensionPixelSize(R.styleable.SwitchButton_text_size, 25);
        if ((tFalse != null) && (tTrue != null)) {
            setTexts(tFalse, tTrue);
        }
        // Only stores the size in textSizes; the labels pick it up at the next onMeasure, which
        // re-applies textSizes before fitting.
        setTextSize(textSize);
        ar.recycle();
    }

    // shrinks the text in steps of 2 until the label fits into the available height
    private void fitTextSize(TextView tv, int availWd, int availHt) {
        // Heights below 10 leave the current text size untouched.
        if (availHt < 10) { return; }
        // The first size tried is 38, then 36, 34 and so on down to 2; the first one whose
        // measured height is strictly below availHt is kept, and if none fits, size 2 stays
        // applied when the loop ends.
        float textSize = 40;
        // Mode 0 is UNSPECIFIED, so the label reports its natural height for the size being tried.
        int htSpec = MeasureSpec.makeMeasureSpec(availHt, 0);
        while (true) {
            textSize -= 2;
            if (textSize < 2) {
                break;
            }
            tv.setTextSize(textSize);
            tv.measure(availWd, htSpec);
            if (tv.getMeasuredHeight() >= availHt) {
                continue;
            }
            log.error("found text ht" + textSize + "   " + availHt);
            break;
        }
    }

    /**
     * Removes any existing labels, then adds off before on so that child indices match offIndex
     * and onIndex; both labels send their clicks to this view.
     */
    private void buildChildren(String falseTxt, String trueTxt) {

        TextView onItem = new TextView(getContext());
        TextView offItem = new TextView(getContext());
        this.removeAllViews();

        LayoutParams pm1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        pm1.gravity = Gravity.CENTER;
        LayoutParams pm2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        pm2.gravity = Gravity.CENTER;

        offItem.setLayoutParams(pm1);
        onItem.setLayoutParams(pm2);

        offItem.setGravity(Gravity.CENTER);
        onItem.setGravity(Gravity.CENTER);
        offItem.setText(falseTxt);
        onItem.setText(trueTxt);

        offItem.setTextSize(textSizes[offIndex]);
        onItem.setTextSize(textSizes[onIndex]);

        addView(offItem);
        offItem.setOnClickListener(this);
        offItem.setId(0); // 0表示关闭
        addView(onItem);
        onItem.setOnClickListener(this);
        onItem.setId(1);
    }

    // sizes: offSize, onSize
    public void setTextSizes(int sizes1, int size2) {
        // Stores the sizes only; nothing is re-laid out here, so they show up at the next measure
        // pass.
        textSizes[offIndex] = sizes1;
        textSizes[onIndex] = size2;
    }

    /**
     * Rebuilds both labels and forces the off state, so a registered listener receives false.
     */
    public void setTexts(String txtFalse, String txtTrue) {
        buildChildren(txtFalse, txtTrue);
        selected = -1;
        setSelected(offIndex);
    }

    public void setTextsFromResources(int txtFalseResId, int txtTrueResId) {
        Context ctx = getContext();
        setTexts(ctx.getString(txtFalseResId), ctx.getString(txtTrueResId));
    }

    @Override
    public boolean isSelected() {
        // The initial -1 also counts as not selected.
        return selected == 1;
    }

    @Override
    public void onClick(View v) {
        // Id 0 selects off; any other id selects on.
        if (v.getId() == offIndex) {
            setSelected(offIndex);
        }
        else {
            setSelected(onIndex);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int chdCount = getChildCount();
        // With children present, the code assumes exactly two TextViews, the off label first.
        if (chdCount > 0) {
            View chd1 = getChildAt(0);
            View chd2 = getChildAt(1);
            ((TextView) chd1).setTextSize(textSizes[offIndex]);
            ((TextView) chd2).setTextSize(textSizes[onIndex]);
            int mWidth = MeasureSpec.getSize(widthMeasureSpec);
            int mHeight = MeasureSpec.getSize(heightMeasureSpec);
            int mWMode = MeasureSpec.getMode(widthMeasureSpec);
            int mHMode = MeasureSpec.getMode(heightMeasureSpec);

            log.debug("onM  " + mWidth + "  " + mHeight);

            if (mWMode == MeasureSpec.AT_MOST) {
                log.error("wd most");
            }
            else if (mWMode == MeasureSpec.EXACTLY) {
                log.error("wd exzc");
            }
            else { // undefined
                log.error("wd undi");
            }

            if (mHMode == MeasureSpec.AT_MOST) {
                log.error("ht most");
            }
            else if (mHMode == MeasureSpec.EXACTLY) {
                log.error("hd exz");
            }
            else { // undefined
                log.error("ht undi");
            }
            int childWdSpec;
            // A zero width leaves the labels unconstrained; otherwise each label is offered half,
            // keeping the parent's mode, e.g. 300 EXACTLY gives 150 EXACTLY per label.
            if (mWidth == 0) {
                childWdSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            else {
                childWdSpec = MeasureSpec.makeMeasureSpec(mWidth >> 1, mWMode);
            }
            // An UNSPECIFIED height lets each label report its natural height at the current text
            // size.
            measureChildren(childWdSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int pbWd = chd1.getMeasuredWidth();
            int pmWd = chd2.getMeasuredWidth();
            int pbHt = chd1.getMeasuredHeight();
            int pmHt = chd2.getMeasuredHeight();
            log.error(pbWd + " " + pbHt + "  :  " + pmWd + "   " + pmHt);
            // The wider label's width is later imposed on both.
            pbWd = pbWd < pmWd ? pmWd : pbWd;
            // force the two children to have the same width!
            int wdSpec = MeasureSpec.makeMeasureSpec(pbWd, MeasureSpec.EXACTLY);
            // The smaller natural height becomes the target, e.g. 40 and 48 give 40; fitTextSize
            // then overrides both text sizes with the first size below 40.
            final int ht = pbHt < pmHt ? pbHt : pmHt;

            // fit the text of both children into the smaller height
            fitTextSize((TextView) chd1, wdSpec, ht);
            fitTextSize((TextView) chd2, wdSpec, ht);

            // get the final height

            int htBt = chd1.getMeasuredHeight();
            int htMs = chd2.getMeasuredHeight();
            // After fitting, the taller label decides the common height.
            htBt = htBt >= htMs ? htBt : htMs;

            // both children get the same size
            int wdSpec2 = MeasureSpec.makeMeasureSpec(pbWd, MeasureSpec.EXACTLY);
            int htSpec2 = MeasureSpec.makeMeasureSpec(htBt, MeasureSpec.EXACTLY);
            // Measuring both labels with the same exact specs makes the two halves identical in
            // size.
            chd1.measure(wdSpec2, htSpec2);
            chd2.measure(wdSpec2, htSpec2);

            // now, set real measured info
            int wt = chd1.getMeasuredWidth() + chd2.getMeasuredWidth();
            int hr = chd1.getMeasuredHeight();
            log.error("my med wd ht r: " + (getPaddingLeft() + wt + getPaddingRight()) + "   "
                    + (getPaddingTop() + hr + getPaddingBottom()));
            // The result is the children's total plus padding, without clamping to the sizes the
            // parent offered.
            setMeasuredDimension(wt + getPaddingLeft() + getPaddingRight(), hr + getPaddingTop()
                    + getPaddingBottom());
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setSelectChangedListener(SelectListener lis) {
        listener = lis;
    }

    /**
     * Acts only on a change. The listener is called before the labels are checked, so it fires
     * even with no children; any index other than 1 takes the off styling.
     */
    public void setSelected(int index) {
        if (selected != index) {
            selected = index;
            if (listener != null) {
                listener.onSelectChanged(selected == 1);
            }
            TextView chd1 = (TextView) getChildAt(0);
            TextView chd2 = (TextView) getChildAt(1);
            // With fewer than two labels there is nothing to restyle.
            if (chd1 == null || chd2 == null) {
                return;
            }
            if (selected == 1) {
                chd1.setBackgroundResource(R.drawable.switch_on1);
                chd2.setBackgroundResource(R.drawable.switch_on2);
                chd1.setTextColor(0xFF979797);
                chd2.setTextColor(0xFFFFC20E);
            }
            else {
                chd1.setBackgroundResource(R.drawable.switch_off1);
                chd2.setBackgroundResource(R.drawable.switch_off2);
                chd2.setTextColor(0xFF979797);
                chd1.setTextColor(0xFFFFC20E);
            }
        }
    }

    @Override
    public void setSelected(boolean flag) {
        // Maps the boolean onto the index-based overload.
        if (flag) {
            setSelected(onIndex);
        }
        else {
            setSelected(offIndex);
        }
    }

    public void setTextSize(int size) {
        // Applies one size to both labels, effective at the next measure pass.
        setTextSizes(size, size);
    }
}
