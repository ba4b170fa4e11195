package com.android.carl.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.carl.Media.bitmap.SortedMediaList;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.remote.peer.PeerServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteFileClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsThePeersFolderAndDownloadsAFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Files.write(folder.newFile("a.jpg").toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        folder.newFolder("trip").toPath().resolve("b.jpg").toFile().createNewFile();
        PeerServer peer = new PeerServer(folder.getRoot(), 0);
        peer.start();
        try {
            RemoteFileClient client = new RemoteFileClient(context);
            assertTrue(client.connect("127.0.0.1", peer.getPort()));

            SortedMediaList list = new SortedMediaList();
            client.listDirectory(null, FileTypeClassifier.UNKNOWN, list);
            MediaItem[] items = new MediaItem[list.size()];
            list.toArray(items);
            String[] paths = {items[0].path, items[1].path};
            Arrays.sort(paths);
            assertEquals("[/a.jpg, /trip]", Arrays.toString(paths));

            String local = client.downloadFile(context, "/a.jpg");
            assertEquals("picture bytes", new String(Files.readAllBytes(new File(local).toPath()), StandardCharsets.UTF_8));
            client.close();
            assertTrue(!client.isConnected());
        } finally {
            peer.stop();
        }
    }
}
