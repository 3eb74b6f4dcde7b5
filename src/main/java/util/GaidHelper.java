/*
 * Binds to the advertising-id service, waits up to ten seconds on a one-slot queue for its binder,
 * then makes one raw transaction and reads the id string from the reply. The caller's thread
 * blocks during the wait, and onServiceConnected is delivered on the main thread, so a call from
 * the main thread can only time out. Once the bind succeeds, the finally block recycles both
 * parcels and unbinds on every path.
 */
package util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reads the advertising id from Google Play services over its binder, without Google's client library. */
public class GaidHelper {

    public static String getGaid(Context context) throws Exception {
        // getPackageInfo throws NameNotFoundException when the Play Store package is absent,
        // ending the call before any binding.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        // Capacity one: the first binder delivered is kept and later offers are dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not found");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // null here means onServiceConnected did not run within the ten seconds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service did not connect");
            }
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // FIRST_CALL_TRANSACTION equals 1 and selects the service's first method; the test's
            // fake binder returns an id only for code 1.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply, so readString
            // runs only on a clean reply.
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
