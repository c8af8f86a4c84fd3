/*
 * Nests the animation data under radar_be_anim: a base url, two legend image paths, two lists of
 * Picture entries each with a date and url, and integer target x and y values.
 */
package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

public class ApiResponseRadar {
    public class Radar{
        public String url;
        public String legend_png_nl;
        public String legend_png_fr;
        public ArrayList<Picture> pictures_transparent;
        public ArrayList<Picture> blitz_transparent;

        public class Picture{
            public String date;
            public String url;
        }
        public int target_x;
        public int target_y;

    }
    public Radar radar_be_anim;
}
