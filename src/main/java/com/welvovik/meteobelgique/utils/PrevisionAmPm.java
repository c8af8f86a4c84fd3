/*
 * One day's forecast where chance, wind range, direction and icon id each come as _am and _pm
 * string fields, alongside shared min, max, comment and lastupdate.
 */
package com.welvovik.meteobelgique.utils;

public class PrevisionAmPm {
    public String date;
    public String day;
    public String ppcp_am;
    public String ppcp_pm;
    public String wind_speed_from_am;
    public String wind_speed_from_pm;
    public String wind_speed_to_am;
    public String wind_speed_to_pm;
    public String wind_direction_am;
    public String wind_direction_pm;
    public String min;
    public String max;
    public String comment;
    public String pictoprefix = "";
    public long lastupdate;
    public String id_mobile_am;
    public String id_mobile_pm;

}
