/*
 * Runs a background service that shows the shared BuoyView and registers it as the accelerometer
 * listener when the service is created. Each start command posts a message to a static handler,
 * delayed by 300 ms, carrying the control view's wanted visibility. When isRunning() reports true,
 * the handler starts the service again and posts that visibility to BuoyView's UI handler. The
 * static serviceIntent and messageHandler are created once in onCreate, and the handler is dropped
 * in onDestroy, which stops further posting.
 */
package com.lanvevex.paysdk.buoy;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

public class BuoyService extends Service {
    private static boolean tipsDialogShown = false;
    /**
     * Built once in onCreate from the application context and reused by MessageHandler for every
     * restart.
     */
    static Intent serviceIntent = null;

    public static boolean isRunning() {
        return running;
    }

    private static volatile boolean running = false;
    private boolean ctrlHidden = false;
    private boolean tipsHidden = false;


    private SensorManager sensorManager;
    private Sensor accelerometer;
    private static BuoyService instance;
    /**
     * Static, so it is null before the first onCreate and after onDestroy; that null is what stops
     * onStartCommand from posting.
     */
    static MessageHandler messageHandler = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static final class MessageHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep a destroyed service reachable.
         */
        private WeakReference serviceRef;

        public MessageHandler(BuoyService buoyService) {
            this.serviceRef = new WeakReference(buoyService);
        }

        public final void handleMessage(Message message) {
            Bundle data = message.getData();
            // Starting the service again runs onStartCommand, which posts another delayed message,
            // so this cycle repeats about every 300 ms while isRunning() stays true and the static
            // handler is set.
            if (BuoyService.isRunning()) {
                ((BuoyService) this.serviceRef.get()).startService(BuoyService.serviceIntent);
                // Defaults to 8, the value of View.GONE, when the bundle lacks the key.
                int visibility = data.getInt("showCtrlView", 8);
                BuoyView buoyView = BuoyView.getInstance();
                // The change is posted to BuoyView's own UI handler and is skipped while that
                // handler or its control view is not yet set.
                if (buoyView.uiHandler != null && buoyView.ctrlView != null) {
                    buoyView.uiHandler.post(new VisibilityRunnable(buoyView, visibility));
                }
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // simple init
        if (serviceIntent == null) {
            serviceIntent = new Intent(getApplicationContext(), BuoyService.class);
        }
        if (messageHandler == null) {
            messageHandler = new MessageHandler(this);
        }
        // The same BuoyView instance is shown here and registered as the listener at game rate;
        // onDestroy unregisters that instance.
        sensorManager = (SensorManager) this
                .getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        BuoyView.getInstance().showBuoy();
        sensorManager.registerListener(BuoyView.getInstance(), accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        instance = this;
        // Read from the same preference file and key that BuoyCtrlController writes when the user
        // ticks the hide-tips checkbox.
        tipsHidden = getSharedPreferences("gamiplay_status", Activity.MODE_PRIVATE).getBoolean("BuoyViewHidedTipsDialogHided", false);

    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(BuoyView.getInstance());
        instance = null;
        if (messageHandler != null) {
            // Clearing the static handler makes later onStartCommand calls skip posting.
            messageHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registers the listener on every start command, not only in onCreate, so a restart from
        // MessageHandler renews it.
        sensorManager.registerListener(BuoyView.getInstance(), accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        // ctrlHidden chooses between GONE and VISIBLE; both branches send the same delayed
        // message, which MessageHandler applies.
        if (ctrlHidden) {
            if (messageHandler != null) {
                Bundle bundle = new Bundle();
                Message message = messageHandler.obtainMessage();
                bundle.putInt("showCtrlView", View.GONE);
                message.setData(bundle);
                messageHandler.sendMessageDelayed(message, 300L);
            }

        } else {
            if (messageHandler != null) {
                Bundle bundle = new Bundle();
                Message message = messageHandler.obtainMessage();
                bundle.putInt("showCtrlView", View.VISIBLE);
                message.setData(bundle);
                messageHandler.sendMessageDelayed(message, 300L);

            }
        }
        // START_NOT_STICKY: the system does not recreate the service on its own after killing it.
        return Service.START_NOT_STICKY;
    }

}
