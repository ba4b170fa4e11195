package com.android.carl.carllib.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.carl.carllib.util.refresh.Refreshable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerViewTest {

    private final List<String> events = new ArrayList<>();

    private void touch(View view, int action, long downTime, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void pullPastTheThresholdStartsARefreshThatStopsWhenTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerView drawer = new DrawerView(activity);
        drawer.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        drawer.addView(new FrameLayout(activity));
        drawer.setOnRefreshListener(new Refreshable.OnRefreshListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onRefreshStart(Refreshable refreshable) {
                events.add("start");
            }

            @Override
            public void onRefreshEnd(Refreshable refreshable) {
            }
        });
        activity.setContentView(drawer);
        shadowOf(Looper.getMainLooper()).idle();

        long down = SystemClock.uptimeMillis();
        touch(drawer, MotionEvent.ACTION_DOWN, down, 400);
        for (int y = 410; y <= 700; y += 10) {
            touch(drawer, MotionEvent.ACTION_MOVE, down, y);
        }
        touch(drawer, MotionEvent.ACTION_UP, down, 700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[start]", events.toString());

        drawer.setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[start, refresh]", events.toString());
    }
}
