package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.LoadingACTest;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.ViewerAC;
import com.android.carl.carllib.util.TextReader.TextReaderAC;
import com.android.carl.carllib.view.DiaDD;
import com.belronix.apps.player.MusicPlayer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainFileOpsTest {

    private static void ok() {
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A finger held on the row for a second, then lifted. */
    private static void longPress(MyNewSpace grid, android.view.View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the options menu, as the current page builds it, holds that item. */
    private static boolean menuHolds(MainActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu.findItem(id) != null;
    }

    /** The centre pixel of a drawable resource. */
    private static int centre(MainActivity main, int drawable) {
        android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeResource(main.getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The centre pixel of a row's select mark as it draws. */
    private static int markShown(android.view.View row) {
        android.view.View mark = row.findViewById(R.id.cfile_select);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(mark.getWidth(), mark.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        mark.draw(new android.graphics.Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void selectedFilesAreCopiedOrMovedWherePasteIsPressed() throws Exception {
        File root = MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.openDcim(grid);

        MainScreen.select(main, grid, "alps.jpg", "beach.jpg");
        assertEquals(2, grid.getSelectedCount());
        assertTrue(menuHolds(main, R.id.copy_files));
        shadowOf(main).clickMenuItem(R.id.copy_files);
        assertTrue(menuHolds(main, R.id.main_past_files));
        shadowOf(main).clickMenuItem(R.id.main_upfolder);
        MainScreen.waitForPart(grid, "Docs(1)");
        MainScreen.row(grid, "Docs").performClick();
        MainScreen.waitFor(grid, "- notes.txt");
        shadowOf(main).clickMenuItem(R.id.main_past_files);
        assertEquals("- alps.jpg beach.jpg - notes.txt", MainScreen.waitFor(grid, "- alps.jpg beach.jpg - notes.txt"));
        assertTrue(LoadingACTest.shows(DiaDD.getInstance().getWindow().getDecorView(), main.getString(R.string.txt_copy_done)));
        assertTrue(new File(root, "DCIM/alps.jpg").exists());
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-pasted.png");
        ok();

        // the same again into the same folder: new names beside the old
        shadowOf(main).clickMenuItem(R.id.main_upfolder);
        MainScreen.waitForPart(grid, "DCIM(2) Docs(3)");
        MainScreen.row(grid, "DCIM").performClick();
        MainScreen.waitFor(grid, "- alps.jpg beach.jpg");
        MainScreen.select(main, grid, "alps.jpg");
        shadowOf(main).clickMenuItem(R.id.move_files);
        shadowOf(main).clickMenuItem(R.id.main_upfolder);
        MainScreen.waitForPart(grid, "Docs(3)");
        MainScreen.row(grid, "Docs").performClick();
        MainScreen.waitFor(grid, "- alps.jpg beach.jpg - notes.txt");
        shadowOf(main).clickMenuItem(R.id.main_past_files);
        assertEquals("- 1alps.jpg alps.jpg beach.jpg - notes.txt", MainScreen.waitForPart(grid, "1alps.jpg"));
        assertFalse(new File(root, "DCIM/alps.jpg").exists());
        assertTrue(LoadingACTest.shows(DiaDD.getInstance().getWindow().getDecorView(), main.getString(R.string.txt_cut_done)));
    }

    @Test
    public void selectModeTogglesSelectsAllOrNoneAndDeletesAfterConfirming() throws Exception {
        File root = MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.openDcim(grid);

        longPress(grid, MainScreen.row(grid, "alps.jpg"));
        assertTrue(grid.isSelectMode());
        assertEquals(1, grid.getSelectedCount());
        // the selected file's mark is the "on" one, the other's the "off" one
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-selected.png");
        assertEquals(centre(main, R.drawable.choose_on), markShown(MainScreen.row(grid, "alps.jpg")));
        assertEquals(centre(main, R.drawable.choose_off), markShown(MainScreen.row(grid, "beach.jpg")));
        MainScreen.row(grid, "beach.jpg").performClick();
        MainScreen.row(grid, "beach.jpg").performClick();
        assertEquals(1, grid.getSelectedCount());
        shadowOf(main).clickMenuItem(R.id.select_all);
        assertEquals(2, grid.getSelectedCount());
        shadowOf(main).clickMenuItem(R.id.select_all_un);
        assertEquals(0, grid.getSelectedCount());
        // cancel leaves select mode and its menu
        shadowOf(main).clickMenuItem(R.id.select_md_un);
        assertFalse(grid.isSelectMode());
        assertTrue(menuHolds(main, R.id.main_new_folder));
        shadowOf(main).clickMenuItem(R.id.select_md);

        shadowOf(main).clickMenuItem(R.id.select_all);
        shadowOf(main).clickMenuItem(R.id.dele);
        assertTrue(LoadingACTest.shows(DiaDD.getInstance().getWindow().getDecorView(),
                main.getString(R.string.txt_dele_token).replace("%s", "2")));
        ok();
        assertTrue(LoadingACTest.shows(DiaDD.getInstance().getWindow().getDecorView(), main.getString(R.string.txt_dele_finished)));
        // its one button, in the second slot
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_no).performClick();
        assertEquals("-", MainScreen.waitFor(grid, "-"));
        assertEquals(0, new File(root, "DCIM").list().length);
    }

    @Test
    public void renamesFilesRefusesFoldersAndMakesANewFolder() throws Exception {
        File root = MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.waitForPart(grid, "DCIM(2) Docs(1)");

        MainScreen.select(main, grid, "Docs");
        shadowOf(main).clickMenuItem(R.id.rename_files);
        ok();
        assertEquals("Folders are not renamed", ShadowToast.getTextOfLatestToast());

        MainScreen.select(main, grid, "song.mp3");
        shadowOf(main).clickMenuItem(R.id.rename_files);
        ((android.view.ViewGroup) DiaDD.getInstance().findViewById(R.id.folder_rename_switchButton)).getChildAt(1).performClick();
        ((android.widget.EditText) DiaDD.getInstance().findViewById(R.id.folder_rename_prename)).setText("tune");
        ok();
        assertTrue(MainScreen.waitForPart(grid, "tune.mp3").startsWith("- tune.mp3 -"));
        assertTrue(new File(root, "tune.mp3").exists());

        MainScreen.select(main, grid, "tune.mp3");
        shadowOf(main).clickMenuItem(R.id.detail_files);
        assertTrue(LoadingACTest.shows(DiaDD.getInstance().getWindow().getDecorView(), "tune.mp3"));
        ok();

        shadowOf(main).clickMenuItem(R.id.main_new_folder);
        ok();
        assertTrue(MainScreen.waitForPart(grid, "New folder(0)").endsWith("Docs(1) New folder(0)"));
        assertTrue(new File(root, "New folder").isDirectory());
        shadowOf(main).clickMenuItem(R.id.main_new_folder);
        ((android.widget.EditText) DiaDD.getInstance().findViewById(R.id.main_new_folder_name)).setText("Docs");
        ok();
        assertEquals(main.getString(R.string.txt_create_folder_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensEachKindOfFileAndSharesOne() throws Exception {
        File root = MainScreen.tree();
        new File(root, "Docs/map.pdf").createNewFile();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.waitForPart(grid, "DCIM(2) Docs(2)");

        String song = new File(root, "song.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainScreen.row(grid, "song.mp3").performClick();
        assertTrue(MusicPlayer.getInstance().isCurrentPath(song));

        MainScreen.row(grid, "Docs").performClick();
        MainScreen.waitFor(grid, "- map.pdf - notes.txt");
        MainScreen.row(grid, "notes.txt").performClick();
        assertEquals(TextReaderAC.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MainScreen.row(grid, "map.pdf").performClick();
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("application/pdf", other.getType());

        shadowOf(main).clickMenuItem(R.id.main_upfolder);
        MainScreen.waitForPart(grid, "DCIM(2)");
        MainScreen.row(grid, "DCIM").performClick();
        MainScreen.waitFor(grid, "- alps.jpg beach.jpg");
        MainScreen.row(grid, "beach.jpg").performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerAC.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(root, "DCIM/beach.jpg").getPath(), viewer.getStringExtra("EXT_STRING_PAPA_SHOW"));

        MainScreen.select(main, grid, "beach.jpg");
        shadowOf(main).clickMenuItem(R.id.main_share);
        shadowOf(Looper.getMainLooper()).idle();
        MainScreen.inWindows(R.id.main_panel_share_by_others).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", share.getData().getScheme());
        assertEquals("image/jpeg", share.getType());
    }
}
