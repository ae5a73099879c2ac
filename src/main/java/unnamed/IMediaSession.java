/*
 * Defines a two-method media session interface carried over Android Binder IPC. The nested class a
 * turns a raw IBinder into an IMediaSession through u. It returns the in-process object when the
 * binder has one and otherwise wraps the binder in the proxy a_2. The proxy puts each call into a
 * Parcel headed by the interface descriptor, sends it with transact and unpacks the reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.session.IMediaControllerCallback;
import android.view.KeyEvent;

public interface IMediaSession extends IInterface {
    boolean j(KeyEvent event) throws RemoteException;

    void f(IMediaControllerCallback callback) throws RemoteException;

    public static abstract class a extends Binder implements IMediaSession {
        /**
         * Returns null for a null binder, and gives a proxy rather than a cast when the local
         * interface is missing or is not an IMediaSession.
         */
        public static IMediaSession u(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("android.support.v4.media.session.IMediaSession");
            if (localInterface == null || !(localInterface instanceof IMediaSession)) {
                return new a_2(binder);
            }
            return (IMediaSession) localInterface;
        }

        /**
         * Client-side proxy; every call goes through the single IBinder held in a.
         */
        public static class a_2 implements IMediaSession {
            public IBinder a;

            public a_2(IBinder binder) {
                this.a = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }

            /**
             * Sends transaction code 3 with the callback's binder, or a null binder when callback
             * is null, and returns once readException finds no exception in the reply.
             */
            @Override
            public void f(IMediaControllerCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.media.session.IMediaSession");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.a.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean j(KeyEvent keyEvent) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.media.session.IMediaSession");
                    // An int flag goes ahead of the event so the receiver can tell whether one
                    // follows: 1 then the KeyEvent, or 0 alone for null.
                    if (keyEvent != null) {
                        data.writeInt(1);
                        keyEvent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.a.transact(2, data, reply, 0);
                    reply.readException();
                    // Any nonzero reply int yields true; only 0 yields false.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
