package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

/**
 * One day of the pro forecast: its icons and its categories of measures.
 */
public class Day {
    public String day;
    /**
     * Icons of the morning and the afternoon, paired with value_am and value_pm below.
     */
    public int weather_am;
    public int weather_pm;
    public ArrayList<Categorie> categories;

    public class Categorie {
        public String name;
        public ArrayList<MesurePro> mesures;
    }

    public class MesurePro {
        public String key;
        public String value_am;
        public String value_pm;
        public String unit;
    }
}
