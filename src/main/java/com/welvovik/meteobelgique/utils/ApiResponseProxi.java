/*
 * Holds a city name and a list of Proxi forecast entries.
 */
package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

public class ApiResponseProxi {
    public String city;
    public ArrayList<Proxi> forecast;
}
