/*
 * Holds rain data for one point and turns each step's probability and intensity into scaled values
 * and colours. Rain90 keeps the coordinates and an ordered list of Data entries. Each Data
 * converts its own fields on demand, and getColor needs a Context to read colour resources.
 */
package com.welvovik.meteobelgique.bo;

import android.content.Context;

import com.welvovik.meteobelgique.R;

import java.util.ArrayList;

public class ApiResponseRaindata {

    public Rain90 rain_90min;

    public class Rain90 {
        public float lat;
        public float lng;
        public ArrayList<Data> data;

        public class Data {
            public int intensity; //from 0 to 9 (0 = no rain, 9 = maximum rain intensity)
            public int probability; //from 0 to 8 (0 = can't happen / 8 = will definitely happen)
            public String time;

            /**
             * Maps probability 0–6 in steps of 0.5, so 4 gives 2. Values 7 and 8 then jump to 4
             * and 5, a steeper rise at the top.
             */
            public float getProbabilityScaled(){
                switch (probability){
                    case 0:
                        return 0f;
                    case 1:
                        return 0.5f;
                    case 2:
                        return 1f;
                    case 3:
                        return 1.5f;
                    case 4:
                        return 2f;
                    case 5:
                        return 2.5f;
                    case 6:
                        return 3f;
                    case 7:
                        return 4f;
                    case 8:
                        return 5f;
                }
                // Any value outside 0–8, negatives included, falls through to 6, above every
                // mapped value.
                return 6f;
            }

            /**
             * Returns the raw intensity unchanged, so 0–9 as a float.
             */
            public float getIntensityScaled(){
                return intensity;
            }

            /**
             * Picks one of ten colour resources by intensity and reads it through the given
             * Context on each call.
             */
            public int getColor(Context context){
                switch (intensity){
                    case 0:
                        return context.getResources().getColor(R.color.circlecolor0);
                    case 1:
                        return context.getResources().getColor(R.color.circlecolor1);
                    case 2:
                        return context.getResources().getColor(R.color.circlecolor2);
                    case 3:
                        return context.getResources().getColor(R.color.circlecolor3);
                    case 4:
                        return context.getResources().getColor(R.color.circlecolor4);
                    case 5:
                        return context.getResources().getColor(R.color.circlecolor5);
                    case 6:
                        return context.getResources().getColor(R.color.circlecolor6);
                    case 7:
                        return context.getResources().getColor(R.color.circlecolor7);
                    case 8:
                        return context.getResources().getColor(R.color.circlecolor8);
                    case 9:
                        return context.getResources().getColor(R.color.circlecolor9);
                }
                // Out-of-range intensities, negative or above 9, reuse the colour of intensity 9.
                return context.getResources().getColor(R.color.circlecolor9);
            }
        }


    }

}
