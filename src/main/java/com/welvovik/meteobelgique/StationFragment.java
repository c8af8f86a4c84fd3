/*
 * Shows live readings and a webcam image for one weather station picked from a spinner. refresh
 * fetches a JSON feed with Ion, passes the response, re-serialised with Gson, to Utils.cacheToSd
 * under FILENAME, and hands it to updateUI. When the fetch yields no result, displayDatafromSd
 * parses a JSON string stored under that key in default preferences instead. The spinner index pos
 * is saved in preferences and read by the listener and updateUI, which also sets imgUrl for the
 * image loads. The first fetch runs when the fragment's menu first becomes visible, and onResume
 * fetches again once the data is over five minutes old.
 */
package com.welvovik.meteobelgique;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.welvovik.meteobelgique.utils.Utils;

import java.util.ArrayList;

public class StationFragment extends Fragment {
    /**
     * Webcam URL with its query string removed, set by updateUI and read by both the inline image
     * and the fullscreen dialog.
     */
    String imgUrl;
    /**
     * Time in milliseconds of the previous tap on the image, used to detect a double tap.
     */
    long lastClick;
    /**
     * Index into the response's data list, loaded from the "stationSpinner" preference and clamped
     * to the list end by updateUI.
     */
    int pos;
    /**
     * Stays true until a refresh started from setMenuVisibility returns without throwing.
     */
    boolean first = true;
    /**
     * Key under which the last response is cached and read back.
     */
    String FILENAME = "cacheStation";
    /**
     * Milliseconds of the last loaded data; -1 means nothing has loaded yet, which keeps onResume
     * from refreshing.
     */
    private long lastUpdate = -1;
    /**
     * When set before onActivityCreated runs, a refresh is started there once the views are wired.
     */
    public boolean refreshFromMenu = false;

