package com.android.carl.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.KeyboardView;
import com.android.carl.coins.CoinsAC;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingACTest {

    public static LoadingAC launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.android.carl.Media");
        LoadingAC activity = Robolectric.buildActivity(LoadingAC.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void type(LoadingAC activity, String keys) {
        View keyboard = activity.findViewById(R.id.keyboard_keboard);
        for (char key : keys.toCharArray()) {
            keyboard.findViewById(key - '0').performClick();
        }
    }

    static void enterNew(LoadingAC activity, String keys) {
        type(activity, keys);
        activity.findViewById(R.id.keyboard_btm).performClick();
    }

    public static Intent nextScreen(LoadingAC activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return shadowOf(activity).getNextStartedActivity();
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theLauncherIntentOpensTheLockScreenInEitherOrientation() throws Exception {
        LoadingAC activity = launch();
        assertNotNull(activity.findViewById(R.id.keyboard_keboard));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_btm).getVisibility());
        AppStart.capture(activity.getWindow().getDecorView(), "target/screens/lock.png");
        assertLabelsInTheBand(activity);

        RuntimeEnvironment.setQualifiers("+land");
        LoadingAC landscape = launch();
        LinearLayout root = (LinearLayout) ((ViewGroup) landscape.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        AppStart.capture(landscape.getWindow().getDecorView(), "target/screens/lock-land.png");
        assertLabelsInTheBand(landscape);
    }

    /** The load_switch_cc band's labels fill its height, each in its own page. */
    private static void assertLabelsInTheBand(LoadingAC activity) {
        ViewGroup band = (ViewGroup) activity.findViewById(R.id.load_switch_cc);
        for (int i = 0; i < band.getChildCount(); i++) {
            View label = band.getChildAt(i);
            assertEquals(0, label.getTop());
            assertEquals(band.getHeight(), label.getBottom());
            assertEquals(i * band.getWidth(), label.getLeft());
        }
        assertEquals(activity.getString(R.string.txt_without_private), ((TextView) band.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFirstPasswordIsSavedOnlyWhenEnteredTwiceThenShownBeforeTheMainScreen() throws Exception {
        LoadingAC activity = launch();
        enterNew(activity, "1234");
        assertEquals(activity.getString(R.string.txt_input_pswd_again), ShadowToast.getTextOfLatestToast());
        enterNew(activity, "4321");
        assertEquals(activity.getString(R.string.txt_pswd_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(CarlRecordStore.getStringRes(activity, R.string.key_clpp_pswd));

        enterNew(activity, "1234");
        enterNew(activity, "1234");
        assertEquals("1234", CarlRecordStore.getStringRes(activity, R.string.key_clpp_pswd));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(DiaDD.getInstance().getWindow().getDecorView(), "1234"));
        AppStart.capture(DiaDD.getInstance().getWindow().getDecorView(), "target/screens/lock-new-password.png");
        // the dialog's one button (its second slot) reads OK
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_no).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void theRightPinUnlocksAndAWrongOneStays() {
        CarlRecordStore.putStringRes(RuntimeEnvironment.getApplication(), R.string.key_clpp_pswd, "2580");
        LoadingAC activity = launch();
        type(activity, "2581");
        assertNull(nextScreen(activity));
        assertEquals(activity.getString(R.string.txt_pswd_wrong), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.keyboard_keboard).findViewById(KeyboardView.KEY_CLEAR_ID).performClick();
        type(activity, "2580");
        Intent main = nextScreen(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgettingThePasswordClearsItAndTheRecordsAndAsksForANewOne() {
        CarlRecordStore.putStringRes(RuntimeEnvironment.getApplication(), R.string.key_clpp_pswd, "2580");
        CarlRecordStore.insertCarl(RuntimeEnvironment.getApplication(), "abc.carl", "/sdcard/DCIM/a.jpg");
        LoadingAC activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.keyboard_btm).getVisibility());

        activity.findViewById(R.id.landing_pswd_forget).performClick();
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CarlRecordStore.getStringRes(activity, R.string.key_clpp_pswd));
        assertNull(CarlRecordStore.findOrigName(activity, "abc.carl"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_btm).getVisibility());

        assertEquals(View.VISIBLE, launch().findViewById(R.id.keyboard_btm).getVisibility());
    }

    @Test
    public void theLockScreenShowsTheCoinsAndOpensTheWallet() {
        LoadingAC activity = launch();
        assertEquals("0", ((TextView) activity.findViewById(R.id.my_current_coins)).getText().toString());
        activity.findViewById(R.id.show_coins_detail).performClick();
        assertEquals(CoinsAC.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAboutBadgeWarnsOfANonOfficialVersion() throws Exception {
        LoadingAC activity = launch();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View badge = content.getChildAt(content.getChildCount() - 1);
        assertTrue(badge instanceof ImageView);
        badge.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(DiaDD.getInstance().getWindow().getDecorView(), "none official version"));
        AppStart.capture(DiaDD.getInstance().getWindow().getDecorView(), "target/screens/about-badge.png");
    }
}
