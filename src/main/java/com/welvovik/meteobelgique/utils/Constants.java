package com.welvovik.meteobelgique.utils;

public class Constants {
    //ID for permanent notification.
    public static int NOTIF_PERMANENT = 0;

    //ID for alert notification.
    public static int NOTIF_ALERT = 1;
}
