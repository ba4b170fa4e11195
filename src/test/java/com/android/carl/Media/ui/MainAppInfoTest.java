package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.DonateAC;
import com.android.carl.Media.FeedBackAC;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.carllib.offerbar.WebAC;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainAppInfoTest {

    /** The settings page's item of that id, clicked; returns the screen it starts. */
    private static Intent fromSettings(MainActivity main, int item) {
        main.findViewById(R.id.mbt_3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedbackWithNoServerSaysSoAndKeepsTheText() {
        MainActivity main = MainScreen.open(null).get();
        FeedBackAC feedback = Robolectric.buildActivity(FeedBackAC.class,
                fromSettings(main, R.id.main_setting_responce_info)).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("the grid is great");
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(feedback.getString(R.string.warn_fail_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals("the grid is great", ((EditText) feedback.findViewById(R.id.feedback_content)).getText().toString());
    }

    @Test
    public void theDonationStepperStaysWithinItsBoundsAndTakesDigitsOnly() throws Exception {
        MainActivity main = MainScreen.open(null).get();
        DonateAC donate = Robolectric.buildActivity(DonateAC.class,
                fromSettings(main, R.id.main_setting_award_info)).setup().get();
        EditText amount = donate.findViewById(R.id.donate_amount);
        donate.findViewById(R.id.donate_minus).performClick();
        assertEquals("1", amount.getText().toString());
        donate.findViewById(R.id.donate_increase).performClick();
        donate.findViewById(R.id.donate_increase).performClick();
        assertEquals("3", amount.getText().toString());
        amount.append("x");
        assertEquals("3", amount.getText().toString());
        amount.setText("");
        assertEquals("1", amount.getText().toString());
        AppStart.capture(donate.getWindow().getDecorView(), "target/screens/donate.png");
    }

    @Test
    public void aboutShowsTheVersionAndPictureSearchOpensTheSearchSite() throws Exception {
        MainActivity main = MainScreen.open(null).get();
        main.findViewById(R.id.main_left_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5.3.1", ((TextView) MainScreen.inWindows(R.id.main_about_app_version)).getText().toString());

        main.findViewById(R.id.main_left_pic_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(WebAC.class.getName(), search.getComponent().getClassName());
        assertEquals("http://image.baidu.com", search.getStringExtra("URL"));
    }
}
