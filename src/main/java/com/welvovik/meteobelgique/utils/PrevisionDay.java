/*
 * Day forecast with one ppcp int, one wind range and direction, min and max as strings, and
 * pictoprefix defaulting to empty.
 */
package com.welvovik.meteobelgique.utils;

public class PrevisionDay {
    public String date;
    public String day;
    public int ppcp;
    public String wind_speed_from;
    public String wind_speed_to;
    public String wind_direction;
    public String min;
    public String max;
    public String comment;
    public String pictoprefix = "";
    public long lastupdate;
    public String id_mobile;

}
