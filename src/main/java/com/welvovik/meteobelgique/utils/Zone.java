/*
 * Field-only holder for a location's names and postal code string, plus four lists of forecast
 * entries, with no behavior.
 */
package com.welvovik.meteobelgique.utils;

import java.util.ArrayList;

public class Zone {
    public ArrayList<ProximeteoAPI> proximeteo;
    public ArrayList<Prevision> today;
    public String location;
    public String city_fr;
    public String city_nl;
    public String cpost;
    public ArrayList<PrevisionAmPm> forecast_am_pm;
    public ArrayList<PrevisionDay> forecast_day;
}
