/*
 * Bound service that gives the system the binder of a newly created SyncAuthenticator on each
 * bind.
 */
package com.welvovik.meteobelgique.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncAuthService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        SyncAuthenticator syncAuthenticator = new SyncAuthenticator(this);
        return syncAuthenticator.getIBinder();      //Returning binder obj created
    }
}
