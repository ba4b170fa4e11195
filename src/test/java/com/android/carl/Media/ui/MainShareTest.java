package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.server.ShareServer;
import com.android.carl.server.ShareServerTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainShareTest {

    @After
    public void stop() {
        ShareServer.getInstance().stop();
    }

    /**
     * The text of the QR code in that picture. It is read as a pure code: ZXing's search for a code
     * in a photo misses about one in a thousand generated codes, whose addresses hold random keys.
     */
    public static String decode(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The text of the QR code the panel shows, once it holds part. */
    private static String shownCode(String part) throws Exception {
        String text = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ImageView qr = (ImageView) MainScreen.inWindows(R.id.panel_qr_code);
            if (qr != null && qr.getDrawable() instanceof BitmapDrawable) {
                text = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
                if (text.contains(part)) {
                    return text;
                }
            }
            Thread.sleep(20);
        }
        return text;
    }

    /** The address escaped as a browser sends it (the SSID here is "<unknown ssid>"). */
    private static String escaped(String url) {
        return url.replace(" ", "%20").replace("<", "%3C").replace(">", "%3E");
    }

    /** The same address, escaped, on loopback. */
    private static HttpURLConnection local(String url) throws Exception {
        return (HttpURLConnection) new URL(escaped(url).replaceFirst("//[^/:]+:", "//127.0.0.1:")).openConnection();
    }

    @Test
    public void selectedFilesAreSharedOverWifiAsACodesAddress() throws Exception {
        File root = MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.openDcim(grid);
        MainScreen.select(main, grid, "alps.jpg", "beach.jpg");
        shadowOf(main).clickMenuItem(R.id.main_share);
        shadowOf(Looper.getMainLooper()).idle();
        MainScreen.inWindows(R.id.main_panel_share_by_clm).performClick();

        String url = shownCode(":9911/cmdn/");
        assertTrue(url, url.contains(":9911/cmdn/"));
        assertTrue(ShareServer.getInstance().isRunning());
        AppStart.capture(MainScreen.inWindows(R.id.panel_qr_code).getRootView(), "target/screens/main-share-qr.png");
        HttpURLConnection zip = local(url);
        assertEquals(200, zip.getResponseCode());
        assertEquals(2, ShareServerTest.zipEntries(zip.getInputStream()));
    }

    @Test
    public void sharingOnlyAFolderSaysFoldersAreNotShared() throws Exception {
        MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        MainScreen.waitForPart(grid, "DCIM(2)");
        MainScreen.select(main, grid, "DCIM");
        shadowOf(main).clickMenuItem(R.id.main_share);
        shadowOf(Looper.getMainLooper()).idle();
        MainScreen.inWindows(R.id.main_panel_share_by_clm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.warn_not_share_folder), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(ShareServer.getInstance().isRunning());
    }

    @Test
    public void theReceivePageShowsAsACodeAndTakesTwoFilesThatTheTransfersList() throws Exception {
        MainActivity main = MainScreen.open(null).get();
        main.findViewById(R.id.mbt_scan_rcv_files).performClick();
        String upload = shownCode("/cmup/upload.html");
        assertTrue(upload, upload.contains(":9911/cmup/upload.html"));
        HttpURLConnection page = local(upload);
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("multipart/form-data"));

        java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        HttpURLConnection post = local(new URL(new URL(escaped(upload)), action.group(1)).toString());
        assertEquals(200, ShareServerTest.postTwoFiles(post));

        main.findViewById(R.id.mbt_download).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.widget.ListView transfers = MainScreen.listIn(main.getWindow().getDecorView());
        assertEquals(2, transfers.getAdapter().getCount());
        File saved = new File(com.android.carl.carllib.util.FileUtil.getDownloadDir());
        assertEquals("world!", new String(Files.readAllBytes(new File(saved, "up2.txt").toPath()), StandardCharsets.UTF_8));
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-transfers.png");
    }
}
