/*
 * Plain data holder for the current day's conditions; the field comments show sample values, with
 * most numbers kept as strings.
 */
package com.welvovik.meteobelgique.bo;

public class Prevision {
    public String day; // "vendredi 5 avril 2019"
    public String type; // "TODAY"
    public int temp; // 14
    public int temp_feel_now; // 14
    public String min; // "6"
    public String max; // "18"
    public String wind_speed_to; // "8"
    public String wind_direction; // "N"
    public String wind_direction_long; // "North"
    public String sun_set; // "20:19"
    public String sun_rise; // "08:35"
    public String moon_phase; // "WANING_GIBBOUS"
    public String allergy_level; // "3"
    public String allergy_type; // "BIRCH"
    public String symbol_label_now; // "-"
    public String comment; // "Lundi, le temps sera sec et ensoleillé."
    public int ppcp; // 1
    public String time; // "07:48"
    public int index_uv;



    /**
     * Unlike the other fields, these start with non-zero defaults: -1, 99 and an empty prefix
     * rather than 0 or null.
     */
    public int id_mobile = -1;
    public int id_mobile_day = 99;
    public String pictoprefix = "";

}
