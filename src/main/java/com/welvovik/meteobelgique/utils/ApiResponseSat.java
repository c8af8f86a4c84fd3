/*
 * Holds sat_be_anim, which has two string lists, pictures and date.
 */
package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

public class ApiResponseSat {

    public Sat sat_be_anim;

    public class Sat {

        public ArrayList<String> pictures;

        public ArrayList<String> date;
    }
}
