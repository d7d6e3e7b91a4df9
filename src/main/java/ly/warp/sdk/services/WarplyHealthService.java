/*
 * Runs as a foreground service that turns cumulative step counter readings into increments and
 * posts each one to the server. onStartCommand registers the sensor listener once per instance,
 * and onSensorChanged uses mLastCount as the baseline for each difference. onDestroy unregisters
 * the listener.
 */
package ly.warp.sdk.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.request.PacingCalculateRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;

/**
 * The steps service. On start it goes to the foreground with a notification, counts steps from
 * the step counter sensor, and reports each new count since the last report with
 * WarplyManager.setPacingDetails. It stops counting when destroyed.
 */
public class WarplyHealthService extends Service implements SensorEventListener {

    /**
     * Fixed id handed to startForeground; Android rejects an id of zero.
     */
    private static final int NOTIFICATION_ID = 2002;
    /**
     * Channel id used on Android O and later; reusing it across starts keeps a single channel.
     */
    private static final String CHANNEL_ID = "warply_steps";

    /**
     * Null until the first start command, so it also marks whether the listener has been
     * registered.
     */
    private SensorManager mSensorManager;
    // The sensor counts from boot; steps are counted from the last value reported.
    private float mLastCount = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start command, before the sensor check, so each start puts the service
        // in the foreground even when the listener already exists.
        startForeground(NOTIFICATION_ID, buildNotification());

        // The null check keeps repeated start commands from registering the listener twice.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor stepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // Without a step counter nothing is registered; the service stays in the foreground
            // but never reports.
            if (stepCounter != null) {
                mSensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed. A recreated
        // instance starts with mLastCount at -1 again.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The reading is the total step count since boot, held as a float.
        float count = event.values[0];
        // The first reading only sets the baseline. With readings 1000 then 1012, nothing is sent
        // for 1000, and 12 steps are sent for 1012.
        if (mLastCount < 0) {
            mLastCount = count;
            return;
        }
        // The cast to int truncates any fractional part of the difference.
        int steps = (int) (count - mLastCount);
        // A zero or negative difference is skipped, and the baseline stays where it was.
        if (steps <= 0) {
            return;
        }
        // The baseline moves before the request is sent, so steps from a failed report are not
        // counted again later.
        mLastCount = count;

        // Steps is effectively final here, which lets the callbacks log it.
        WarplyManager.setPacingDetails(new PacingCalculateRequest().setSteps(steps), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                WarpUtils.log("[WARP Trace] Steps reported: " + steps);
            }

            @Override
            public void onFailure(int errorCode) {
                WarpUtils.log("[WARP Trace] Steps report failed: " + errorCode);
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        if (mSensorManager != null) {
            // Stops sensor callbacks once the service ends; without this the listener would
            // outlive the service.
            mSensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // From Android O a notification needs a channel, so one is created first. Creating an
        // existing channel again is allowed, so repeated starts cause no error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Steps", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_menu_directions)
                .setContentTitle("Counting steps")
                .build();
    }
}
