/*
 * Data holder with public fields for a response listing zones, a max_warn_zone value with two
 * max_warn_text variants, and its time and timestamp.
 */
package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

public class ApiResponse {
    public int max_warn_zone;
    public long timestamp;
    public String time;
    public ArrayList<Zone> zones;
    public String max_warn_text_nl;
    public String max_warn_text_fr;
}
