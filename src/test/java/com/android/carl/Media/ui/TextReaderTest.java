package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.MainActivity;
import com.android.carl.carllib.util.TextReader.TextReaderAC;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextReaderTest {

    @Test
    public void aTextFileFromTheGridOpensInTheReaderAndScrolls() throws Exception {
        File root = MainScreen.tree();
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 200; i++) {
            text.append("line ").append(i).append('\n');
        }
        Files.write(new File(root, "Docs/notes.txt").toPath(), text.toString().getBytes("UTF-8"));
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.waitForPart(grid, "Docs(1)");
        MainScreen.row(grid, "Docs").performClick();
        MainScreen.waitForPart(grid, "notes.txt");
        MainScreen.row(grid, "notes.txt").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        TextReaderAC reader = Robolectric.buildActivity(TextReaderAC.class, open).setup().get();
        ScrollView scroll = (ScrollView) ((android.view.ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        TextView shown = (TextView) scroll.getChildAt(0);
        assertTrue(MainScreen.waitUntil(() -> shown.getText().length() > 0));
        assertEquals(text.toString(), shown.getText().toString());
        scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 320, 470);
        scroll.scrollTo(0, 2000);
        assertEquals(2000, scroll.getScrollY());
        AppStart.capture(reader.getWindow().getDecorView(), "target/screens/text-reader.png");
    }
}
