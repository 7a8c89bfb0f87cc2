/*
 * Finds an advertising ID, caches it in a static field and through SPUtils, and hands it to
 * waiting callbacks. A lookup first calls the Play services AdvertisingIdClient through
 * reflection. If that yields nothing, it binds the identifier service directly and makes raw
 * binder transactions. Both routes end in doWhenGaidReady, which caches the ID, notifies every
 * registered Callback once and clears the set. The lookup blocks, so it is started on a background
 * thread, either as this AsyncTask or as a plain thread from getCachedGaid(Context, Callback).
 */
package tv.danmaku.cc.media.player.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

public class GaidUtils extends AsyncTask<Context, Void, Void> {

    private static final String TAG = "GaidUtils";
    /**
     * Callbacks waiting for an ID; as a HashSet it registers the same callback only once, and each
     * entry is called at most once before the set is emptied.
     */
    private static HashSet<Callback> sCallbackSet = new HashSet<>();

    private static final String KEY_GAID_CACHED = "gaid_cached";
    /**
     * In-memory copy of the ID; it is null until loaded from SPUtils or set by cacheGaid.
     */
    private static String GaidId;
    /**
     * Set by the first getCachedGaid(Context, Callback) call that finds no ID and never reset, so
     * that method starts at most one lookup thread per process.
     */
    private static boolean inited = false;

    /**
     * Starts a lookup only when neither memory nor the SPUtils store holds an ID.
     */
    public static void initGaid(Context context) {
        if (getCachedGaid() == null) {
            requestGaid(context);
        }
    }

    private static void requestGaid(Context context) {
        GaidUtils task = new GaidUtils();
        // On the main thread the blocking lookup is handed to the AsyncTask; on any other thread
        // doInBackground runs synchronously on the caller.
        if (isOnUiThread()) {
            task.execute(context);
        } else {
            task.doInBackground(context);
        }
    }

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public interface Callback {
        void done(String gaid);
    }

    /**
     * Persists under KEY_GAID_CACHED so that later process starts find the ID through
     * getCachedGaid without a new lookup.
     */
    private static void cacheGaid(String value) {
        Log.i(TAG, "cache gaid " + value);
        GaidId = value;
        SPUtils.setSwicherString(KEY_GAID_CACHED, GaidId);
    }

    private static void doWhenGaidReady(Context context, final String newGaid) {
        cacheGaid(newGaid);
        // Callbacks run on whichever thread found the ID and are then cleared, so a callback must
        // register again to hear of a later ID.
        for (Callback callback : sCallbackSet) {
            if (null != callback) {
                callback.done(newGaid);
            }
        }
        sCallbackSet.clear();
    }

    /**
     * Reads SPUtils only while the field is null; once a value is loaded it is not read again.
     */
    private static String getCachedGaid() {
        if (GaidId == null) {
            GaidId = SPUtils.getSwitcherValueString(KEY_GAID_CACHED, null);
        }
        return GaidId;
    }

