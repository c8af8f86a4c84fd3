/*
 * Static helpers: opening a URL stream, saving strings to the default shared preferences, MD5
 * hashing for the device id and for a month-based token, switching an activity's locale, reading
 * the "Pro" flag and formatting a timestamp. The no-argument md5() supplies the hashcode parameter
 * that the sync adapter sends with its warnings request.
 */
package com.welvovik.meteobelgique.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    /**
     * Returns a stream opened directly on the URL, or null if opening fails; the caller owns the
     * stream and must close it.
     */
    public static InputStream DownloadGifAndCacheToSd(String url, String id, Context c) {
        InputStream result = null;
        try {
            result = new URL(url).openStream();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Saves the string under id and returns true only when it is non-null, non-empty and not the
     * literal "null"; otherwise nothing is written and false is returned. apply writes in the
     * background.
     */
    public static boolean cacheToSd(String string, String id, Context c) {
        boolean result = false;
        if ((string != null) && (string.length() != 0) && (!string.contentEquals("null"))) {
            PreferenceManager.getDefaultSharedPreferences(c).edit().putString(id, string).apply();
            result = true;
        }
        return result;
    }

    /**
     * @param context used to access "Secure.ANDROID_ID"
     * @return the MD5 hash of "Secure.ANDROID_ID" or its first 32 characters
     * if hashing fails
     */
    public static final String getDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(android_id.getBytes(), 0, android_id.length());
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            // The format pads to 32 uppercase hex digits, so a digest whose leading byte is 0x0A
            // still starts with "0A".
            android_id = String.format("%032X", bigInt);
        } catch (NoSuchAlgorithmException e) {
            // if fails, just take the old ANDROID_ID but not more than 32 caracters
            android_id = android_id.substring(0, 32);
        }
        return android_id;
    }

    public static final String md5() {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence the +1: for the month at index 2 the hashed text is
        // "3MB$" followed by the four-digit year, read in device-local time.
        return md5((cal.get(Calendar.MONTH) + 1) + "MB$" + cal.get(Calendar.YEAR));
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java
                    .security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, and the padding keeps two
                // digits, so byte 0x05 gives "05"; the result is 32 lowercase hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers then get an empty string.
        return "";
    }

    /**
     * Sets the JVM default locale, applies a configuration carrying only that locale to the
     * activity's base resources, then calls onConfigurationChanged directly so the activity can
     * refresh its views.
     */
    public static void setLang(Activity context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getBaseContext().getResources().updateConfiguration(config, context.getBaseContext().getResources().getDisplayMetrics());
        context.onConfigurationChanged(config);
    }

    public static boolean isPro(Context c) {
        // Defaults to false when the flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("Pro", false);
    }

    public static String getFormattedDate(long lastConsoUpdate, Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastConsoUpdate);

        String DATE_FORMAT_NOW = "EEE dd MMM";
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.getDefault());
        String DATE_FORMAT_TIME = "HH:mm";
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdft = new SimpleDateFormat(DATE_FORMAT_TIME, Locale.getDefault());
        // Gives the abbreviated weekday, two-digit day and short month, then 24-hour time, joined
        // by " - ", with names in the default locale.
        return sdf.format(c.getTime()) + " - " + sdft.format(c.getTime());
    }

}
