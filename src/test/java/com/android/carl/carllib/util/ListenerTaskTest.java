package com.android.carl.carllib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenerTaskTest {

    @Test
    public void listenerGetsStartThenSuccessWithTheResult() throws InterruptedException {
        final List<String> events = new ArrayList<>();
        new ListenerTask() {
            @Override
            public void run() {
                setData("result");
            }
        }.listen(new ListenerTask.TaskListener() {
            @Override
            public void onStart(Object data) {
                events.add("start");
            }

            @Override
            public void onSuccess(Object data) {
                events.add("success " + data);
            }

            @Override
            public void onFailure(Object data) {
                events.add("failure");
            }
        }).enableMainThreadCallbacks().submit();

        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[start, success result]", events.toString());
    }
}