    /**
     * Registers the callback before reading, so a lookup started here can reach it. Returns the
     * cached value at once, which may be null or empty. If an ID is already cached, the callback
     * stays queued until some later doWhenGaidReady runs.
     */
    static String getCachedGaid(final Context context, Callback callback) {
        if (callback != null) {
            sCallbackSet.add(callback);
        }
        String gaid = getCachedGaid();
        if (StringUtil.isNullOrEmpty(gaid)&&!inited){
            inited = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The binder route is tried when the client route returns null or empty, and
                    // that includes the empty string it returns when ad tracking is limited.
                    if (TextUtils.isEmpty(getFromPlayServiceClient(context))) {
                        getFromBindService(context);
                    }
                }
            }).start();
        }
        return gaid;
    }

    /**
     * Returns true only if both the services package and the store package resolve to package and
     * application info; any lookup that throws lands in the catch and yields false.
     */
    static boolean hasInstalledGooglePlayServices(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            info = pm.getPackageInfo("com.google.android.gms", 0);
            Log.i(TAG,"gms pkgInfo: " + info);
            ApplicationInfo i2 = pm.getApplicationInfo("com.google.android.gms", 0);
            Log.i(TAG,"gms appInfo: " + i2);
            PackageInfo info1 = null;
            info1 = pm.getPackageInfo("com.android.vending", 0);
            Log.i(TAG,"store pkgInfo: " + info1);
            ApplicationInfo i1 = pm.getApplicationInfo("com.android.vending", 0);
            Log.i(TAG,"store appInfo: " + i1);
            return true;
        } catch (Throwable e) {
            Log.d(TAG, "Google Play services is missing.");
        }
        return false;
    }

    private static String getFromPlayServiceClient(Context context) {
        String id = null;
        try {
            Log.i(TAG,"get From play service start");
            // Reflection means the client library is not needed at compile time; if it is absent,
            // the lookup throws, the catch logs it and null is returned.
            Class AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = AdvertisingIdClient.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            Object AdvertisingIdInfo = getAdvertisingIdInfo.invoke(null, context);
            Class infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getId = infoClass.getDeclaredMethod("getId");
            id = (String) getId.invoke(AdvertisingIdInfo);
            // The ID is URL-encoded as UTF-8 before it is cached and passed to callbacks.
            id = URLEncoder.encode(id, "UTF-8");
            Method isLimitAdTrackingEnabled = infoClass.getDeclaredMethod("isLimitAdTrackingEnabled");
            boolean limit = (Boolean) isLimitAdTrackingEnabled.invoke(AdvertisingIdInfo);
            Log.i(TAG, "id:" + id + " / limit:" + limit);
            // With limited tracking it returns an empty string and caches nothing.
            if (limit) {
                Log.w(TAG, "gaid limited");
                return "";
            }
            if (!TextUtils.isEmpty(id)) {
                doWhenGaidReady(context, id);
            }
        } catch (Throwable e) {
            Log.d(TAG, "getFromPlayServiceClient", e);
        }
        return id;
    }

    /**
     * A true result from bindService means the connection is pending; getBinder then waits until
     * onServiceConnected delivers the binder.
     */
    private static void getFromBindService(final Context context) {
        Log.i(TAG,"get From Bind Service");
        if (hasInstalledGooglePlayServices(context)) {
            AdvertisingConnection connection = new AdvertisingConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            try {
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        new AdvertisingInterface(connection.getBinder()).getId(context);
                    } catch (Throwable e) {
                        Log.w(TAG, "getFromBindService AdvertisingInterface getId", e);
                    } finally {
                        // Unbinding happens in finally, whether getId returned or threw, but only
                        // after a successful bind.
                        try {
                            context.unbindService(connection);
                        } catch (Throwable t) {
                            Log.w(TAG, "unBindService AdvertisingInterface getId", t);
                        }
                    }
                }
            } catch (Throwable t) {
                Log.d(TAG, "getFromBindService", t);
            }
        }
    }

    /**
     * Passes the binder from the connection callback to the thread waiting in getBinder through a
     * queue that holds one item.
     */
    private final static class AdvertisingConnection implements ServiceConnection {

        boolean retrieved = false;
        /**
         * With capacity one, put blocks if a second binder arrives before the first is taken.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (Throwable e) {
                Log.d(TAG, "AdvertisingConnection onServiceConnected", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws InterruptedException {
            // Each connection gives out its binder once; a second call throws
            // IllegalStateException.
            if (this.retrieved) throw new IllegalStateException();
            this.retrieved = true;
            // take has no timeout, so the caller waits as long as the service takes to connect.
            return this.queue.take();
        }
    }

    private final static class AdvertisingInterface implements IInterface {
        private IBinder binder;

        AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        /**
         * The first transaction reads the ID string. The second resends the same data parcel, now
         * holding the token and then an int 0, and reads a flag from the same reply parcel, where
         * nonzero means limited.
         */
        public void getId(Context context) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id = null;
            boolean limit = false;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // readException rethrows a remote error into the catch. An ID read before a
                // failure in the second step is kept, with limit still false.
                reply.readException();
                id = reply.readString();
                data.writeInt(0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limit = (0 != reply.readInt());
            } catch (Throwable e) {
                Log.d(TAG, "AdvertisingInterface getId", e);
            } finally {
                // Recycling in finally returns both parcels to the pool even when a transaction
                // throws.
                reply.recycle();
                data.recycle();
            }
            Log.d(TAG, "id:" + id + " / limit:" + limit);
            // The ID is cached and sent to callbacks only if it is non-empty and not limited.
            if (!TextUtils.isEmpty(id) && !limit) {
                doWhenGaidReady(context, id);
            }
        }
    }

    @Override
    protected Void doInBackground(Context... params) {
        // Only the first Context is used, running the same two-step lookup as the thread in
        // getCachedGaid.
        if (params != null && params.length > 0) {
            if (TextUtils.isEmpty(getFromPlayServiceClient(params[0]))) {
                getFromBindService(params[0]);
            }
        }
        return null;
    }
}
