/*
 * Groups one location's postcode and names with its forecast data: today's conditions, three
 * forecast lists and rain data.
 */
package com.welvovik.meteobelgique.bo;

import java.util.ArrayList;

public class Zone {
    public String cpost; //3001
    public String location; //3001 HEVERLEE
    public String city; //Heverlee
    public Prevision today;
    public ArrayList<PrevisionDay> forecast_day;
    public ArrayList<PrevisionAmPm> forecast_am_pm;
    public ArrayList<ProximeteoAPI> proximeteo;
    public ApiResponseRaindata.Rain90 rain_90min;
}
