package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.PictureViewerAC;
import com.android.carl.Media.R;
import com.android.carl.Media.ViewerAC;
import com.android.carl.Media.thumbnail.Bounds;
import com.android.carl.carllib.cropepics.CropRect;
import com.android.carl.carllib.cropepics.EditActivity;
import com.android.carl.carllib.cropepics.EditPictureView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerACTest {

    /** Solid-colour JPEGs of those names in DCIM. */
    static File pictures(String... names) throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        int colour = 0xff3366cc;
        for (String name : names) {
            Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour += 0x402010);
            try (FileOutputStream out = new FileOutputStream(new File(dcim, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return dcim;
    }

    /** The viewer as MainActivity opens it from a tap on that picture in DCIM. */
    static ViewerAC openFromGrid(String name) throws Exception {
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.waitForPart(grid, "DCIM(");
        MainScreen.row(grid, "DCIM").performClick();
        MainScreen.waitForPart(grid, name);
        MainScreen.row(grid, name).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ViewerAC viewer = Robolectric.buildActivity(ViewerAC.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return viewer;
    }

    static GalleryView panel(ViewerAC viewer) {
        ViewGroup content = viewer.findViewById(android.R.id.content);
        return (GalleryView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Waits until the page of the current picture is loaded. */
    static void pageLoaded(GalleryView panel) throws Exception {
        java.lang.reflect.Field page = panel.renderer.getClass().getDeclaredField("currentPage");
        page.setAccessible(true);
        assertTrue(MainScreen.waitUntil(() -> {
            try {
                return page.get(panel.renderer) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
    }

    static String current(GalleryView panel) {
        return new File(panel.gallery.getCurrent().path).getName();
    }

    /** A press and release (a tap when from equals to), dispatched as the screen would. */
    static void touch(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        if (fromX != toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, toY, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        frames(view);
    }

    /** A second of frames: views that load or slide as they are drawn do so. */
    static void frames(View view) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view.getRootView().draw(canvas);
        }
    }

    @Test
    public void viewerPagesTheFolderShowsItsStripSelectsAndDeletes() throws Exception {
        File dcim = pictures("a.jpg", "b.jpg", "c.jpg");
        ViewerAC viewer = openFromGrid("b.jpg");
        GalleryView panel = panel(viewer);
        int w = panel.getWidth(), h = panel.getHeight();
        assertEquals("b.jpg", current(panel));
        // the viewer pages in the folder's listing order
        String[] order = new String[3];
        for (int i = 0; i < 3; i++) {
            order[i] = new File(panel.gallery.getData()[i].path).getName();
        }
        int at = java.util.Arrays.asList(order).indexOf("b.jpg");
        boolean forward = at < 2;

        pageLoaded(panel);
        touch(panel, forward ? w * 0.9f : w * 0.1f, h / 3f, forward ? w * 0.1f : w * 0.9f, h / 3f);
        assertEquals(order[forward ? at + 1 : at - 1], current(panel));

        touch(panel, w / 2f, h / 3f, w / 2f, h / 3f);
        assertEquals(View.VISIBLE, panel.gallery.getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tool_sele).getVisibility());
        AppStart.capture(viewer.getWindow().getDecorView(), "target/screens/viewer.png");
        Bounds strip = (Bounds) panel.gallery.getTag();
        touch(panel, strip.left + 10, strip.top + 10, strip.left + 10, strip.top + 10);
        assertEquals(order[0], current(panel));

        viewer.findViewById(R.id.tool_dele).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainScreen.inWindows(R.id.dia_bt_ok).performClick();
        MainScreen.waitUntil(() -> !new File(dcim, order[0]).exists() && panel.gallery.count == 2);
        assertEquals(2, panel.gallery.count);

        viewer.findViewById(R.id.tool_sele).performClick();
        View all = MainScreen.inWindows(R.id.tool_select_all);
        all.performClick();
        assertEquals(2, panel.gallery.getSelctedCount());
        MainScreen.inWindows(R.id.tool_dele).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainScreen.inWindows(R.id.dia_bt_ok).performClick();
        MainScreen.waitUntil(viewer::isFinishing);
        assertTrue(viewer.isFinishing());
        assertFalse(new File(dcim, order[1]).exists() || new File(dcim, order[2]).exists());
        Intent result = shadowOf(viewer).getResultIntent();
        assertTrue(result.getBooleanExtra("INTENT_AC_REFRESH_HASDELE", false));
    }

    /** Waits for the dialog to show that message, saves it, then presses its button; false if it never does. */
    static boolean dialogSays(android.content.Context context, int message) throws Exception {
        String text = context.getString(message);
        boolean says = MainScreen.waitUntil(() -> com.android.carl.carllib.view.DiaDD.getInstance() != null
                && com.android.carl.Media.LoadingACTest.shows(
                        com.android.carl.carllib.view.DiaDD.getInstance().getWindow().getDecorView(), text));
        AppStart.capture(com.android.carl.carllib.view.DiaDD.getInstance().getWindow().getDecorView(), "target/screens/viewer-dialog.png");
        com.android.carl.carllib.view.DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        return says;
    }

    @Test
    public void lockingAndUnlockingInTheViewerArePricedAndAStrangeCarlIsRefused() throws Exception {
        File dcim = pictures("a.jpg");
        File a = new File(dcim, "a.jpg");
        byte[] original = java.nio.file.Files.readAllBytes(a.toPath());
        java.nio.file.Files.write(new File(dcim, "stray.carl").toPath(), original);
        ViewerAC viewer = openFromGrid("a.jpg");
        GalleryView panel = panel(viewer);

        viewer.findViewById(R.id.tool_enr).performClick();
        assertTrue(dialogSays(viewer, R.string.txt_show_spendcoins_token));
        assertTrue(a.exists());

        MainPrivateFilesTest.setCoins(viewer, 20);
        viewer.findViewById(R.id.tool_enr).performClick();
        assertTrue(dialogSays(viewer, R.string.txt_encro_succ));
        assertTrue(current(panel).endsWith(".carl"));
        assertEquals(a.getPath(), com.android.carl.Media.provider.CarlRecordStore.findOrigName(viewer, current(panel)));

        viewer.findViewById(R.id.tool_decro).performClick();
        assertTrue(dialogSays(viewer, R.string.txt_decro_succ));
        assertEquals("a.jpg", current(panel));
        org.junit.Assert.assertArrayEquals(original, java.nio.file.Files.readAllBytes(a.toPath()));

        // a .carl that this app did not lock, opened from outside
        File stray = new File(dcim, "stray.carl");
        viewer = Robolectric.buildActivity(ViewerAC.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(stray))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stray.carl", current(panel(viewer)));
        viewer.findViewById(R.id.tool_decro).performClick();
        assertTrue(dialogSays(viewer, R.string.txt_decro_notmine));
        assertTrue(stray.exists());
    }

    @Test
    public void cropIsPricedThenCutsThePictureIntoANewFileThatTheViewerShows() throws Exception {
        File dcim = pictures("a.jpg");
        ViewerAC viewer = openFromGrid("a.jpg");
        viewer.findViewById(R.id.tool_cut).performClick();
        assertTrue(dialogSays(viewer, R.string.warn_spend_coins_fail));

        MainPrivateFilesTest.setCoins(viewer, 20);
        viewer.findViewById(R.id.tool_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());

        // done without a crop keeps the file as it is
        EditActivity untouched = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        EditPictureView picture = untouched.findViewById(com.android.carl.carllib.R.id.edit_panel);
        MainScreen.waitUntil(() -> { frames(picture); return picture.getPictureEditData().cropRect.width() > 0; });
        untouched.findViewById(com.android.carl.carllib.R.id.edit_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.android.carl.carllib.view.DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_no).performClick();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());
        assertEquals(1, dcim.list().length);

        // the frame's left edge dragged in: a smaller new file
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        EditPictureView cropped = editor.findViewById(com.android.carl.carllib.R.id.edit_panel);
        MainScreen.waitUntil(() -> { frames(cropped); return cropped.getPictureEditData().cropRect.width() > 0; });
        CropRect frame = cropped.getPictureEditData().cropRect;
        float middle = (frame.top + frame.bottom) / 2f;
        touch(cropped, frame.left + 2, middle, frame.left + frame.width() / 2f, middle);
        AppStart.capture(editor.getWindow().getDecorView(), "target/screens/viewer-crop.png");
        editor.findViewById(com.android.carl.carllib.R.id.edit_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.android.carl.carllib.view.DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_no).performClick();
        MainScreen.waitUntil(editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        File made = new File(result.getData().getPath());
        assertTrue(new File(dcim, "a.jpg").exists());
        // the view shows the picture turned upright, so the frame's width is along its height
        Bitmap cut = android.graphics.BitmapFactory.decodeFile(made.getPath());
        assertEquals(320, cut.getWidth());
        assertTrue(cut.getHeight() + " high", cut.getHeight() > 100 && cut.getHeight() < 200);

        shadowOf(viewer).receiveResult(edit, android.app.Activity.RESULT_OK, result);
        assertEquals(2, panel(viewer).gallery.count);
    }

    @Test
    public void theEditorsRotateTurnsThePreviewAndACropIsThePartFramedOnIt() throws Exception {
        File dcim = pictures("a.jpg");
        // wider than tall: the left half red, the right half blue
        Bitmap halves = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        halves.eraseColor(0xffdd2222);
        android.graphics.Canvas right = new android.graphics.Canvas(halves);
        right.clipRect(160, 0, 320, 240);
        right.drawColor(0xff2222dd);
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "a.jpg"))) {
            halves.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ViewerAC viewer = openFromGrid("a.jpg");
        MainPrivateFilesTest.setCoins(viewer, 20);
        viewer.findViewById(R.id.tool_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        EditPictureView picture = editor.findViewById(com.android.carl.carllib.R.id.edit_panel);
        MainScreen.waitUntil(() -> { frames(picture); return picture.getPictureEditData().cropRect.width() > 0; });
        // shown upright first (90), then turned to 180: wider than tall, the frame over all of it
        assertEquals(90, picture.getPictureEditData().rotation);
        editor.findViewById(com.android.carl.carllib.R.id.edit_rotate).performClick();
        MainScreen.waitUntil(() -> { frames(picture); return picture.getPictureEditData().imageBounds.width() > picture.getPictureEditData().imageBounds.height(); });
        assertEquals(180, picture.getPictureEditData().rotation);
        CropRect frame = picture.getPictureEditData().cropRect;
        assertEquals(picture.getPictureEditData().imageBounds.width(), frame.width());
        AppStart.capture(editor.getWindow().getDecorView(), "target/screens/edit-rotated.png");

        // the frame's left edge dragged to the middle keeps the preview's right half: the turned
        // picture's right half is the file's left, red half
        float middle = (frame.top + frame.bottom) / 2f;
        touch(picture, frame.left + 2, middle, frame.left + frame.width() / 2f, middle);
        editor.findViewById(com.android.carl.carllib.R.id.edit_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.android.carl.carllib.view.DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_no).performClick();
        MainScreen.waitUntil(editor::isFinishing);
        Bitmap cut = android.graphics.BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        assertEquals(240, cut.getHeight());
        assertTrue(cut.getWidth() + " wide", cut.getWidth() > 120 && cut.getWidth() < 200);
        int centre = cut.getPixel(cut.getWidth() / 2, 120);
        assertTrue(Integer.toHexString(centre), android.graphics.Color.red(centre) > 180 && android.graphics.Color.blue(centre) < 100);
    }

    @Test
    public void drawAndCollageOfferTheDrawingAppUntilItIsThereThenSendThePictures() throws Exception {
        File dcim = pictures("a.jpg", "b.jpg");
        ViewerAC viewer = openFromGrid("a.jpg");
        viewer.findViewById(R.id.tool_draw).performClick();
        // its button shows the drawing app's offered page
        assertTrue(dialogSays(viewer, R.string.txt_warning_draw_not_surported));
        shadowOf(Looper.getMainLooper()).idle();
        Intent offer = shadowOf(viewer).getNextStartedActivity();
        assertEquals(com.android.carl.carllib.offerbar.WebAC.class.getName(), offer.getComponent().getClassName());
        assertEquals(com.android.carl.carllib.offerbar.OfferManager.getInstance(viewer).findOffer(2).webUrl, offer.getStringExtra("URL"));

        android.content.pm.PackageInfo drawing = new android.content.pm.PackageInfo();
        drawing.packageName = "com.android.carl.photoshelter";
        shadowOf(viewer.getPackageManager()).installPackage(drawing);
        viewer.findViewById(R.id.tool_draw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent draw = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.android.carl.photoshelter_draw", draw.getAction());
        assertEquals(new File(dcim, "a.jpg").getPath(), draw.getStringExtra("SRC"));

        viewer.findViewById(R.id.tool_sele).performClick();
        MainScreen.inWindows(R.id.tool_select_all).performClick();
        MainScreen.inWindows(R.id.tool_collage).performClick();
        Intent collage = shadowOf(viewer).getNextStartedActivity();
        assertEquals("android.intent.action.Carl_Collage", collage.getAction());
        assertEquals(2, collage.getStringArrayExtra("COLLAGE_PICTURES").length);
    }

    /** One finger down at the middle, then two spread from one distance to another. */
    static void pinch(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float spread : new float[] {from, to}) {
            MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int i = 0; i < 2; i++) {
                fingers[i].id = i;
                at[i].x = x + (i == 0 ? -spread : spread) / 2;
                at[i].y = y;
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void aPricedTapOpensTheFullPictureTiledForAJpegAndScaledForOthers() throws Exception {
        File dcim = pictures("a.jpg");
        ViewerAC viewer = openFromGrid("a.jpg");
        GalleryView panel = panel(viewer);
        Bounds badge = panel.renderer.bounds;
        touch(panel, badge.left + 5, badge.top + 5, badge.left + 5, badge.top + 5);
        assertTrue(dialogSays(viewer, R.string.txt_show_spendcoins_token));
        MainPrivateFilesTest.setCoins(viewer, 5);
        touch(panel, badge.left + 5, badge.top + 5, badge.left + 5, badge.top + 5);
        Intent full = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PictureViewerAC.class.getName(), full.getComponent().getClassName());

        PictureViewerAC jpeg = Robolectric.buildActivity(PictureViewerAC.class, full).setup().get();
        PictureViewer tiled = jpeg.findViewById(R.id.picture_viewer);
        // the GL surface that a device gives it, here one that draws nothing
        javax.microedition.khronos.opengles.GL10 gl = (javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {javax.microedition.khronos.opengles.GL10.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        tiled.onSurfaceCreated(gl, null);
        tiled.onSurfaceChanged(gl, 320, 470);
        assertTrue(MainScreen.waitUntil(() -> tiled.pictureWidth == 320 && tiled.viewport != null));
        pinch(tiled, 80, 160);
        assertEquals(1.5f, tiled.pinchScale, 0.01f);

        File png = new File(dcim, "b.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureViewerAC other = Robolectric.buildActivity(PictureViewerAC.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(png))).setup().get();
        CLImageView scaled = (CLImageView) ((ViewGroup) other.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(MainScreen.waitUntil(() -> scaled.picture != null && scaled.picture.image != null));
        int before = scaled.picture.width();
        // a touch on a picture view before anything has loaded
        long up = SystemClock.uptimeMillis();
        CLImageView unloaded = new CLImageView(other);
        assertTrue(unloaded.onTouchEvent(MotionEvent.obtain(up, up, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        unloaded.onTouchEvent(MotionEvent.obtain(up, up + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        pinch(scaled, 80, 160);
        assertTrue(scaled.picture.width() > before);
        AppStart.capture(other.getWindow().getDecorView(), "target/screens/picture-full.png");
    }
}
