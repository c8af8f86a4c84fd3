package com.welvovik.meteobelgique.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Creates the alert sync adapter once and hands its binder to the sync manager.
 */
public class SyncService extends Service {
    private static final Object LOCK = new Object();
    static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock keeps a single adapter for the process, even if the service is created again.
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // syncAdapter is static and set in onCreate, which runs before onBind, so every bind gets
        // the same binder.
        return syncAdapter.getSyncAdapterBinder();
    }
}
