package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.remote.peer.PeerServer;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainRemoteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void address(String ip, String port) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((EditText) MainScreen.inWindows(R.id.remote_ip)).setText(ip);
        ((EditText) MainScreen.inWindows(R.id.remote_pt)).setText(port);
        MainScreen.inWindows(R.id.remote_bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The main screen on the made tree, its folders listed. */
    private static MainActivity openMain() throws Exception {
        MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MainScreen.waitForPart(MainScreen.grid(main), "DCIM(2)");
        return main;
    }

    /** The public download folder, in the storage root as on a device. */
    private static File downloads() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
        File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        return downloads;
    }

    @Test
    public void connectsToAPeerListsOpensAndFetchesItsFilesAndSendsOneBack() throws Exception {
        new File(folder.getRoot(), "trip").mkdirs();
        java.nio.file.Files.write(new File(folder.getRoot(), "peer.txt").toPath(), "from the peer".getBytes("UTF-8"));
        File picture = new File(folder.getRoot(), "view.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        PeerServer peer = new PeerServer(folder.getRoot(), 0);
        peer.start();
        FileIconCache.getInstance().downloadPath = null;
        try {
            MainActivity main = openMain();
            MyNewSpace grid = MainScreen.grid(main);

            main.findViewById(R.id.mbt_2).performClick();
            address("127.0.0.1", "port");
            assertEquals(main.getString(R.string.warn_remote_pt_rong), ShadowToast.getTextOfLatestToast());

            main.findViewById(R.id.mbt_2).performClick();
            address("127.0.0.1", "" + peer.getPort());
            assertEquals("view.jpg peer.txt trip", MainScreen.waitFor(grid, "view.jpg peer.txt trip"));
            MainScreen.row(grid, "peer.txt").performClick();
            android.content.Intent text = shadowOf(main).getNextStartedActivity();
            assertEquals("127.0.0.1", text.getStringExtra("ip"));
            assertEquals(peer.getPort(), text.getIntExtra("port", 0));
            android.widget.TextView read = (android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) org.robolectric.Robolectric
                    .buildActivity(com.android.carl.carllib.util.TextReader.TextReaderAC.class, text).setup().get()
                    .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            MainScreen.waitUntil(() -> read.getText().length() > 0);
            assertEquals("from the peer", read.getText().toString());
            MainScreen.row(grid, "view.jpg").performClick();
            android.content.Intent full = shadowOf(main).getNextStartedActivity();
            assertEquals("/view.jpg", full.getStringExtra("RM_FL"));
            PictureViewer shown = org.robolectric.Robolectric.buildActivity(com.android.carl.Media.PictureViewerAC.class, full)
                    .setup().get().findViewById(R.id.picture_viewer);
            MainScreen.waitUntil(() -> shown.picturePath != null);
            assertEquals(picture.length(), new File(shown.picturePath).length());

            File downloads = downloads();
            MainScreen.select(main, grid, "view.jpg");
            shadowOf(main).clickMenuItem(R.id._txt_remote_download);
            File fetched = new File(downloads, "view.jpg");
            MainScreen.waitUntil(() -> fetched.length() >= picture.length());
            assertEquals(picture.length(), fetched.length());
            assertEquals(1, com.android.carl.Media.bitmap.TransferManager.getInstance().getTransferCount());
            AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-remote.png");
            assertEquals("127.0.0.1", CarlRecordStore.getStringRes(main, R.string.sps_remote_ip));
            assertEquals(peer.getPort(), CarlRecordStore.getIntPref(main, R.string.sps_remote_pt));

            main.findViewById(R.id.mbt_1).performClick();
            assertTrue(MainScreen.waitForPart(grid, "DCIM(2) Docs(1) Download(1)").endsWith("DCIM(2) Docs(1) Download(1)"));

            // a local file up to the peer
            java.nio.file.Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "song.mp3").toPath(), new byte[100]);
            MainScreen.select(main, grid, "song.mp3");
            shadowOf(main).clickMenuItem(R.id._txt_upload);
            File sent = new File(folder.getRoot(), "song.mp3");
            MainScreen.waitUntil(() -> sent.length() >= 100);
            assertEquals(100, sent.length());
            assertEquals(2, com.android.carl.Media.bitmap.TransferManager.getInstance().getTransferCount());

            // the finished download's row opens its file, then deletes it
            android.view.View row = transfersRow(main, 0);
            row.findViewById(R.id.dn_item_open).performClick();
            android.content.Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
            assertEquals("image/jpeg", opened.getType());
            row.findViewById(R.id.action_remote_delete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MainScreen.inWindows(R.id.dia_bt_ok).performClick();
            assertTrue(!fetched.exists());
            assertEquals(1, com.android.carl.Media.bitmap.TransferManager.getInstance().getTransferCount());

        } finally {
            peer.stop();
        }
    }

    /** The row of the given transfer in the transfers list that mbt_download shows. */
    private static android.view.View transfersRow(MainActivity main, int index) {
        main.findViewById(R.id.mbt_download).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return MainScreen.listIn(main.getWindow().getDecorView()).getChildAt(index);
    }

    @Test
    public void aFileOfTwoPartsArrivesWholeAndItsRowFinishes() throws Exception {
        byte[] data = new byte[31_000_123];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + (i >> 12));
        }
        java.nio.file.Files.write(new File(folder.getRoot(), "big.bin").toPath(), data);
        PeerServer peer = new PeerServer(folder.getRoot(), 0);
        peer.start();
        FileIconCache.getInstance().downloadPath = null;
        try {
            MainActivity main = openMain();
            MyNewSpace grid = MainScreen.grid(main);
            main.findViewById(R.id.mbt_2).performClick();
            address("127.0.0.1", "" + peer.getPort());
            MainScreen.waitForPart(grid, "big.bin");
            File downloads = downloads();
            MainScreen.select(main, grid, "big.bin");
            shadowOf(main).clickMenuItem(R.id._txt_remote_download);
            // the download starts once connected, and the screen leaves select mode
            MainScreen.waitUntil(() -> main.findViewById(R.id.mbt_download) != null);
            android.view.View row = transfersRow(main, 0);
            MainScreen.waitUntil(() -> row.findViewById(R.id.action_remote_delete) != null);
            assertEquals("29.4M/29.4M", ((android.widget.TextView) row.findViewById(R.id.box_center_content_rate)).getText().toString());
            assertEquals(main.getString(R.string.txt_dele), ((android.widget.TextView) row.findViewById(R.id.action_remote_delete)).getText().toString());
            AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-transfer-parts.png");
            org.junit.Assert.assertArrayEquals(data, java.nio.file.Files.readAllBytes(new File(downloads, "big.bin").toPath()));
        } finally {
            peer.stop();
        }
    }

    @Test
    public void cancelDropsARunningTransferFromTheList() throws Exception {
        MainActivity main = MainScreen.open(null).get();
        com.android.carl.Media.bitmap.TransferManager transfers = com.android.carl.Media.bitmap.TransferManager.getInstance();
        com.android.carl.Media.bitmap.TransferTask running = transfers.createTransfer("/far.jpg", 0);
        running.updateProgress(32, 64);
        android.view.View row = transfersRow(main, 0);
        assertEquals("32/64", ((android.widget.TextView) row.findViewById(R.id.box_center_content_rate)).getText().toString());
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-transfer-running.png");
        // bytes keep coming before and after the cancel, as from the transfer thread
        running.addProgress("/far.jpg", 64, 8);
        row.findViewById(R.id.dn_item_cancel).performClick();
        running.addProgress("/far.jpg", 64, 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, transfers.getTransferCount());
    }

    @Test
    public void aClosedMainScreenNoLongerHearsConnectionResults() throws Exception {
        MainScreen.open(null).pause().stop().destroy();
        FileIconCache.getInstance().downloadPath = "127.0.0.1";
        com.android.carl.remote.ConnectionNotifier.getInstance().notifyConnected(3);
        shadowOf(Looper.getMainLooper()).idle();
        // a listener left behind would have switched the closed screen to remote mode and stored the address
        assertEquals(null, CarlRecordStore.getStringRes(RuntimeEnvironment.getApplication(), R.string.sps_remote_ip));
    }

    @Test
    public void aPeerThatDoesNotAnswerIsReported() throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FileIconCache.getInstance().downloadPath = null;
        MainActivity main = MainScreen.open(null).get();
        main.findViewById(R.id.mbt_2).performClick();
        address("127.0.0.1", "" + port);
        MainScreen.waitUntil(() -> main.getString(R.string.warn_connect_server_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.warn_connect_server_fail), ShadowToast.getTextOfLatestToast());
    }
}
