/*
 * Binds a minus button, a plus button and an amount field under root to one integer value kept
 * within minValue and maxValue. The buttons step the value by 1 from the field's current text.
 * Typed text is checked in afterTextChanged, and every accepted value is clamped and written back
 * through setValue.
 */
package com.android.carl.Media.bitmap;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.carl.Media.R;
import com.android.carl.carllib.util.StringHandle;

public class DonateAmountWatcher implements TextWatcher, View.OnClickListener {


    EditText amountField;
    int minValue =0 , maxValue=Integer.MAX_VALUE;
    int value = 0;
    public DonateAmountWatcher(View root) {
        root.findViewById(R.id.donate_minus).setOnClickListener(this);
        root.findViewById(R.id.donate_increase).setOnClickListener(this);
         amountField = (EditText)root .findViewById(R.id.donate_amount);
        amountField.addTextChangedListener(this);
    }

    public int getValue(){
        Editable currentText = amountField.getText();
        if(currentText != null)
            value = Integer.parseInt(currentText.toString());
        return value;
    }

    public void setValue(int value){
        if(value< minValue){
            value =minValue;
        } else if(value > maxValue){
            value = maxValue;
        }
        this.value = value;
        String st = value+"";
        // setText runs afterTextChanged again, and that call returns early because the parsed
        // number now equals value.
        amountField.setText(st);
        amountField.setSelection(st.length());
     }
    public void setRange(int min, int max){
        minValue = min;
        maxValue = max;
    }

    public void setInputEnabled(boolean paramBoolean)
    {
        amountField.setEnabled(paramBoolean);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Empty text is treated as 0, so the field is refilled with the clamped minimum. A
        // trailing non-digit is stripped, which triggers a fresh check of the shorter text. Text
        // that won't parse is replaced by the last value. For example, with a range of 1 to 100,
        // typing 150 stores 150, and setValue then rewrites the field as 100.
        String txt = editable.toString();
        if (StringHandle.isEmpty(txt)) {
            value = 0;
        } else{
            char lastDigit = txt.charAt(txt.length()-1);
            if(lastDigit <'0' || lastDigit>'9'){
                amountField.setText(txt.substring(0, txt.length()-1));
                return;
            }
            int va;
            try {
                va = Integer.parseInt(txt);
            } catch (NumberFormatException e) {
                setValue(value);
                return;
            }
            if(va == value)return;
            value = va;

        }

        setValue(value);
     }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.donate_minus:
                setValue(getValue()-1);
                break;
            case R.id.donate_increase:
                setValue(getValue()+1);
                break;
        }
    }
}
