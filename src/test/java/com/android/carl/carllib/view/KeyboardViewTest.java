package com.android.carl.carllib.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {

    @Test
    public void reportsAMatchingAndAWrongPin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardView keyboard = new KeyboardView(activity, null);
        final List<Boolean> checks = new ArrayList<>();
        keyboard.setOnKeyBoardListener(new KeyboardView.KeyboardListener() {
            @Override
            public void onKeyPressed(int key, String inputSoFar) {
            }

            @Override
            public void onPasswordChecked(boolean pass) {
                checks.add(pass);
            }
        });
        keyboard.setPSWDMatch("2580");

        for (int key : new int[] {2, 5, 8, 0, 2, 5, 8, 1}) {
            keyboard.findViewById(key).performClick();
        }

        assertEquals("[true, false]", checks.toString());
    }
}
