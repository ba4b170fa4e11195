package com.android.carl.carllib.offerbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.carl.Media.ui.MainScreen;
import com.android.carl.carllib.R;
import com.android.carl.carllib.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebACTest {

    /** A site on loopback that serves these bytes at every path. */
    public static HttpServer site(byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void anOpenedLinkShowsInWebAcAndAnApkItMeetsIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[3000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        HttpServer server = site(apk);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ApkDownloadHelper.openUrl(host, base + "apps.html");
            Intent page = shadowOf(host).getNextStartedActivity();
            WebAC web = Robolectric.buildActivity(WebAC.class, page).setup().get();
            WebView view = web.findViewById(R.id.help_web_view);
            assertEquals(base + "apps.html", shadowOf(view).getLastLoadedUrl());

            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "offer.apk");
            File saved = new File(FileUtil.getDownloadDir(), "offer.apk");
            MainScreen.waitUntil(() -> saved.length() == apk.length && shadowOf(web).peekNextStartedActivity() != null);
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            Intent install = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop(0);
        }
    }
}
