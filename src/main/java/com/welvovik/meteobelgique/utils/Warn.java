/*
 * Holds one weather warning filled from the warnings response; getId returns the text after the
 * last underscore in url.
 */
package com.welvovik.meteobelgique.utils;

public class Warn {
    public String label;
    public String type;
    public String key_map;
    public String smallfile;
    public Boolean prealert;
    public String url;
    public String startdate;
    public String enddate;
    public String comment;

    public String getId() {
        return url.split("_")[url.split("_").length - 1];
    }
}