    public StationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_station, container, false);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // Runs only the first time the page is shown; if refresh throws, first stays true and
            // the next showing tries again.
            if (first) {
                try {

                    refresh();
                    first = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Spinner spinner = (Spinner) getView().findViewById(R.id.spinner);
        // Read before the adapter is built so setSelection can restore the station chosen last
        // time.
        pos = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("stationSpinner", 0);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.station_arrays, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The selection is set before the listener is attached.
        spinner.setSelection(pos, false);
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        // A double tap on the webcam image opens it full screen
        getView().findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only records its time; a second tap under 300 ms later opens the
                // viewer. Example: taps at 1000 ms and 1250 ms differ by 250, which is below 300,
                // so the dialog opens.
                if (System.currentTimeMillis() - lastClick < 300) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.full_screen_dialog) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            ImageView imageView = new ImageView(getActivity());
                            // Loads whatever imgUrl holds when the dialog is created, showing the
                            // logo if loading fails.
                            Picasso.with(getContext()).load(imgUrl).error(R.drawable.logo).into(imageView);

                            imageView.setLayoutParams(
                                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // Kept in a local because inside the anonymous listener below, this
                            // would refer to the listener rather than the dialog.
                            final Dialog dlg = this;
                            imageView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                            setContentView(imageView);
                            // Stretches the dialog window to full size after the content view is
                            // set.
                            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        }


                    };
                    dialog.show();
                }
                // Recorded on every tap so the next tap is measured against it.
                lastClick = System.currentTimeMillis();

            }
        });
        if (refreshFromMenu) {
            Log.e("CVEDEBUG","refreshFromMenu");
            refresh();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Refreshes only when data has loaded at least once and is older than 1000 * 60 * 5 =
        // 300000 ms; since updateUI overwrites lastUpdate with the feed's own timestamp, age is
        // counted from that time, not from the fetch.
        if (lastUpdate != -1 && (System.currentTimeMillis() - lastUpdate) > 1000 * 60 * 5) {
            Log.e("CVEDEBUG","onResume");
            refresh();
        }
    }
    public void displayDatafromSd(){
        try {
            // The empty default makes the length check below skip parsing when nothing was cached.
            String json = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(FILENAME, "");
            Gson gson = new Gson();
            Log.e("CVE", "FromSD");
            if (json.length() != 0) updateUI(gson.fromJson(json, ApiResponse.class), false);
        } catch (Exception f) {
            f.printStackTrace();

        }
    }
    public void refresh() {
        // The request carries the language from string resources and a hash from Utils.md5().
        String url = "http://www.meteobelgium.be/jsonservice/realtime.json.php?lang=" + getActivity().getResources().getString(R.string.lang) + "&hashcode=" + Utils.md5();

        // Ion.with(this) ties the request to this fragment.
        Ion.with(this)
                .load(url)
                .as(new TypeToken<ApiResponse>() {
                })
                .setCallback(new FutureCallback<ApiResponse>() {
                    @Override
                    public void onCompleted(Exception e, ApiResponse result) {
                        // A null result means the request or its parsing failed, with the cause in
                        // e, so the cached copy is shown instead.
                        if (result != null) {

                            Utils.cacheToSd(new Gson().toJson(result), FILENAME, getActivity());
                            // Set here, then replaced inside updateUI by the feed's timestamp.
                            lastUpdate = System.currentTimeMillis();
                            updateUI(result, true);
                        } else {
                            displayDatafromSd();

                        }
                    }


                });

    }

    public void updateUI(ApiResponse result, boolean popup) {
        // The feed timestamp is in seconds; times 1000 gives milliseconds, so 1500000000 becomes
        // 1500000000000, which onResume compares with currentTimeMillis.
        lastUpdate = result.timestamp * 1000;
        // A stored index past the end is moved to the last station: with pos 7 and 5 stations, pos
        // becomes 4.
        if (pos >= result.data.size()) {
            pos = result.data.size() - 1;
        }
        // Keeps the part before the first question mark, so "cam.jpg?t=12" becomes "cam.jpg".
        imgUrl = result.data.get(pos).webcam.split("\\?")[0];
        // The views are filled only while the fragment is attached to an activity.
        if (getActivity() != null && result != null) {
            String text = "";

            // Lines are joined with HTML line breaks and rendered by Html.fromHtml below.
            text += getString(R.string.temperature) + ": " + result.data.get(pos).temperature + "°C" + "<br/>";
            text += getString(R.string.hum) + ": " + result.data.get(pos).hum + "%" + "<br/>";
            text += getString(R.string.press) + ": " + result.data.get(pos).press + "hPa" + "<br/>";
            text += getString(R.string.speed) + ": " + result.data.get(pos).speed + getString(R.string.speedunit) + "<br/>";
            text += getString(R.string.dirvalue) + ": " + result.data.get(pos).direction.location;
            // The gust line is added only when the feed includes a gust value.
            if (result.data.get(pos).speed_gust != null) {
                text += "<br/>" + getString(R.string.speed_gust) + ": " + result.data.get(pos).speed_gust;
            }
            try {
                // The feed time is appended in small text under the readings.
                text += "<br/><small>" + result.time + "</small>";
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView tv = (TextView) getView().findViewById(R.id.tv);
            ImageView iv = (ImageView) getView().findViewById(R.id.iv);
            tv.setText(Html.fromHtml(text));
            Picasso.with(getActivity()).load(imgUrl).error(R.drawable.logo).into(iv);
        }
    }

    /**
     * Shape of the realtime feed as Gson fills it: a list of stations, a display time and a
     * timestamp in seconds.
     */
    public class ApiResponse {
        public ArrayList<Data> data;
        public String time;
        long timestamp;
    }

    /**
     * One station's readings, all as strings, with a webcam URL and a direction object.
     */
    public class Data {
        public String location;
        public String temperature;
        public String hum;
        public String press;
        public String speed;
        public String speed_gust;
        public Direction direction;
        public String zoneid;
        public String webcam;
    }

    /**
     * Wind direction; updateUI shows its location string.
     */
    public class Direction {
        public String location;
        public String value;
    }


    /**
     * Saves the chosen index to "stationSpinner" with a synchronous commit, makes it the
     * fragment's pos and fetches fresh data for it.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        boolean init = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {


                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putInt("stationSpinner", pos);
                editor.commit();
                // The parameter pos hides the field, so the outer instance is named explicitly.
                StationFragment.this.pos = pos;
                // Any exception from saving or refreshing is ignored, leaving the previous
                // display.
                refresh();
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
