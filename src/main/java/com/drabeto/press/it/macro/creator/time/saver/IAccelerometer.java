package com.drabeto.press.it.macro.creator.time.saver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for sending shake commands.
 * 
 * **/
public interface IAccelerometer extends IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IAccelerometer {
		/**
		 * Both sides must use this exact string. enforceInterface rejects any call whose token
		 * differs.
		 */
		private static final String DESCRIPTOR = "com.drabeto.press.it.macro.creator.time.saver.IAccelerometer";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.drabeto.press.it.macro.creator.time.saver.IAccelerometer interface,
		 * generating a proxy if needed.
		 */
		public static IAccelerometer asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Callers in the same process get the Stub itself with no parceling. Other callers get
			// a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IAccelerometer))) {
				return ((IAccelerometer) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_shake: {
				data.enforceInterface(DESCRIPTOR);
				// The boolean travels as an int, where nonzero means true. The read order must
				// match the write order in Proxy.shake.
				boolean doWeShake = (0 != data.readInt());
				int screenId = data.readInt();
				// No reply is written, which matches the proxy passing a null reply.
				this.shake(doWeShake, screenId);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAccelerometer {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/** This is the public API for shaking */
			public void shake(boolean doWeShake, int screenId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((doWeShake) ? (1) : (0)));
					_data.writeInt(screenId);
					// The call returns without waiting for the remote side.
					mRemote.transact(Stub.TRANSACTION_shake, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}
		}

		/**
		 * This code has to match the case handled in onTransact.
		 */
		static final int TRANSACTION_shake = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	/** This is the public API for shaking */
	public void shake(boolean doWeShake, int screenId) throws RemoteException;
}
