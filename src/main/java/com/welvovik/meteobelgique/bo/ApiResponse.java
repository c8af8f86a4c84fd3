/*
 * Plain data holder for one weather API reply: a zone forecast, an error text and warning fields.
 */
package com.welvovik.meteobelgique.bo;

public class ApiResponse {

    public String time;
    public long timestamp;
    public Zone zone;
    public String error;

    public int max_warn_zone;
    public String max_warn_text;

    public String warn_url;
    public int warn_badge_number;
}
