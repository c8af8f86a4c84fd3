/*
 * Row data read by ProxyAdapter: hour, temp, ppcp and wind fields fill text views, and pictoprefix
 * with id_mobile picks the icon.
 */
package com.welvovik.meteobelgique.utils;

public class ProximeteoAPI {
   public String hour;
    public String day;
    public int temp;
    public int id_rweather;
    public int ppcp;
    public  String wind_direction;
    public String wind_speed;
    public String qpcp;
    public int id_mobile;
    public String pictoprefix;
}
