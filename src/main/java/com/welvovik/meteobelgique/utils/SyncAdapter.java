/*
 * On each sync the system triggers, this logs the run, broadcasts a download request to the app's
 * receiver and, when the "alerte" preference is on, fetches a warnings JSON in the background with
 * Ion. The callback downloads the first warning's image, compares the keys of warnings that are
 * not prealerts against the semicolon-joined list saved under "latest", and posts one notification
 * for the keys not seen before. A single new warning gets a big-text notification; several get an
 * inbox-style summary. The saved key list is then replaced by the current one, so the next sync
 * only alerts on keys absent this time.
 */
package com.welvovik.meteobelgique.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvovik.meteobelgique.MyReceiver;
import com.welvovik.meteobelgique.NotifActivity;
import com.welvovik.meteobelgique.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Define a sync adapter for the app.
 *
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Kept so the broadcast, preference reads and notification building inside the asynchronous
     * callback can use it after onPerformSync has returned.
     */
    Context context;
    /**
     * Account manager
     */
    private final AccountManager mAccountManager;

    /**
     * Constructor. Obtains the account manager for later use.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        Log.e("********************", "onPerformSync for account[" + account.name + "]");
        SuperLog.log(System.currentTimeMillis(), "MISE A JOUR AUTOMATIQUE (c'est le systeme Android qui fait la demande toutes les deux heures, en fonction de la disponibilité du réseau)", context);
        try {
            // The data download itself is left to whatever receiver handles this action; a failure
            // here is only printed, so the alert check below still runs.
            Intent intent = new Intent();
            intent.setAction(MyReceiver.MY_INTENT_DOWNLOAD);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The preference defaults to true, so alerts are checked unless the user has switched them
        // off.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alerte", true)) {
            try {
                // The language is "nl" when the "nl" preference is set, otherwise the app's lang
                // string resource; the hashcode is Utils.md5(), which changes when the calendar
                // month changes.
                String finalUrl = "http://www.weather-service.example/jsonservice/warn.json.php?lang=" + (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nl", false) ? "nl" : context.getString(R.string.lang)) + "&hashcode=" + Utils.md5();
                // The request is asynchronous, so onPerformSync returns before the callback runs
                // and the sync is not kept open for it.
                Ion.with(context)
                        .load(finalUrl)
                        .setHandler(null)
                        .as(new TypeToken<ApiResponseAlertes>() {
                        })
                        .setCallback(new FutureCallback<ApiResponseAlertes>() {
                            @Override
                            public void onCompleted(Exception e, ApiResponseAlertes result) {
                                // An empty or missing warnings list is logged as a failed
                                // download, and "latest" is left untouched in that case.
                                if (result != null && result.warn != null && result.warn.size() >= 1) {
                                    // Relaxing the thread policy allows the blocking image
                                    // download below to run on the current thread.
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // The icon always comes from the first warning in the list,
                                    // even if it is a prealert or was already notified.
                                    String urlString = result.warn.get(0).url; // URL to call
                                    Bitmap myBitmap = null;

                                    // On an IOException myBitmap stays null and the notification
                                    // is posted without a large icon.
                                    try {
                                        URL url = new URL(urlString);
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        conn.setDoInput(true);
                                        conn.connect();
                                        InputStream is = conn.getInputStream();
                                        myBitmap = BitmapFactory.decodeStream(is);
                                        is.close();
                                        conn.disconnect();
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                    }
                                    NotificationCompat.Builder mBuilder;
                                    mBuilder =
                                            new NotificationCompat.Builder(context);
                                    Intent notifyIntent = new Intent(context, NotifActivity.class);

// Sets the Activity to start in a new, empty task
                                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // Request code 0 with FLAG_UPDATE_CURRENT makes every alert
                                    // reuse, and update, the same pending intent.
                                    PendingIntent contentIntent = PendingIntent.getActivity(context,
                                            0,
                                            notifyIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                    );
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                                    // With no saved list the default is empty, so on the first run
                                    // every non-prealert warning counts as new.
                                    String old = sp.getString("latest", "");
                                    ArrayList<Warn> toWarn = new ArrayList<Warn>();
                                    String latest = "";
                                    if (result != null && result.warn.size() != 0) {
                                        for (Warn aWarn : result.warn) {
                                            // Prealerts are left out of both the saved key list
                                            // and the notification.
                                            if (!aWarn.prealert)
                                                latest += aWarn.key_map + ";";
                                            // Prefixing ";" makes each key match only as a whole
                                            // entry: with old "A;B;" the search text is ";A;B;",
                                            // so key "B" is skipped while key "C" is added; key
                                            // "A" would not match inside "BA;".
                                            if (!(";" + old).contains(";" + aWarn.key_map + ";") && !aWarn.prealert) {
                                                toWarn.add(aWarn);
                                            }
                                        }
                                        // With exactly one new warning, its comment is the
                                        // expanded text, falling back to the start-end range when
                                        // the comment is empty.
                                        if (toWarn.size() == 1) {
                                            Warn warn = toWarn.get(0);
                                            String text = warn.comment;
                                            if (text.contentEquals("")) {
                                                text = warn.startdate + " - " + warn.enddate;
                                            }
                                            mBuilder = new NotificationCompat.Builder(context)
                                                    .setSmallIcon(R.drawable.ic_launcher)
                                                    .setLargeIcon(myBitmap)
                                                    .setContentTitle(warn.label)
                                                    .setContentText(warn.startdate + " - " + warn.enddate)
                                                    .setStyle(new NotificationCompat.BigTextStyle()
                                                            .bigText(text)) // Moves events into the big view
                                                    .setContentIntent(contentIntent);
                                            mBuilder.setAutoCancel(true);
                                            NotificationManager notificationManager = (NotificationManager)
                                                    context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            // Both branches use the same notification id, so a
                                            // newer alert replaces the previous alert notification
                                            // instead of stacking.
                                            notificationManager.notify(Constants.NOTIF_ALERT, mBuilder.build());
                                        } else if (toWarn.size() > 1) {
                                            mBuilder = new NotificationCompat.Builder(context)
                                                    .setSmallIcon(R.drawable.ic_launcher)
                                                    .setLargeIcon(myBitmap)
                                                    .setContentTitle(context.getResources()
                                                            .getString(R.string.app_name))
                                                    .setContentText(toWarn.size() + " " + context.getString(R.string.alertes))
                                                    .setContentIntent(contentIntent);
                                            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                                            for (Warn aWarn : toWarn) {
                                                inboxStyle.addLine(Html.fromHtml("<b>" + aWarn.label + "</b>: " + aWarn.startdate + " - " + aWarn.enddate));
                                            }
                                            mBuilder.setStyle(inboxStyle);
                                            // The number badge repeats the count of new warnings,
                                            // for example 3 for three unseen keys.
                                            mBuilder.setNumber(toWarn.size());
                                            mBuilder.setAutoCancel(true);
                                            NotificationManager notificationManager = (NotificationManager)
                                                    context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(Constants.NOTIF_ALERT, mBuilder.build());
                                        }
                                    }
                                    // The list is rewritten even when nothing new was found, so a
                                    // warning that disappears and later returns is notified again;
                                    // commit writes it synchronously.
                                    sp.edit().putString("latest", latest).commit();
                                    SuperLog.log(System.currentTimeMillis(), "Téléchargement warn.json.php OK", context);
                                } else
                                    SuperLog.log(System.currentTimeMillis(), "Téléchargement warn.json.php échoué", context);
                            }
                        });
            } catch (Exception e) {
                // Only errors raised while building the request land here; failures of the request
                // itself reach the callback.
                e.printStackTrace();
            }
        }
    }
}
