package com.lanvevex.FCM;

import android.content.Context;

import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.download.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks that must wait while the game is in the foreground (e.g. a push notification). They run
 * when the game leaves the foreground (pause) or when it quits (drain).
 */
public final class MessageQueue {
    private static final MessageQueue instance = new MessageQueue();
    private final List<Runnable> tasks = new ArrayList<Runnable>();

    private MessageQueue() {
    }

    public static MessageQueue getInstance() {
        return instance;
    }

    public static void registerActivityListener() {
        LifecycleDispatcher.register(new LifecycleListener() {
            @Override
            public void onResume2(Context context) {
            }

            @Override
            public void onPause2(Context context) {
                getInstance().drain();
            }

            @Override
            public void onStop(Context context) {
            }

            @Override
            public void onDestroy(Context context) {
            }
        });
    }

    public void post(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * Runs every queued task once, in the order posted, and empties the queue.
     */
    public void drain() {
        List<Runnable> pending;
        synchronized (tasks) {
            pending = new ArrayList<Runnable>(tasks);
            tasks.clear();
        }
        for (Runnable task : pending) {
            task.run();
        }
    }
}
