/*
 * Forecast entry with public fields; pictoprefix defaults to an empty string and id_mobile to -1.
 */
package com.welvovik.meteobelgique.utils;

public class Prevision {
    public String time;
    public String type;

    public String day;
    public String symbol_cover_day;
    public String comment;
    public String wind_speed_from;
    public String wind_speed_to;
    public String wind_direction;
    public String pictoprefix="";
    public int id_mobile=-1;
    public int temp;
    public int ppcp; //%
}
