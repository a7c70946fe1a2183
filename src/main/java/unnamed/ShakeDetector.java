package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells of shakes from the accelerometer: a jolt of over 2.7 g counts, jolts closer than 500 ms
 * count once, and the count starts again after 3 s without one.
 */
public class ShakeDetector implements SensorEventListener {
    public interface OnShakeListener {
        void onShake(int count);
    }

    private static final float THRESHOLD_GRAVITY = 2.7f;
    private static final long SLOP_MS = 500;
    private static final long RESET_MS = 3000;

    private OnShakeListener listener;
    private long lastShake;
    private int count;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH, y = event.values[1] / SensorManager.GRAVITY_EARTH,
                z = event.values[2] / SensorManager.GRAVITY_EARTH;
        if (listener == null || Math.sqrt(x * x + y * y + z * z) <= THRESHOLD_GRAVITY) return;
        long now = System.currentTimeMillis();
        if (now - lastShake < SLOP_MS) return;
        if (now - lastShake > RESET_MS) count = 0;
        lastShake = now;
        listener.onShake(++count);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
