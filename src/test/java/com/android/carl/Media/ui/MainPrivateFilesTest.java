package com.android.carl.Media.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.LoadingACTest;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.coins.CoinsManager;
import com.android.carl.carllib.view.DiaDD;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPrivateFilesTest {

    /** A balance, as only a test may give the coins stand-in one. */
    static void setCoins(android.content.Context context, int coins) throws Exception {
        java.lang.reflect.Field field = com.coins.sdk.CoinsBase.class.getDeclaredField("coins");
        field.setAccessible(true);
        field.setInt(CoinsManager.getInstance(context), coins);
    }

    /** Keys typed on the password panel's keyboard. */
    private static void typeInPanel(String keys) throws Exception {
        View keyboard = MainScreen.inWindows(R.id.keyboard_keboard);
        for (char key : keys.toCharArray()) {
            keyboard.findViewById(key - '0').performClick();
        }
    }

    @Test
    public void lockingAndUnlockingArePricedAndGiveTheFileBack() throws Exception {
        File root = MainScreen.tree();
        File beach = new File(root, "DCIM/beach.jpg");
        byte[] original = new byte[4096];
        for (int i = 0; i < original.length; i++) {
            original[i] = (byte) (i * 31);
        }
        Files.write(beach.toPath(), original);
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.openDcim(grid);

        // unpaid: refused
        MainScreen.select(main, grid, "beach.jpg");
        shadowOf(main).clickMenuItem(R.id.coding);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoadingACTest.shows(DiaDD.getInstance().getWindow().getDecorView(), main.getString(R.string.warn_spend_coins_fail)));
        assertArrayEquals(original, Files.readAllBytes(beach.toPath()));
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();

        setCoins(main, 20);
        MainScreen.select(main, grid, "beach.jpg");
        shadowOf(main).clickMenuItem(R.id.coding);
        assertEquals("- alps.jpg", MainScreen.waitFor(grid, "- alps.jpg"));
        String[] carl = new File(root, "DCIM").list((d, n) -> n.endsWith(".carl"));
        assertEquals(1, carl.length);
        assertFalse(beach.exists());
        assertEquals(beach.getPath(), CarlRecordStore.findOrigName(main, carl[0]));

        main.findViewById(R.id.main_ac_private_pics).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typeInPanel("2580");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("- " + carl[0], MainScreen.waitFor(grid, "- " + carl[0]));
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-private.png");

        MainScreen.select(main, grid, carl[0]);
        shadowOf(main).clickMenuItem(R.id.uncoding);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("-", MainScreen.waitFor(grid, "-"));
        assertArrayEquals(original, Files.readAllBytes(beach.toPath()));
        assertEquals(20 - 8 - 2, CoinsManager.getInstance(main).getCoins(main, null));
    }

    @Test
    public void afterAForgottenPasswordIsResetInThePanelALockedPictureShowsItsThumbnail() throws Exception {
        MainScreen.tree();
        File beach = new File(ViewerACTest.pictures("beach.jpg"), "beach.jpg");
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        main.findViewById(R.id.main_ac_private_pics).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainScreen.inWindows(R.id.landing_pswd_forget).performClick();
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a picture locked as the grid locks it, then a new PIN, twice
        new com.android.carl.Media.thumbnail.ImageItem(main, beach.getPath()).getIndent(true);
        String carl = beach.getParentFile().list((d, n) -> n.endsWith(".carl"))[0];
        for (int i = 0; i < 2; i++) {
            typeInPanel("1111");
            MainScreen.inWindows(R.id.keyboard_btm).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the new password's dialog: its one button, in the second slot
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_no).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1111", CarlRecordStore.getStringRes(main, R.string.key_clpp_pswd));
        assertEquals("- " + carl, MainScreen.waitFor(grid, "- " + carl));
        android.widget.ImageView thumbnail = (android.widget.ImageView) MainScreen.row(grid, carl).findViewById(R.id.cfile_bg_img);
        assertTrue(MainScreen.waitUntil(() -> {
            android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            return android.graphics.Color.blue(centre) > android.graphics.Color.red(centre) + 60;
        }));
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-private-after-reset.png");
    }
}
