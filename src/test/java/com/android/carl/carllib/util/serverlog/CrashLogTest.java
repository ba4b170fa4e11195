package com.android.carl.carllib.util.serverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.carl.Media.ui.MainScreen;
import com.android.carl.carllib.offerbar.CLCenterClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void aCrashIsWrittenUnderSvlogAndTheLogServiceWithNoServerStopsInItsOwnProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a thread that dies of an exception nobody catches
        Thread.UncaughtExceptionHandler before = CrashHandler.getInstance().defaultHandler;
        CrashHandler.getInstance().defaultHandler = (thread, e) -> { };
        try {
            Thread dying = new Thread(() -> {
                throw new IllegalStateException("the grid fell over");
            });
            dying.start();
            dying.join();
        } finally {
            CrashHandler.getInstance().defaultHandler = before;
        }
        File[] reports = new File(CrashHandler.getCrashDirPath()).listFiles((dir, name) -> !name.equals("serverLog.txt"));
        assertEquals(1, reports.length);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("IllegalStateException: the grid fell over"));

        // two seconds after the start the upload service is started, in a process of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServerLogServcie.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getPackageName() + ":serverlog", app.getPackageManager()
                .getServiceInfo(new ComponentName(app, ServerLogServcie.class), 0).processName);
        ServerLogServcie service;
        synchronized (CLCenterClient.class) {
            service = Robolectric.buildService(ServerLogServcie.class, started).create().startCommand(0, 1).get();
            // the upload waits here for the client, so the start returned before it: it is off the main thread
            assertFalse(shadowOf(service).isStoppedBySelf());
        }
        assertTrue(MainScreen.waitUntil(() -> shadowOf(service).isStoppedBySelf()));
        assertTrue(reports[0].exists());
    }
}
