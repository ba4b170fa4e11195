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

    @Test
    public void connectsToAPeerListsAndOpensItsFilesAndGoesBackToLocal() throws Exception {
        new File(folder.getRoot(), "trip").mkdirs();
        new File(folder.getRoot(), "peer.txt").createNewFile();
        java.nio.file.Files.write(new File(folder.getRoot(), "view.jpg").toPath(), new byte[64]);
        PeerServer peer = new PeerServer(folder.getRoot(), 0);
        peer.start();
        FileIconCache.getInstance().downloadPath = null;
        try {
            MainScreen.tree();
            MainActivity main = MainScreen.open(null).get();
            MyNewSpace grid = MainScreen.grid(main);
            MainScreen.waitForPart(grid, "DCIM(2)");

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
            MainScreen.row(grid, "view.jpg").performClick();
            assertEquals("/view.jpg", shadowOf(main).getNextStartedActivity().getStringExtra("RM_FL"));
            AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-remote.png");
            assertEquals("127.0.0.1", CarlRecordStore.getStringRes(main, R.string.sps_remote_ip));
            assertEquals(peer.getPort(), CarlRecordStore.getIntPref(main, R.string.sps_remote_pt));

            main.findViewById(R.id.mbt_1).performClick();
            assertTrue(MainScreen.waitForPart(grid, "DCIM(2)").endsWith("DCIM(2) Docs(1)"));
        } finally {
            peer.stop();
        }
    }
}
