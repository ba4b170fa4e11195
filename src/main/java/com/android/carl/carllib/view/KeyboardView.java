/*
 * A numeric keypad ViewGroup that builds digit keys plus delete and clear keys, and collects
 * pressed digits in an input buffer. The constructor builds the portrait grid of 4 columns.
 * onMeasure shrinks the text until the rows fit the height, then measures every key to the first
 * key's size. onLayout places keys left to right, starting a new row after each `columns` keys.
 * Keys respond only once setOnKeyBoardListener attaches click handling. Each click edits the
 * input, reports it, and may compare it with a password set through setPSWD or setPSWDMatch.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.carl.carllib.R;

public class KeyboardView extends ViewGroup implements View.OnClickListener {
    /**
     * Ids given to the delete and clear keys, matching the -1 and -2 cases in onClick.
     */
    public static int KEY_DELETE_ID = -1;
    public static int KEY_CLEAR_ID = -2;
    private int columns = 3;
    private StringBuilder input;
    private String password;
    /**
     * -1 checks the password after every key; a positive value checks when input reaches that
     * length and then clears it; 0, the default, checks only when a key leaves input empty.
     */
    private int maxPasswordLength;
    KeyboardListener keyListener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setASPortMode(context);
        input = new StringBuilder();
    }

    private Button addButton(Context context, String text) {
        Button b = new Button(context);
        b.setBackgroundResource(R.drawable.dia_btm);
        b.setLayoutParams(getLP());
        b.setText(text);
        this.addView(b);
        return b;
    }

    /**
     * Steps the text size down by 4 while rows times the first child's height exceeds maxHeight
     * and tSize is above 15. Starting from 30, the lowest result is 14. Only the first child is
     * measured, at tSize. Only Button children receive the size, so the resizing
     * delete and clear keys keep their own.
     */
    private void fitTextSize(int maxHeight, int wap, int hap, int tSize) {
        int n = getChildCount();
        // E.g. 12 keys in 4 columns make 3 rows.
        int rows = (int) (Math.ceil(n * 1.0 / columns));
        View child = getChildAt(0);
        if (child instanceof Button) {
            ((Button) child).setTextSize(tSize);
        }
        child.measure(wap, hap);
        int h = child.getMeasuredHeight();
        if (rows * h > maxHeight && tSize > 15) {
            fitTextSize(maxHeight, wap, hap, tSize - 4);
        } else {
            for (int i = 0; i < n; i++) {
                if (getChildAt(i) instanceof Button) {
                    ((Button) getChildAt(i)).setTextSize(tSize);
                }
            }
        }
    }

    /**
     * Six columns give two rows: 0 to 4 with delete, and 5 to 9 with clear.
     */
    private void buildLandscapeKeys(Context context) {

        addButton(context, "0").setId(0);
        addButton(context, "1").setId(1);
        addButton(context, "2").setId(2);
        addButton(context, "3").setId(3);
        addButton(context, "4").setId(4);
        // -1: delete key
        addAutoResizeButton(context, getResources().getString(R.string.txt_keyboard_dele)).setId(-1);
        addButton(context, "5").setId(5);
        addButton(context, "6").setId(6);
        addButton(context, "7").setId(7);
        addButton(context, "8").setId(8);
        addButton(context, "9").setId(9);
        // -2: clear key
        addAutoResizeButton(context, getResources().getString(R.string.txt_keyboard_clean)).setId(-2);
    }

    /**
     * The delete and clear labels use this view instead of a Button, so fitTextSize leaves their
     * text size alone.
     */
    private View addAutoResizeButton(Context context, String text) {
        SelfAdjustMentTextView b = new SelfAdjustMentTextView(context);
        b.setBackgroundResource(R.drawable.dia_btm);
        b.setLayoutParams(getLP());
        b.setGravity(Gravity.CENTER);
        b.setText(text);
        addView(b);
        return b;
    }

    /**
     * Every key gets this view as its listener, so onClick tells keys apart only by id.
     */
    private void attachClickListeners() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    /**
     * Four columns give rows 1 2 3 delete, 4 5 6 0, and 7 8 9 clear.
     */
    private void buildPortraitKeys(Context context) {
        addButton(context, "1").setId(1);
        addButton(context, "2").setId(2);
        addButton(context, "3").setId(3);
        // -1: delete key
        addAutoResizeButton(context, getResources().getString(R.string.txt_keyboard_dele)).setId(-1);
        addButton(context, "4").setId(4);
        addButton(context, "5").setId(5);
        addButton(context, "6").setId(6);
        addButton(context, "0").setId(0);
        addButton(context, "7").setId(7);
        addButton(context, "8").setId(8);
        addButton(context, "9").setId(9);
        // -2: clear key
        addAutoResizeButton(context, getResources().getString(R.string.txt_keyboard_clean)).setId(-2);
    }

    private ViewGroup.LayoutParams getLP() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setASLandMode(Context context) {
        columns = 6;
        buildLandscapeKeys(context);
    }

    private void setASPortMode(Context context) {
        columns = 4;
        buildPortraitKeys(context);
    }

    public void clearInput() {
        input.setLength(0);
    }

    public String getPSWD() {
        return password;
    }

    @Override
    public void onClick(View v) {
        if (keyListener != null) {
            int key = v.getId();
            if(key == -1){
                // Removes the last digit; on empty input the length stays 0.
                int len = input.length() -1 <0? 0:input.length() -1;
                input.setLength(len);
            } else if(key == -2){
                input.setLength(0);
            } else if(key <= 9 && key >=0) {
                // Digit keys use their value as id, so the id itself is appended.
                input.append(key);
            }

            if(keyListener != null){
                keyListener.onKeyPressed(key, input.toString());
            }

            // Checking needs a non-null password as well as the length condition.
            if(maxPasswordLength == -1 || input.length() == maxPasswordLength) {
                if (keyListener != null && password != null) {
                    keyListener.onPasswordChecked(password.equals(input.toString()));
                }
                // Only the fixed-length mode clears after a check; with -1, input keeps growing.
                if (maxPasswordLength > 0) {
                    input.setLength(0);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lay the children out in rows of "columns" keys
        int c = getChildCount();
        int x = 0;
        int y = 0;
        int h = 0;
        int nol = columns;
        int endCol = columns - 1;
        for (int i = 0; i < c; i++) {
            View child = getChildAt(i);
            int prefWidth = child.getMeasuredWidth();
            int prefHeight = child.getMeasuredHeight();
            child.layout(x, y, x + prefWidth, y + prefHeight);
            if (h < y + prefHeight) h = y + prefHeight;
            // A row ends when i % columns equals columns - 1, or at the last key; y then moves
            // down by the tallest key in that row.
            if ((i % nol == endCol) || (i == c - 1)) {
                x = 0;
                y = h;
                h = 0;
            } else {
                x += prefWidth;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Starts at size 30 with UNSPECIFIED specs, so keys report their natural size for that
        // text.
        fitTextSize(maxHeight, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED), 30);
        View child = getChildAt(0);
        int cw = child.getMeasuredWidth();
        int ch = child.getMeasuredHeight();
        int wap = MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY);
        int hap = MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY);
        int c = getChildCount();
        int nol = columns;
        int endCol = columns - 1;
        int w = 0, h = 0;
        int ltw = 0, hld = 0;
        for (int i = 0; i < c; i++) {
            child = getChildAt(i);
            child.measure(wap, hap);
            int cwr = child.getMeasuredWidth();
            int chr = child.getMeasuredHeight();
            w += cwr;
            if (hld < chr) hld = chr;
            // With 12 keys and 4 columns, rows end at i 3, 7 and 11; the width is that of the
            // widest row.
            if ((i % nol == endCol) || (i == c - 1)) {
                if (ltw < w) ltw = w;
                w = 0;
                h += hld;
                hld = 0;
            }
        }
        setMeasuredDimension(ltw + getPaddingLeft() + getPaddingRight(),
                h + getPaddingTop() + getPaddingBottom());
    }
    /**
     * onKeyPressed gets the key id and the input after each click; onPasswordChecked gets whether
     * the input equals the password.
     */
    public interface KeyboardListener{
        public void onKeyPressed(int key, String inputSoFar);
        public void onPasswordChecked(boolean pass);

    }
    public void setMaxPasswordLength(int len){
        maxPasswordLength = len;
    }

    /**
     * Also attaches click handling to every existing key, so keys do nothing before this is
     * called.
     */
    public void setOnKeyBoardListener(KeyboardListener k){
        keyListener = k;
        attachClickListeners();
    }

    /**
     * Compares the input with pass after every key press, without clearing it.
     */
    public void setPSWD(String pass) {
        password = pass;
        maxPasswordLength =-1;
    }

    /**
     * Compares once the input reaches the password's length, then clears it; with null no
     * comparison fires, since password stays null.
     */
    public void setPSWDMatch(String pass) {
        password = pass;
        if(password != null) {
            maxPasswordLength = password.length();
        } else {
            maxPasswordLength =-1;
        }
    }
}
