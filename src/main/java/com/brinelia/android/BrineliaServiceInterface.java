/*
 * The AIDL interface of the SDK's Android Service, in the Java that the aidl tool generates for
 *     interface BrineliaServiceInterface { String getAccessToken(); }
 */
package com.brinelia.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BrineliaServiceInterface extends IInterface {

    String getAccessToken() throws RemoteException;

    /**
     * Server side of the interface: a subclass supplies getAccessToken, and onTransact dispatches
     * incoming calls to it.
     */
    abstract class Stub extends Binder implements BrineliaServiceInterface {

        /**
         * Interface token that Proxy writes and onTransact checks; both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.brinelia.android.BrineliaServiceInterface";
        /**
         * The only transaction code; any other code falls through to Binder's default handling.
         */
        static final int TRANSACTION_getAccessToken = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
            // callers in the same process skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when it lives in this process, and
         * otherwise a Proxy that sends transactions across the binder.
         */
        public static BrineliaServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BrineliaServiceInterface) {
                return (BrineliaServiceInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getAccessToken) {
                // Throws if the caller's interface token differs from DESCRIPTOR, before any work
                // is done.
                data.enforceInterface(DESCRIPTOR);
                String result = getAccessToken();
                // The no-exception marker must come before the string, matching Proxy's
                // readException followed by readString.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BrineliaServiceInterface {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getAccessToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAccessToken, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply, instead of
                    // reading a string.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycled in finally, so both pooled parcels are returned even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
