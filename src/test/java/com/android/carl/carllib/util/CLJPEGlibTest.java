package com.android.carl.carllib.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CLJPEGlibTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String picture;

    /** 200 x 100: left half red, right half blue. */
    @Before
    public void makePicture() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        picture = folder.newFile("picture.jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @Test
    public void cropsTheAskedRegion() {
        String out = new File(folder.getRoot(), "crop.jpg").getPath();

        new CLJPEGlib().cropePicture(picture, out, 120, 10, 60, 40);

        Bitmap crop = BitmapFactory.decodeFile(out);
        assertEquals(60, crop.getWidth());
        assertEquals(40, crop.getHeight());
        assertBlue(crop.getPixel(30, 20));
    }

    @Test
    public void scalesIntoTheBoxKeepingItsShape() {
        String out = new File(folder.getRoot(), "scaled.jpg").getPath();

        assertEquals(0, new CLJPEGlib().scaledAround(picture, out, 50, 50));

        Bitmap scaled = BitmapFactory.decodeFile(out);
        assertEquals(50, scaled.getWidth());
        assertEquals(25, scaled.getHeight());
        assertBlue(scaled.getPixel(40, 12));
    }

    private static void assertBlue(int pixel) {
        assertEquals(true, Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }
}
