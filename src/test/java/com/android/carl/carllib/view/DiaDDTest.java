package com.android.carl.carllib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.android.carl.carllib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiaDDTest {

    private final List<String> ran = new ArrayList<>();

    private Runnable action(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    private DiaDD showConfirm(Activity activity) {
        DiaDD.showResDialogWithRunnable(activity, null, R.string.txt_alert, R.string.txt_ok,
                action("ok"), R.string.txt_cancel, action("no"), R.string.txt_edit_save_qure);
        return DiaDD.getInstance();
    }

    @Test
    public void okAndNoRunTheirOwnActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DiaDD dialog = showConfirm(activity);
        dialog.findViewById(R.id.dia_bt_ok).performClick();
        assertEquals("[ok]", ran.toString());
        assertFalse(dialog.isShowing());

        dialog = showConfirm(activity);
        dialog.findViewById(R.id.dia_bt_no).performClick();
        assertEquals("[ok, no]", ran.toString());
        assertFalse(dialog.isShowing());
    }
}
