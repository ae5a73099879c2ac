/*
 * Defines a one-method Binder interface that reports whether a service is ready. Stub is the
 * service side: onTransact unpacks call code 1, runs isReady and writes the answer as an int.
 * Proxy is the client side: it writes the interface token, sends code 1 and reads the int back.
 * asInterface chooses between them, returning the local object when the binder is in the same
 * process and a new Proxy otherwise.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIsolatedService extends IInterface
{
    boolean isReady() throws RemoteException;

    public abstract static class Stub extends Binder implements IIsolatedService
    {
        public static IIsolatedService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Registers this object under its descriptor, so queryLocalInterface in asInterface can
         * hand it back directly.
         */
        public Stub() {
            this.attachInterface(this, "com.kimchangyoun.rootbeerFresh.IIsolatedService");
        }

        public static IIsolatedService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.kimchangyoun.rootbeerFresh.IIsolatedService");
            if (queryLocalInterface != null && queryLocalInterface instanceof IIsolatedService) {
                return (IIsolatedService)queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            // Code 1 runs isReady. One other code only replies with the descriptor string. Every
            // other code falls through to Binder's default handling.
            if (n != 1) {
                if (n == 1598968902) {
                    parcel2.writeString("com.kimchangyoun.rootbeerFresh.IIsolatedService");
                    return true;
                }
            }
            else {
                parcel.enforceInterface("com.kimchangyoun.rootbeerFresh.IIsolatedService");
                final boolean ready = this.isReady();
                parcel2.writeNoException();
                parcel2.writeInt(ready ? 1 : 0);
                return true;
            }
            return super.onTransact(n, parcel, parcel2, n2);
        }

        public static class Proxy implements IIsolatedService
        {
            /**
             * Used only when transact returns false; nothing in this file assigns it.
             */
            public static IIsolatedService defaultImpl;
            public IBinder remote;

            public Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isReady() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                boolean b;
                try {
                    obtain.writeInterfaceToken("com.kimchangyoun.rootbeerFresh.IIsolatedService");
                    // When transact returns false and a fallback is set, the call is delegated to
                    // it. Otherwise the reply is read, and readException rethrows any exception
                    // the service wrote.
                    if (!this.remote.transact(1, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        b = Stub.getDefaultImpl().isReady();
                        return b;
                    }
                    obtain2.readException();
                    b = (obtain2.readInt() != 0);
                    return b;
                }
                finally {
                    // Both parcels are recycled on every path, including the early fallback
                    // return.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
