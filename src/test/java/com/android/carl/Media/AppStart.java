package com.android.carl.Media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test, so `mvn test` leaves it out): Android starts the launcher activity
 * under the real MediaApplication; this prints the first screen's visible texts, or the exception
 * the start stops at, and saves the screen as target/start.png. Run with
 * `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen;
        try {
            Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            screen = Robolectric.buildActivity(first, launch).setup().get();
        } catch (Throwable stop) {
            Throwable cause = stop;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("The start stops at: " + cause);
            for (int i = 0; i < Math.min(4, cause.getStackTrace().length); i++) {
                System.out.println("    at " + cause.getStackTrace()[i]);
            }
            return;
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("First screen: " + screen.getClass().getName());
        printTexts(root);
        capture(root, "target/start.png");
    }

    /** The start's capture: draws the view (a window's decor view) into a PNG at path. */
    public static void capture(View root, String path) throws Exception {
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new java.io.File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  (hint) " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
