/*
 * Plain data holder for one forecast day split into morning and afternoon, keeping numbers as
 * strings, as the sample comments show.
 */
package com.welvovik.meteobelgique.bo;

public class PrevisionAmPm {
    public String date;
    public String day;
    public String max;
    public String min;
    public String wind_direction_am_label; // "Nord-Ouest"
    public String wind_direction_am; // "NW"
    public String wind_direction_pm; // "NW"
    public String wind_direction_pm_label; // "Nord-Ouest"
    public String wind_speed_from_am; // "2"
    public String wind_speed_from_pm; // "2"
    public String wind_speed_to_am; // "16"
    public String wind_speed_to_pm; // "16"
    public String comment; // "Le week-end sera très frais et sec."
    public String ppcp; // "2"

    /**
     * Per-half precipitation values sit beside the whole-day ppcp, all as strings.
     */
    public String ppcp_am;
    public String ppcp_pm;

    public String id_mobile;
    public String id_mobile_am;
    public String id_mobile_pm;
    public String pictoprefix = "";
    /**
     * The only non-string field; pictoprefix above starts empty rather than null.
     */
    public long lastupdate;


}
