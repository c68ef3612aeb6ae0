/*
 * Forwards every ProgressCallback call to a wrapped callback on the thread that constructed the
 * dispatcher. Each method packs its arguments into a Message on a private Handler, and the handler
 * unpacks them by the what code and invokes the matching method. With a null callback no handler
 * is created, so every call is dropped and callers never need a null check.
 */
package com.lanvevex.paysdk.download;

import android.os.Handler;
import android.os.Message;

public final class CallbackDispatcher implements ProgressCallback {

    /**
     * This is the target of every dispatched call, and it is read on the handler's thread when
     * each message is handled.
     */
    ProgressCallback callback = null;

    /**
     * Runs on the Looper of the thread that created it, and ignores messages whose code matches
     * none of the cases.
     */
    final class CallbackHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (callback != null) {
                switch (msg.what) {
                    case MSG_RESULT:
                        callback.onResult((Integer) msg.obj);
                        break;
                    case MSG_MESSAGE:
                        callback.onMessage((String) msg.obj);
                        break;
                    case MSG_PROGRESS:
                        callback.onProgress(msg.arg1, msg.arg2);
                        break;
                    case MSG_DONE:
                        callback.onDone();
                        break;
                    case MSG_STAGE:
                        // The cast unboxes the Integer that onStage stored in obj, just as
                        // onResult's value is cast back to Integer above.
                        callback.onStage((int) msg.obj);
                        break;
                }
            }
        }
    }

    Handler handler;

	/**
	 * These message codes are shared by the sending methods and CallbackHandler, so each sender
	 * must use the code the handler maps to the same callback method.
	 */
	private final int MSG_RESULT = 0;
    private final int MSG_MESSAGE = 1;
    private final int MSG_PROGRESS = 2;
    private final int MSG_DONE = 3;
    private final int MSG_STAGE = 4 ;

    public CallbackDispatcher(ProgressCallback callback) {
        // The no-argument Handler binds to the current thread's Looper, so this constructor must
        // run on a thread that has one whenever callback is non-null.
        if ((this.callback = callback) != null) {
            handler = new CallbackHandler();
        }
    }

    @Override
    public final void onDone() {
        if (this.handler != null) {
            this.handler.sendMessage(handler.obtainMessage(MSG_DONE));
        }
    }

    @Override
    public final void onResult( int info) {
        if (this.handler != null) {
            // The int is autoboxed into msg.obj, which is why the handler casts it back to
            // Integer.
            this.handler.sendMessage(handler.obtainMessage(MSG_RESULT , info));
        }
    }

    @Override
    public final void onProgress(int all, int current) {
        if (this.handler != null) {
            // Both ints travel in arg1 and arg2, so no object is allocated, and the all, current
            // order is kept on delivery.
            this.handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, all, current));
        }
    }


    @Override
    public final void onMessage(String message) {
        if (this.handler != null) {
            this.handler.sendMessage(handler.obtainMessage(MSG_MESSAGE, message));
        }
    }

    @Override
    public final void onStage(int message) {
        if (this.handler != null) {
            this.handler.sendMessage(handler.obtainMessage(MSG_STAGE, message));
        }
    }
}
