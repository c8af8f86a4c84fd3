/*
 * Holds a key_map string and a list of Warn entries, with no behaviour.
 */
package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

public class ApiResponseAlertes {

    public String key_map;

    public ArrayList<Warn> warn;

}
