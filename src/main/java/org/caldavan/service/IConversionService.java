/*
 * Defines the Binder interface through which a client asks the conversion service to convert a
 * Uri, and adds or removes the callback that receives results. Stub, extended by the service,
 * decodes each incoming transaction and calls the matching method. Proxy, used by a client in
 * another process, encodes each call and waits for the reply. A client chooses between them by
 * calling queryLocalInterface on the binder its connection receives. All three calls carry an
 * interface token and get back a reply that holds only an exception header.
 */
package org.caldavan.service;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConversionService extends IInterface {
    abstract class Stub extends Binder implements IConversionService {
        /**
         * convert uses FIRST_CALL_TRANSACTION, registerCallback the next code, and
         * unregisterCallback the one after that.
         */
        private static final int DEFAULT_CODE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Attaching the descriptor makes queryLocalInterface with the same string return this
            // stub within its own process. That is how the client avoids a Proxy there.
            super.attachInterface(this, "org.caldavan.service.IConversionService");
        }

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                switch (code) {
                    case INTERFACE_TRANSACTION -> {
                        reply.writeString("org.caldavan.service.IConversionService");
                        return true;
                    }
                    case DEFAULT_CODE -> {
                        data.enforceInterface("org.caldavan.service.IConversionService");
                        // A nullable Uri is sent as an int flag (1 means a Uri follows, 0 means
                        // null). This must match Proxy.convert.
                        Uri _arg0 = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                        this.convert(_arg0);
                        // writeNoException writes the header that Proxy's readException reads
                        // before it returns normally.
                        reply.writeNoException();
                        return true;
                    }
                    case DEFAULT_CODE + 1 -> {
                        data.enforceInterface("org.caldavan.service.IConversionService");
                        IConversionCallback _arg0 = null;
                        // The same process gets the local stub back, and another process gets a
                        // Proxy. A null binder becomes a null callback, which the service
                        // ignores.
                        IBinder binder = data.readStrongBinder();
                        if (binder != null) {
                            IInterface iin = binder.queryLocalInterface("org.caldavan.service.IConversionCallback");
                            if (iin instanceof IConversionCallback) {
                                _arg0 = (IConversionCallback) iin;
                            } else {
                                _arg0 = new IConversionCallback.Stub.Proxy(binder);
                            }
                        }
                        this.registerCallback(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case DEFAULT_CODE + 2 -> {
                        data.enforceInterface("org.caldavan.service.IConversionService");
                        IConversionCallback _arg0 = null;
                        // Decoded as in registration. A new Proxy may wrap the binder here, but
                        // RemoteCallbackList matches entries by binder, so this still removes the
                        // callback registered earlier.
                        IBinder binder = data.readStrongBinder();
                        if (binder != null) {
                            IInterface iin = binder.queryLocalInterface("org.caldavan.service.IConversionCallback");
                            if (iin instanceof IConversionCallback) {
                                _arg0 = (IConversionCallback) iin;
                            } else {
                                _arg0 = new IConversionCallback.Stub.Proxy(binder);
                            }
                        }
                        this.unregisterCallback(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                }
                // Codes outside the three fall through to Binder.
                return super.onTransact(code, data, reply, flags);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }

        /**
         * Each call passes flags 0, so transact blocks the caller until the service's onTransact
         * has returned and filled the reply.
         */
        public static final class Proxy implements IConversionService {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void convert(Uri source) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.caldavan.service.IConversionService");
                    if (source != null) {
                        data.writeInt(1);
                        // Uri.writeToParcel writes the form that Uri.CREATOR reads back in Stub.
                        source.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // For convert the service only queues a task, so this returns before the
                    // conversion is done. The result arrives later through the callback.
                    this.remote.transact(Stub.DEFAULT_CODE, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply in place of
                    // the no-exception header.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so neither leaks from the pool when
                    // transact throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IConversionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.caldavan.service.IConversionService");
                    // asBinder gives the Stub itself for the client's callback. A null callback is
                    // written as a null binder, which Stub turns back into a null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(Stub.DEFAULT_CODE + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IConversionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.caldavan.service.IConversionService");
                    // Must send the same binder as registration, because the service's list
                    // matches entries by binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(Stub.DEFAULT_CODE + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void convert(Uri source) throws RemoteException;

    void registerCallback(IConversionCallback callback) throws RemoteException;

    void unregisterCallback(IConversionCallback callback) throws RemoteException;
}
