/*
 * Refreshes cached weather data whenever a broadcast with an action arrives. It derives one
 * location query from preferences and starts two independent Ion requests. Rain data is cached as
 * is. The forecast is cached, pushed to the home-screen widgets and optionally shown as a
 * permanent notification. Other components learn of completion through the MY_INTENT_UPDATE
 * broadcast, and the two callbacks run in whatever order the responses arrive.
 */
package com.welvovik.meteobelgique;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvovik.meteobelgique.utils.ApiResponse;
import com.welvovik.meteobelgique.utils.ApiResponseRaindata;
import com.welvovik.meteobelgique.utils.Constants;
import com.welvovik.meteobelgique.utils.Prevision;
import com.welvovik.meteobelgique.utils.PrevisionAmPm;
import com.welvovik.meteobelgique.utils.SuperLog;
import com.welvovik.meteobelgique.utils.Utils;

public class MyReceiver extends BroadcastReceiver {

	public static final String MY_INTENT_DOWNLOAD = "com.WelvoVik.MY_METEO_DOWNLOAD_INTENT";
	public static final String MY_INTENT_UPDATE = "com.WelvoVik.MY_METO_UPDATE_INTENT";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent.getAction() != null) {
			// The default query is the postcode, taken as the first four characters of the stored
			// position. That text must start with a four-digit code, as the default and
			// PostCodeDialogFragment's entries do, so "1000 ..." gives "cp=1000".
			String location = "cp=";
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String value = prefs.getString("pos", "1000 Bruxelles/Brussels");
			final String cp = value.substring(0, 4);
			location += cp;
			final boolean gps = prefs.getBoolean("autoLocation", true);
			// With automatic location on and both coordinates stored, the coordinate query
			// replaces the postcode. -200 marks an unset coordinate and lies outside the valid
			// latitude and longitude ranges.
			if (gps) {
				final double lat = prefs.getFloat("lat", -200f);
				final double lon = prefs.getFloat("lon", -200f);
				if (lat != -200f && lon != -200f) {
					location = "lat=" + lat + "&lng=" + lon;
				}
			}
			SuperLog.log(System.currentTimeMillis(), "Location: " + location, context);
			//Rainfall
			Ion.with(context).load("http://www.meteobelgium.be/jsonservice/raindata.json.php?" + location + "&hashcode=" + Utils.md5()).as(new TypeToken<ApiResponseRaindata>() {
			}).setCallback(new FutureCallback<ApiResponseRaindata>() {
				@Override
				public void onCompleted(final Exception e, final ApiResponseRaindata result) {
					if (e != null) {
						e.printStackTrace();
					}
					if (result != null) {
						try {
							Utils.cacheToSd(new Gson().toJson(result), "cacheRainData", context);
							SuperLog.log(System.currentTimeMillis(), "RainData OK", context);
						} catch (final Exception ee) {
							ee.printStackTrace();
						}
					} else {
						SuperLog.log(System.currentTimeMillis(), "RainData FAILURE", context);
					}
				}
			});

			//Prevision
			String lang;
			// The nl preference forces Dutch. Otherwise the language comes from the locale's
			// string resource.
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nl", false)) {
				lang = "nl";
			} else {
				lang = context.getString(R.string.lang);
			}
			final String url = "http://www.meteobelgium.be/jsonservice/forecast_v6.json.php?" + location + "&lang=" + lang + "&hashcode=" + Utils.md5();
			Log.e("CVE", url);
			final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			// Turning notifications off removes the permanent one right away, without waiting for
			// the forecast.
			if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notif", false)) {
				notificationManager.cancel(Constants.NOTIF_PERMANENT);
			}
			Ion.with(context).load(url).as(new TypeToken<ApiResponse>() {
			}).setCallback(new FutureCallback<ApiResponse>() {
				@Override
				public void onCompleted(final Exception e, final ApiResponse result) {
					try {
						// Listeners are told here and again after the catch, so they hear of
						// completion even when the processing below throws.
						Intent intent = new Intent();
						intent.setAction(MyReceiver.MY_INTENT_UPDATE);
						context.sendBroadcast(intent);
						if (result != null) {
							Utils.cacheToSd(new Gson().toJson(result), "cache", context);
							// Explicit update broadcast to the widget provider, carrying all its
							// widget ids, so each placed widget redraws from the new cache.
							intent = new Intent(context, MyAppWidgetProvider.class);
							intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
							final int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MyAppWidgetProvider.class));
							intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
							context.sendBroadcast(intent);
							if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notif", false)) {
								final Gson gson = new Gson();
								// Notification content comes from the first zone and its first day
								// only. An empty zone or day list throws and ends in the failure
								// log.
								final Prevision p = result.zones.get(0).today.get(0);
								// The icon drawable is named "i_" plus the forecast's id_mobile;
								// an unknown id gives resource 0, and the app icon stands in.
								int resId = context.getResources().getIdentifier("i_" + p.id_mobile, "drawable", context.getPackageName());
								if (resId == 0) {
									resId = R.drawable.ic_launcher;
								}
								Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
								String s = "";
								// Builds one segment per day: day "Monday", min 5 and max 12 give
								// "Mon: 5/12°C - ". The separator also trails the last day.
								for (final PrevisionAmPm aPrev : result.zones.get(0).forecast_am_pm) {
									s = s + aPrev.day.substring(0, 3) + ": " + aPrev.min + "/" + aPrev.max + "°C - ";
								}
								final Resources res = context.getResources();
								// The icon is scaled to the platform's large notification icon
								// size without filtering.
								final int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
								final int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
								bm = Bitmap.createScaledBitmap(bm, width, height, false);
								final Intent i = new Intent(context, MainActivity.class);
								// Tapping opens MainActivity in a fresh task and clears any
								// existing one.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
								// Ongoing, so the user cannot swipe it away. The title pairs the
								// temperature with the stored position text even when coordinates
								// were used.
								final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(resId).setLargeIcon(bm).setContentTitle(p.temp + "°C - " + value).setStyle(new NotificationCompat.BigTextStyle().bigText(p.comment)).setContentText(s).setContentIntent(contentIntent).setOngoing(true);
								notificationManager.notify(Constants.NOTIF_PERMANENT, mBuilder.build());
							}
						}
						SuperLog.log(System.currentTimeMillis(), "forecast OK", context);
					} catch (final Exception ee) {
						ee.printStackTrace();
						SuperLog.log(System.currentTimeMillis(), "forecast ECHEC", context);
					}
					Intent intent = new Intent();
					intent.setAction(MyReceiver.MY_INTENT_UPDATE);
					context.sendBroadcast(intent);
				}
			});
		}
	}

}
