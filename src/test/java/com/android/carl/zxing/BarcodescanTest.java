package com.android.carl.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.qrcode.QRCodeContentAC;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BarcodescanTest {

    /** An NV21 preview frame of the camera's preview size showing a QR code of text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        int left = (size.width - code.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - left;
                boolean dark = cx >= 0 && cx < code.getWidth() && y < code.getHeight() && code.get(cx, y);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void aScannedCodeReachesMainActivityWhichShowsItsText() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("PSWD_LOGIN", System.currentTimeMillis())).setup().get();
        main.findViewById(R.id.mbt_scan_qr_code).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Barcodescan.class.getName(), scan.intent.getComponent().getClassName());

        Barcodescan scanner = Robolectric.buildActivity(Barcodescan.class, scan.intent).setup().get();
        Camera camera = Camera.open();
        scanner.onPreviewFrame(frame(camera, "meet at the gate"), camera);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeContentAC.class.getName(), shown.getComponent().getClassName());
        assertEquals("meet at the gate", shown.getStringExtra("content"));
    }

    @Test
    public void aScannedLinkOpensInTheAppsBrowserShownTextCopiesAndTheCameraIsAskedFor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("PSWD_LOGIN", System.currentTimeMillis())).setup().get();
        main.findViewById(R.id.mbt_scan_qr_code).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.mbt_scan_qr_code).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT", "https://media.example/gate"));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(com.android.carl.carllib.offerbar.WebAC.class.getName(), link.getComponent().getClassName());
        assertEquals("https://media.example/gate", link.getStringExtra("URL"));

        QRCodeContentAC shown = Robolectric.buildActivity(QRCodeContentAC.class,
                new Intent().putExtra("content", "meet at the gate")).setup().get();
        ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performLongClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                shown.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("meet at the gate", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
