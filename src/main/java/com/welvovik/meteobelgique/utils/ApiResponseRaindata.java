/*
 * Holds a rain_90min series of time steps, each with integer probability and intensity codes, and
 * turns those codes into plot values and colours. The two scaled getters use the same mapping, one
 * for each code, and getColor picks one of ten colour resources by intensity. A Context is needed
 * only for getColor, to reach the resources.
 */
package com.welvovik.meteobelgique.utils;

import android.content.Context;
import android.content.res.Resources;

import com.welvovik.meteobelgique.R;

import java.util.ArrayList;

public class ApiResponseRaindata {
    public Rain90 rain_90min;

    public class Rain90 {
        public ArrayList<Data> data;

        public class Data {
            public String time;
            public int probability;
            public int intensity;

            /**
             * Codes 0 to 6 rise in steps of 0.5 up to 3, then 7 gives 4 and 8 gives 5, so the last
             * two codes jump a full unit. Example: probability 5 gives 2.5, probability 8 gives 5.
             */
            public float getProbabilityScaled() {
                // Any code the switch does not match, negative or above 8, keeps this 6, one step
                // above the value for 8.
                float ret = 6f;
                switch (probability) {
                    case 0:
                        ret=0;
                        break;
                    case 1:
                        ret=.5f;
                        break;
                    case 2:
                        ret=1;
                        break;
                    case 3:
                        ret=1.5f;
                        break;
                    case 4:
                        ret=2;
                        break;
                    case 5:
                        ret=2.5f;
                        break;
                    case 6:
                        ret=3;
                        break;
                    case 7:
                        ret=4;
                        break;
                    case 8:
                        ret=5;
                        break;

                }
                return ret;
            }

            /**
             * Same mapping applied to intensity: 3 gives 1.5, 7 gives 4, and an unmatched code
             * such as 9 keeps 6.
             */
            public float getIntensityScaled() {
                float ret = 6f;
                switch (intensity) {
                    case 0:
                        ret=0;
                        break;
                    case 1:
                        ret=.5f;
                        break;
                    case 2:
                        ret=1;
                        break;
                    case 3:
                        ret=1.5f;
                        break;
                    case 4:
                        ret=2;
                        break;
                    case 5:
                        ret=2.5f;
                        break;
                    case 6:
                        ret=3;
                        break;
                    case 7:
                        ret=4;
                        break;
                    case 8:
                        ret=5;
                        break;

                }
                return ret;
            }

            /**
             * Intensity 0 to 9 selects circlecolor0 to circlecolor9 in order; 4 gives
             * circlecolor4.
             */
            public int getColor(Context c) {
                int ret;
                Resources r = c.getResources();
                switch (intensity) {
                    case 0:
                        ret = r.getColor(R.color.circlecolor0);
                        break;
                    case 1:
                        ret = r.getColor(R.color.circlecolor1);
                        break;
                    case 2:
                        ret = r.getColor(R.color.circlecolor2);
                        break;
                    case 3:
                        ret = r.getColor(R.color.circlecolor3);
                        break;

                    case 4:
                        ret = r.getColor(R.color.circlecolor4);
                        break;
                    case 5:
                        ret = r.getColor(R.color.circlecolor5);
                        break;
                    case 6:
                        ret = r.getColor(R.color.circlecolor6);
                        break;
                    case 7:
                        ret = r.getColor(R.color.circlecolor7);
                        break;
                    case 8:
                        ret = r.getColor(R.color.circlecolor8);
                        break;
                    case 9:
                        ret = r.getColor(R.color.circlecolor9);
                        break;
                    // Every value outside 0 to 9 shares the colour of intensity 9.
                    default:
                    ret = r.getColor(R.color.circlecolor9);
                        break;
                }
                return ret;
            }
        }
    }
}
