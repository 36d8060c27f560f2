/*
 * Binder plumbing for one remote call, stopForeground. A service subclasses Stub and implements
 * the method, and callers turn an IBinder into an IKeepAliveService with asInterface. Inside the
 * Stub's own process, asInterface returns the Stub itself, so the call is a plain method call.
 * Anywhere else it wraps the binder in Proxy, which writes the descriptor token, sends the
 * transaction and rethrows any exception the service reported. On the receiving side, onTransact
 * checks that token before running the implementation, then writes an empty success reply.
 */
package com.altetec.dialer.callsplash.colorphone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Java form of the AIDL interface
 * {@code interface IKeepAliveService { void stopForeground(); }}.
 */
public interface IKeepAliveService extends IInterface {

    void stopForeground() throws RemoteException;

    abstract class Stub extends Binder implements IKeepAliveService {
        /**
         * Both sides must use exactly this string: Proxy writes it as the interface token, and
         * enforceInterface on the Stub side throws a SecurityException when the token differs.
         */
        private static final String DESCRIPTOR = "com.altetec.dialer.callsplash.colorphone.IKeepAliveService";
        static final int TRANSACTION_stopForeground = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface find this
            // object and skip the Proxy when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IKeepAliveService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IKeepAliveService) {
                return (IKeepAliveService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, which carries no interface token, so
                // it must not go through enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_stopForeground:
                    data.enforceInterface(DESCRIPTOR);
                    stopForeground();
                    // Writes the success marker that Proxy's reply.readException expects to find
                    // first; without it the caller would misread the reply.
                    reply.writeNoException();
                    return true;
            }
            // Codes this interface doesn't know fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKeepAliveService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void stopForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopForeground, data, reply, 0);
                    // Rethrows on the caller's side any exception the service wrote into the
                    // reply; on success it just consumes the marker.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
