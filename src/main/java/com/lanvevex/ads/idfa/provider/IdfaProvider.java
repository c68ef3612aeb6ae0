package com.lanvevex.ads.idfa.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The advertising id of the device, read from the advertising id service of Google Play services.
 */
public final class IdfaProvider {
    private static IdfaProvider instance;
    private final Context context;

    private IdfaProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized IdfaProvider getInstance(Context context) {
        if (instance == null) {
            instance = new IdfaProvider(context);
        }
        return instance;
    }

    /**
     * Blocks while it binds to the service, so it throws on the main thread. Null when Google Play
     * services does not answer.
     */
    public String getId() throws InterruptedException, RemoteException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("IdfaProvider.getId on main thread");
        }
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            // first call of IAdvertisingIdService: String getAdvertisingId()
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
