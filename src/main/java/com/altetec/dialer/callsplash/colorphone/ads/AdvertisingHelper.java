/*
 * Fetches the advertising id and the limit-ad-tracking flag by binding directly to the Play
 * services advertising-id service and speaking its binder protocol by hand. getAdvertisingIdInfo
 * refuses the main thread, checks that the package is installed, binds, and waits on Connection
 * for the binder. It then runs two transactions, readId and readLimitAdTracking, on that one
 * binder, and unbinds in a finally block. Connection hands the binder from the connect callback to
 * the waiting thread through a one-slot queue.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the Play services advertising-id service. It blocks, so it
 * must run off the main thread, and it throws where Play services are absent or do not answer.
 */
public class AdvertisingHelper {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    /**
     * Written as the interface token of both transactions; the service checks it before answering.
     */
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = 2;
    /**
     * Upper bound on the wait for onServiceConnected; past it, awaitBinder throws IOException.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    public static final class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdvertisingIdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    private static final class Connection implements ServiceConnection {
        /**
         * One slot is enough, since only the first binder is used; offer never blocks, and a
         * second connect while the slot is full is dropped.
         */
        private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is not queued, so the waiting thread times out with IOException
            // instead of receiving null.
            if (service != null) {
                binders.offer(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder awaitBinder() throws InterruptedException, IOException {
            // poll returns null when nothing arrives within the timeout, which is turned into an
            // IOException.
            IBinder binder = binders.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service did not connect");
            }
            return binder;
        }
    }

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Connection callbacks arrive on the main thread, so blocking it in awaitBinder would stop
        // the binder from ever arriving; the call would just wait out the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
        // Throws NameNotFoundException where Play services are not installed.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(GMS_PACKAGE);
        Connection connection = new Connection();
        // A false result throws before the try block, so unbindService is reached only once
        // binding has been accepted.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not available");
        }
        try {
            IBinder binder = connection.awaitBinder();
            String id = readId(binder);
            boolean limited = readLimitAdTracking(binder);
            return new AdvertisingIdInfo(id, limited);
        } finally {
            // Unbinding in finally releases the connection after success, a timeout or a remote
            // exception alike.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // The reply starts with the exception header, so readException must run before
            // readString; it rethrows anything the service reported.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimitAdTracking(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED, data, reply, 0);
            reply.readException();
            // Any nonzero int counts as limit ad tracking enabled.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
