/*
 * Holds only a list of Day forecast entries in a public field.
 */
package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

public class ApiResponsePro {
    public ArrayList<Day> forecast;
}
