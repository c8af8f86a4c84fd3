/*
 * An empty Fragment with only the public no-argument constructor that Fragment recreation
 * requires.
 */
package com.welvovik.meteobelgique;

import android.support.v4.app.Fragment;

public class TodoFragment extends Fragment {


    public TodoFragment() {
    }


}
