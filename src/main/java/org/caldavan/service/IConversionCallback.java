/*
 * Carries conversion results from the service back to a client as one-way Binder calls. Proxy, on
 * the sending side, writes the descriptor token and the arguments into a Parcel and transacts
 * without waiting. Stub, extended by the client, checks the token, reads the arguments back in the
 * same order and calls onConversionSuccess or onConversionFailure.
 */
package org.caldavan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A Binder interface written by hand. The descriptor string, the transaction codes and the order
 * of fields must be the same in Stub and Proxy on both sides.
 */
public interface IConversionCallback extends IInterface {
    abstract class Stub extends Binder implements IConversionCallback {
        /**
         * Success is sent as FIRST_CALL_TRANSACTION and failure as the next code after it.
         */
        private static final int DEFAULT_CODE = IBinder.FIRST_CALL_TRANSACTION;
        public Stub() {
            super.attachInterface(this, "org.caldavan.service.IConversionCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query from the Binder framework without reaching either
                // method.
                case INTERFACE_TRANSACTION -> {
                    reply.writeString("org.caldavan.service.IConversionCallback");
                    return true;
                }
                case DEFAULT_CODE -> {
                    // Throws if the token written by Proxy names another interface, so a misrouted
                    // call never reaches the handler.
                    data.enforceInterface("org.caldavan.service.IConversionCallback");
                    String resultUri = data.readString();
                    this.onConversionSuccess(resultUri);
                    return true;
                }
                case DEFAULT_CODE + 1 -> {
                    data.enforceInterface("org.caldavan.service.IConversionCallback");
                    // Read in the order Proxy writes them: the int code first, then the message.
                    int errCode = data.readInt();
                    String errMsg = data.readString();
                    this.onConversionFailure(errCode, errMsg);
                    return true;
                }
            }
            // Unknown codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static final class Proxy implements IConversionCallback {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onConversionSuccess(String resultUri) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.caldavan.service.IConversionCallback");
                    data.writeString(resultUri);
                    // FLAG_ONEWAY returns without waiting and with no reply parcel, so a slow
                    // client does not hold up the service's worker thread. An exception in the
                    // client's handler does not reach the sender.
                    this.remote.transact(Stub.DEFAULT_CODE, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled Parcel is returned even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onConversionFailure(int errCode, String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.caldavan.service.IConversionCallback");
                    data.writeInt(errCode);
                    data.writeString(errMsg);
                    this.remote.transact(Stub.DEFAULT_CODE + 1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    void onConversionSuccess(String resultUri) throws RemoteException;

    void onConversionFailure(int errCode, String errMsg) throws RemoteException;
}
