package com.welvovik.meteobelgique.bo;

/**
 * One-day forecast; min, max and wind speeds are strings, while ppcp is an int.
 */
public class PrevisionDay {
    public String date; // ne pas utiliser, 0 partout ?
    public String day; // 13.04.2019
    public String min; // "5"
    public String max; // "13"
    public String wind_speed_from; // "4"
    public String wind_speed_to; // "14"
    public String wind_direction_label; //West
    public String wind_direction; // W
    public String comment; // "Le week-end sera très frais et sec."
    public int ppcp;

    public String id_mobile;
    /**
     * Defaults to empty when the JSON has no prefix.
     */
    public String pictoprefix = "";
    public long lastupdate;


}
