package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.LoadingACTest;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.TestMediaStore;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.view.CLRadioGroup;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.server.ShareServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    static void media(android.net.Uri table, File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put("width", 800);
        row.put("height", 600);
        row.put("datetaken", file.lastModified());
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    @Test
    public void theLatestTabsListTheRecentMediaTheMediaStoreHolds() throws Exception {
        File root = MainScreen.tree();
        File clip = new File(root, "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        TestMediaStore.register();
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(root, "DCIM/beach.jpg"));
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(root, "song.mp3"));
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.waitForPart(grid, "DCIM(2) Docs(1)");

        main.findViewById(R.id.main_ac_latest_pictures).performClick();
        assertEquals("beach.jpg", MainScreen.waitFor(grid, "beach.jpg"));
        main.findViewById(R.id.main_ac_latest_music).performClick();
        assertEquals("song.mp3", MainScreen.waitFor(grid, "song.mp3"));
        main.findViewById(R.id.main_ac_latest_videos).performClick();
        assertEquals("clip.mp4", MainScreen.waitFor(grid, "clip.mp4"));
    }

    @Test
    public void theTypeFilterAndTheSearchShowOnlyMatchingFiles() throws Exception {
        MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.waitForPart(grid, "DCIM(2) Docs(1)");

        CLRadioGroup filters = (CLRadioGroup) main.findViewById(R.id.main_filter_group);
        String pictures = FileTypeClassifier.getTypeName(main, 1);
        for (int i = 0; i < filters.getChildCount(); i++) {
            if (pictures.equals(((TextView) filters.getChildAt(i)).getText().toString())) {
                filters.getChildAt(i).performClick();
            }
        }
        assertEquals("DCIM(2)", MainScreen.waitFor(grid, "DCIM(2)"));

        MainScreen.row(grid, "DCIM").performClick();
        assertEquals("- alps.jpg beach.jpg", MainScreen.waitFor(grid, "- alps.jpg beach.jpg"));

        EditText key = (EditText) main.findViewById(R.id.main_search_key);
        key.setText("BEA");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("beach.jpg", MainScreen.waitFor(grid, "beach.jpg"));
        main.findViewById(R.id.main_search_clear).performClick();
        assertEquals("", key.getText().toString());
        assertEquals("- alps.jpg beach.jpg", MainScreen.waitFor(grid, "- alps.jpg beach.jpg"));
    }

    @Test
    public void theSwitchAndTheColumnSettingSetTheGridsLayout() throws Exception {
        CarlRecordStore.putInt2(RuntimeEnvironment.getApplication(),
                com.android.carl.Media.bitmap.ColumnSettingKeys.columnsKey, 5);
        MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        shadowOf(main).clickMenuItem(R.id.main_switch);
        assertTrue(grid.isDetailMode());
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // the detail rows lay out with their names
        MainScreen.waitForPart(grid, "song.mp3");
        assertEquals("song.mp3", ((TextView) MainScreen.row(grid, "song.mp3").findViewById(R.id.cfile_name)).getText().toString());
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-detail.png");
        shadowOf(main).clickMenuItem(R.id.main_switch);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void theFirstRunShowsTheHelpAndLaterRunsATipUntilItIsTickedOff() throws Exception {
        MainScreen.tree();
        MainActivity first = MainScreen.open(null).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(CarlRecordStore.getBooleanRes(first, R.string.sps_help_dias_main));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        int[] tips = {R.string.sps_douno_main_1, R.string.sps_douno_main_2};
        for (int shown = 0; shown < tips.length; shown++) {
            MainActivity next = MainScreen.open(null).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            DiaDD tip = DiaDD.getInstance();
            assertTrue(tip.isShowing());
            AppStart.capture(tip.getWindow().getDecorView(), "target/screens/main-tip.png");
            ((CheckBox) tip.findViewById(com.android.carl.carllib.R.id.warning_dia_check)).setChecked(true);
            tip.findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
            next.finish();
        }
        assertTrue(PrefsHelper.getBooleanRes(first, tips[0]) && PrefsHelper.getBooleanRes(first, tips[1]));
        DiaDD.instance = null;
        MainScreen.open(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(DiaDD.getInstance());
    }

    @Test
    public void aSecondBackQuitsAskingFirstWhileSharingAndCleansUpWhenSet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CarlRecordStore.putBooleanRes(app, R.string.sps_clean_mm_when_quit, true);
        MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (int i = 0; i < 3 && !main.getString(R.string.txt_more_press_quit).equals(ShadowToast.getTextOfLatestToast()); i++) {
            MainScreen.back(main);
        }
        assertNotNull(BitmapRecycler.getInstance());
        MainScreen.back(main);
        assertNull(BitmapRecycler.getInstance());

        MainActivity sharing = MainScreen.open(null).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ShareServer.getInstance().start(app));
        for (int i = 0; i < 3 && (DiaDD.getInstance() == null || !DiaDD.getInstance().isShowing()
                || !LoadingACTest.shows(DiaDD.getInstance().getWindow().getDecorView(),
                        main.getString(R.string.txt_quit_when_ftp_open))); i++) {
            MainScreen.back(sharing);
        }
        assertFalse(sharing.isFinishing());
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        assertTrue(sharing.isFinishing());
        assertFalse(ShareServer.getInstance().isRunning());
    }
}
