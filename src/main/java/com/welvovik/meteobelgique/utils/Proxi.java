/*
 * Forecast entry with a Head of date, time, type and integer weather code, plus a list of Mesure
 * items, each a value, unit and label string.
 */
package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

public class Proxi {
    public Head head;

    public class Head {
        public String date;
        public String time;
        public String type;
        public int weather;
    }

    public ArrayList<Mesure> data;

    public class Mesure {
        public String value;
        public String unit;
        public String label;
    }
}
