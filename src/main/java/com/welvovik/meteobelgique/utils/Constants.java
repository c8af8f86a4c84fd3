package com.welvovik.meteobelgique.utils;

/**
 * The notification ids must differ, or posting one notification replaces the other.
 */
public class Constants {
    //ID for permanent notification.
    public static int NOTIF_PERMANENT = 0;

    //ID for alert notification.
    public static int NOTIF_ALERT = 1;

    //Account type and provider authority of the alert sync (res/xml/authenticator, syncadapter).
    public static final String ACCOUNT_TYPE = "com.welvovik.meteobelgique";
    public static final String AUTHORITY = "com.welvovik.meteobelgique.provider";
}
