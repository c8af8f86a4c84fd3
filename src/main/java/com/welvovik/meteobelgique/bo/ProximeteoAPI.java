package com.welvovik.meteobelgique.bo;

/**
 * Hourly forecast entry; hour is a four-digit "HHmm" string such as "1700".
 */
public class ProximeteoAPI {
    public int id_mobile; //1
    public int temp; // "13"
    public boolean separator; //false
    public String day; //2019-04-04
    public String day_label; // "jeudi 4 avril 2019"
    public String hour; // "1700"
    public int ppcp; // "2"
    public String qpcp; // "2.4"

    /**
     * Wind speeds can hold decimals such as "3.6", so parsing them as int fails.
     */
    public String wind_speed_from; //"3.6"  à convertir en int ___
    public String wind_speed_to; // "14.4" à convertir en int ___
    public String wind_direction;//"S"
    public int id_rweather; //1
    public String pictoprefix;

}
