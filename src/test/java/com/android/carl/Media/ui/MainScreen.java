package com.android.carl.Media.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.carl.Media.LoadingACTest;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.Media.thumbnail.MediaItem;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: a made folder tree in external storage, and MainActivity opened as LoadingAC opens it. */
public class MainScreen {

    /** Storage root: DCIM/{alps.jpg, beach.jpg}, Docs/notes.txt, song.mp3. */
    public static File tree() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "DCIM").mkdirs();
        new File(root, "Docs").mkdirs();
        for (String name : new String[] {"DCIM/alps.jpg", "DCIM/beach.jpg", "Docs/notes.txt", "song.mp3"}) {
            new File(root, name).createNewFile();
            // one time for all, so pictures, listed newest first, fall back to name order
            new File(root, name).setLastModified(1_700_000_000_000L);
        }
        return root;
    }

    /** Through the lock screen with PIN 2580; extras are added to the intent LoadingAC sends. */
    public static ActivityController<MainActivity> open(Intent extras) {
        com.android.carl.Media.TestMediaStore.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CarlRecordStore.putStringRes(RuntimeEnvironment.getApplication(), R.string.key_clpp_pswd, "2580");
        com.android.carl.Media.LoadingAC lock = LoadingACTest.launch();
        LoadingACTest.type(lock, "2580");
        Intent main = LoadingACTest.nextScreen(lock);
        if (extras != null) {
            main.putExtras(extras);
        }
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    public static MyNewSpace grid(MainActivity activity) {
        return (MyNewSpace) activity.findViewById(R.id.main_ac_myspace);
    }

    /** What the grid lists (files by name, folders as name(count), headers as "-"). */
    public static String listed(MyNewSpace space) {
        StringBuilder names = new StringBuilder();
        synchronized (space.lock) {
            if (space.files == null) {
                return "";
            }
            for (MediaItem item : space.files) {
                String name = new File(item.getPathOrEmpty()).getName();
                names.append(names.length() == 0 ? "" : " ")
                        .append(name.isEmpty() ? "-" : name)
                        .append(item instanceof FolderItem ? "(" + ((FolderItem) item).pageTotal + ")" : "");
            }
        }
        return names.toString();
    }

    /** Waits (up to 10 s) until the grid lists expected; returns what it lists then. */
    public static String waitFor(MyNewSpace space, String expected) throws InterruptedException {
        return waitUntil(space, expected, true);
    }

    /** As waitFor, until the list holds part. */
    public static String waitForPart(MyNewSpace space, String part) throws InterruptedException {
        return waitUntil(space, part, false);
    }

    private static String waitUntil(MyNewSpace space, String expected, boolean whole) throws InterruptedException {
        for (int i = 0; i < 500 && !(whole ? listed(space).equals(expected) : listed(space).contains(expected)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return listed(space);
    }

    /** The row view the grid shows for the item of that name (scrolled into view). */
    public static android.view.View row(MyNewSpace space, String name) {
        int index = -1;
        synchronized (space.lock) {
            for (int i = 0; i < space.files.length; i++) {
                if (new File(space.files[i].getPathOrEmpty()).getName().equals(name)) {
                    index = i;
                }
            }
        }
        space.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        space.measure(android.view.View.MeasureSpec.makeMeasureSpec(space.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(space.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        space.layout(space.getLeft(), space.getTop(), space.getRight(), space.getBottom());
        return space.findViewHolderForAdapterPosition(index).itemView;
    }

    /** A back press, and the second it takes the cards to slide. */
    public static void back(android.app.Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The root views of the windows shown, oldest first. */
    @SuppressWarnings("unchecked")
    public static java.util.List<android.view.View> windows() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        return (java.util.List<android.view.View>) views.get(global);
    }

    /** The view of that id in the newest window holding one (the activity's, a panel's, a dialog's). */
    public static android.view.View inWindows(int id) throws Exception {
        java.util.List<android.view.View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            android.view.View found = roots.get(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list shown in that view's tree. */
    public static android.widget.ListView listIn(android.view.View view) {
        if (view instanceof android.widget.ListView && view.isShown()) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the storage root into DCIM; returns what the grid lists there. */
    public static String openDcim(MyNewSpace grid) throws InterruptedException {
        waitForPart(grid, "DCIM(2)");
        row(grid, "DCIM").performClick();
        return waitFor(grid, "- alps.jpg beach.jpg");
    }

    /** Select mode by its menu item, then a tap on each named row. */
    public static void select(MainActivity main, MyNewSpace grid, String... names) {
        shadowOf(main).clickMenuItem(R.id.select_md);
        if (!grid.isSelectMode()) {
            shadowOf(main).clickMenuItem(R.id.select_md);
        }
        for (String name : names) {
            row(grid, name).performClick();
        }
    }

    /** Waits (up to about 12 s) while background work runs and the main looper turns; returns done. */
    public static boolean waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }
}
