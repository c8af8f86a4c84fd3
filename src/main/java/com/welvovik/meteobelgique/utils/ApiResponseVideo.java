/*
 * Gson target for the video service: one video with its URL and date.
 */
package com.welvovik.meteobelgique.utils;

public class ApiResponseVideo {

    public Video video;

    public class Video {
        public String url;
        public String date;
    }
}
