package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainBrowseTest {

    private static void pullDown(View drawer) {
        long down = SystemClock.uptimeMillis();
        for (int y = 150; y <= 460; y += 10) {
            int action = y == 150 ? MotionEvent.ACTION_DOWN : y == 460 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 160, y, 0);
            drawer.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void browsesFoldersRefreshesAndReopensTheLastOrAGivenFolder() throws Exception {
        File root = MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        assertTrue(MainScreen.waitForPart(grid, "DCIM(2) Docs(1)").startsWith("- song.mp3 - "));

        MainScreen.row(grid, "DCIM").performClick();
        assertEquals("- alps.jpg beach.jpg", MainScreen.waitFor(grid, "- alps.jpg beach.jpg"));
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-dcim.png");
        shadowOf(main).clickMenuItem(R.id.main_upfolder);
        assertTrue(MainScreen.waitForPart(grid, "DCIM(2) Docs(1)").endsWith("DCIM(2) Docs(1)"));

        MainScreen.row(grid, "DCIM").performClick();
        MainScreen.waitFor(grid, "- alps.jpg beach.jpg");
        new File(root, "DCIM/cliff.jpg").createNewFile();
        pullDown(main.findViewById(R.id.main_content_view));
        assertEquals("- cliff.jpg alps.jpg beach.jpg", MainScreen.waitFor(grid, "- cliff.jpg alps.jpg beach.jpg"));

        // back until the app quits: the folder shown is remembered for the next start
        for (int i = 0; i < 3; i++) {
            MainScreen.back(main);
        }
        MyNewSpace reopened = MainScreen.grid(MainScreen.open(null).get());
        assertEquals("- cliff.jpg alps.jpg beach.jpg", MainScreen.waitFor(reopened, "- cliff.jpg alps.jpg beach.jpg"));

        Intent docs = new Intent().putExtra("CL_GOTO_DIR", new File(root, "Docs").getPath());
        assertEquals("- notes.txt", MainScreen.waitFor(MainScreen.grid(MainScreen.open(docs).get()), "- notes.txt"));
    }
}
