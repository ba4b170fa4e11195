/*
 * Watches the accelerometer while started and turns pose changes into callbacks. A sharp turn
 * against the previous reading raises onFaceDown and pauses detection for two seconds. A reading
 * along negative z schedules a muted report, and leaving that pose schedules an unmuted one, each
 * after one second. Work goes through a Handler with message codes 0 to 3, so delayed reports can
 * be cancelled. start saves the music stream volume and registers the sensor; stop unregisters it
 * and sets that volume back.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class FaceDownSilencer implements SensorEventListener {
    /**
     * Milliseconds before a mute or unmute report is delivered. A newer reading can cancel a
     * pending mute report within this time.
     */
    final long debounceDelay = 1000;
    private final int holdDelay = 2*1000;

    private FaceDownListener listener;
    public interface FaceDownListener {
        void onMuteChanged(boolean muted);
        void onFaceDown();
    }

    WeakSilencerHandler handler;
    /**
     * Holds its owner weakly, so queued delayed messages do not keep the silencer reachable, and
     * messages that arrive after it is collected are dropped. The no-argument Handler constructor
     * binds to the creating thread's Looper.
     */
    static class WeakSilencerHandler extends Handler {
        WeakReference<FaceDownSilencer> owner;
        public WeakSilencerHandler(FaceDownSilencer owner) {
            super();
            this.owner = new WeakReference<FaceDownSilencer>(owner);
        }

        public FaceDownSilencer getOwner() {
            return owner.get();
        }

        @Override
        public void handleMessage(Message msg) {
            FaceDownSilencer owner = getOwner();
            if (owner != null) {
                // 2 pauses and 3 resumes detection; 0 and 1 report muted and unmuted
                if (msg.what == 2 || msg.what == 3) {
                    owner.setPaused(msg.what == 2);
                } else {
                    owner.notifyVolumeState(msg.what);
                }
            }
        }
    }

    SensorManager sensorManager;
    Sensor accelerometer;
    AudioManager audioManager;
    Context context;
    int savedVolume;
    int currentVolume;

    public FaceDownSilencer(Context context) {
        this.context = context;
        handler = new WeakSilencerHandler(this);
    }

    // 与上次的夹角余弦
    private float cosineWithLast(int x, int y, int z) {
        return (float) (lastX * x + lastY * y + lastZ * z) /
                ((float) magnitude(lastX, lastY, lastZ) * (float) magnitude(x, y, z));
    }

    private boolean isWithin(float value, float expected, float delta) {
        return Math.abs(value - expected) < delta;
    }

    private boolean isSameDirection(int x, int y, int z, int mx, int my, int mz) {
        // True when the cosine between the two vectors is within 0.05 of 1, an angle under about
        // 18 degrees.
        return isWithin(1f, (float) (mx * x + my * y + mz * z) / ((float) magnitude(mx, my, mz) * (float)magnitude(x, y, z)),
                0.05f);
    }

    private double magnitude(int x, int y, int z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    private boolean isFaceUp(int x, int y, int z) {
        // Only the direction of (0, 0, -9) matters, not its length.
        return isSameDirection(x, y, z, 0, 0, -9);
    }

    private boolean isFaceDown(int x, int y, int z) {
        // A cosine within 0.48 of -1 means one below -0.52, a turn of more than about 121 degrees
        // from the last distinct reading. Example: last (0, 0, 9) and now (0, 0, -9) give -1.
        return isWithin(cosineWithLast(x, y, z), -1, 0.48f);
    }

    int lastX; int lastY;
    int lastZ;
    int initialX, initialY, initialZ;

    /**
     * Makes the first event the baseline instead of comparing it with a zero vector.
     */
    boolean awaitingBaseline;

    public void start() {
        active = true;
        // A repeated start while registered only sets active again and keeps the volume saved
        // earlier.
        if (registered) {
            return;
        }

        counter = 0;
        restoring = false;
        awaitingBaseline = true;
        lastX = lastY = lastZ = 0;

        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        currentVolume = savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // When the volume is already 0, no sensor is registered, and stop returns early for the
        // same reason.
        if (savedVolume == 0) {
            return;
        }

        if (sensorManager == null)
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (accelerometer == null)
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }
    }

    boolean restoring;

    /**
     * Handles messages 0 and 1, and only 0 reports muted. While restoring, which stop sets and
     * start clears, late reports are swallowed and currentVolume is reset.
     */
    void notifyVolumeState(int streamVolume) {
        if (restoring) {//保证调节过程中不触发
            currentVolume = savedVolume;
        } else {
            if (listener != null) {
                listener.onMuteChanged(streamVolume == 0);
            }
        }
    }

    public void setListener(FaceDownListener listener) {
        this.listener = listener;
    }

    boolean active;

    private boolean paused;

    /**
     * Only the change to paused acts: it cancels a pending mute report, schedules message 3 to
     * unpause after holdDelay and calls onFaceDown. Resuming only clears the flag.
     */
    public void setPaused(boolean paused) {
        if (paused != this.paused) {
            if (paused) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(3, holdDelay);
                if (listener != null) {
                    listener.onFaceDown();
                }
            }
            this.paused = paused;
        }
    }

    boolean registered;

    /**
     * Does nothing before start or when the saved volume was 0. restoring is set before the volume
     * is put back, so a report still in the queue is not forwarded. The sensor references are
     * fetched again by the next start.
     */
    public void stop() {
        if (!active || savedVolume == 0) {
            return;
        }
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        handler.removeMessages(0);
        restoring = true;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        registered = false;
        sensorManager = null;
        accelerometer = null;
    }

    int counter;

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int x = (int) event.values[0];
        int y = (int) event.values[1];
        int z = (int) event.values[2];

        if (awaitingBaseline) {
            awaitingBaseline = false;
            lastX = initialX = x;
            lastY = initialY = y;
            lastZ = initialZ = z;
        }

        if (x == lastX && y == lastY && z == lastZ) {
            return;
        }

        // While paused, the last values are not updated, so the first reading after the pause is
        // compared with the last one stored before it.
        if (paused) {
            return;
        }

        // The turn test runs first, so going from (0, 0, 9) straight to (0, 0, -9) counts as a
        // flip, not a mute.
        if (isFaceDown(x, y, z)) {
            handler.sendEmptyMessage(2);
        } else if (isFaceUp(x, y, z)) {
            // report muted after the debounce delay
            if (currentVolume != 0) {
                currentVolume = 0;
                handler.sendEmptyMessageDelayed(0, debounceDelay);
            }
        } else if (currentVolume == 0) {
            // cancel a pending mute and report unmuted after the debounce delay
            currentVolume = savedVolume;

            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(1, debounceDelay);
        }

        lastX = x;
        lastY = y;
        lastZ = z;
    }
}
