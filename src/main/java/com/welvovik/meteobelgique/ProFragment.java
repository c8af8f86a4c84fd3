/*
 * Fills the "pro" tab with up to seven day cards, each holding icons and a table of measurements
 * grouped by category. After the activity is created, a background thread reads the cached JSON
 * from the default shared preferences under FILENAME and posts it to the UI thread, then requests
 * fresh data from the web service for the stored postcode. Each network reply is cached through
 * Utils.cacheToSd and, when not null, redrawn through updateUI. updateUI pairs the forecast days
 * in order with the seven card containers, and setForecastToView rebuilds one card from scratch.
 */
package com.welvovik.meteobelgique;

import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvovik.meteobelgique.utils.ApiResponsePro;
import com.welvovik.meteobelgique.utils.Day;
import com.welvovik.meteobelgique.utils.Utils;

/**
 * A fragment representing Meteo Pro tab in the the app.
 */
public class ProFragment extends Fragment {
    /**
     * Key of the cached JSON in shared preferences and the name handed to cacheToSd.
     */
    String FILENAME = "pro";
    /**
     * Card containers in the order the forecast days fill them.
     */
    int[] layouts = {R.id.fc1, R.id.fc2, R.id.fc3, R.id.fc4, R.id.fc5, R.id.fc6, R.id.fc7};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro, null);
    }
    int padding_in_px;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        final float scale = getResources().getDisplayMetrics().density;
        // One density-independent pixel rounded to whole pixels: at density 2.75 this gives
        // (int)(2.75 + 0.5) = 3, and cell padding uses multiples of it.
        padding_in_px = (int) (1 * scale + 0.5f);
        new Thread(new Runnable() {
            public void run() {
                displayDatafromSd();
            }
        }).start();

    }

    public void displayDatafromSd() {
        try {
            // Runs off the UI thread, so drawing is handed back to runOnUiThread.
            String json = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString(FILENAME, "");
            Gson gson = new Gson();
            if (json != null) {
                final ApiResponsePro rep = gson.fromJson(json, ApiResponsePro.class);
                // nothing cached yet
                if (rep != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateUI(rep);
                        }
                    });
                }

            }

        } catch (Exception f) {
            f.printStackTrace();

        }
        try {
            // The first four characters are the postcode, e.g. "1000" from the default; a stored
            // value shorter than four characters throws here, the catch below logs it, and no
            // request is made.
            String cp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pos", "1000 Bruxelles/Brussels").substring(0, 4);
            final String url = "https://www.weather-service.example/jsonservice/forecastpro2.json.php?cpost="
                    + cp + "&lang=" + getActivity().getResources().getString(R.string.lang) + "&hashcode=" + Utils.md5();
            Log.e("CVE", "" + url);
            Ion.with(this)
                    .load(url)
                    .as(new TypeToken<ApiResponsePro>() {
                    })
                    .setCallback(new FutureCallback<ApiResponsePro>() {
                        @Override
                        public void onCompleted(Exception e, ApiResponsePro result) {

                            // A failed reply's JSON is "null", which cacheToSd does not store, so
                            // the last good copy stays.
                            Utils.cacheToSd(new Gson().toJson(result), FILENAME, getActivity());

                            if (result != null) {
                                updateUI(result);
                            }
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * i moves forward only after a card is filled, so a day that throws leaves its slot to the
     * next day; from an eighth day on, layouts[i] throws and those days are skipped.
     */
    public void updateUI(ApiResponsePro result) {
        int i = 0;
        for (Day day : result.forecast) {
            try {
                setForecastToView(day, layouts[i]);
                i++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void setForecastToView(Day day, int view) {
        LinearLayout forecastView = ((LinearLayout) getView().findViewById(view));
        TextView tvName = (TextView) forecastView.findViewById(R.id.tvName);
        ImageView iv1 = (ImageView) forecastView.findViewById(R.id.iv1);
        ImageView iv2 = (ImageView) forecastView.findViewById(R.id.iv2);
        TableLayout table = (TableLayout) forecastView.findViewById(R.id.tlTable);
        tvName.setText(day.day);
        // With no morning code the first image shows the afternoon icon; the drawable name is "i_"
        // plus the code, e.g. "i_12".
        if (day.weather_am!=0) {
            iv1.setImageResource(getResources().getIdentifier("i_" + day.weather_am, "drawable", getActivity().getPackageName()));
        }
            else {
            iv1.setImageResource(getResources().getIdentifier("i_" + day.weather_pm, "drawable", getActivity().getPackageName()));
        }
        // Some card layouts have no second image, so the afternoon icon is set only when iv2 is
        // found.
        if (iv2!=null) {
            iv2.setImageResource(getResources().getIdentifier("i_" + day.weather_pm, "drawable", getActivity().getPackageName()));
        }
        // Clearing first stops the network redraw from adding rows under those already drawn from
        // the cache.
        table.removeAllViews();
        // params spans both columns for full-width cells; paramsDual gives each of two cells an
        // equal share of the row.
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.span = 2;
        params.weight = 1.0f;
        TableRow.LayoutParams paramsDual = new TableRow.LayoutParams();
        paramsDual.weight = 1.0f;

        // Every category adds a bold header row, then two rows per measurement: its label, then
        // its value or values.
        for (Day.Categorie aCat: day.categories) {
            TableRow row = new TableRow(getActivity());

            TextView t = new TextView(getActivity());
            t.setText(aCat.name);
            t.setTypeface(null, Typeface.BOLD);
            t.setLayoutParams(params);

            t.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);

            t.setPadding(padding_in_px * 3, padding_in_px * 6, padding_in_px * 3, padding_in_px * 3);
            t.setTextColor(getResources().getColor(android.R.color.white));
            row.addView(t);
            table.addView(row);

            for (Day.MesurePro mes: aCat.mesures) {
                TableRow row1 = new TableRow(getActivity());

                TextView t1 = new TextView(getActivity());
                t1.setBackgroundResource(R.drawable.border);
                t1.setText("  " + mes.key);
                t1.setPadding(padding_in_px * 3, padding_in_px * 3, padding_in_px * 3, padding_in_px * 3);
                t1.setLayoutParams(params);
                row1.addView(t1);
                table.addView(row1);

                TableRow row2 = new TableRow(getActivity());
                // Without a morning value the afternoon value fills the full width; otherwise
                // morning and afternoon sit side by side. A unit is added after a space, e.g. "15"
                // and "km/h" give "15 km/h".
                if (mes.value_am==null) {
                    TextView t2 = new TextView(getActivity());
                    t2.setBackgroundResource(R.drawable.border);
                    t2.setText(mes.value_pm + (mes.unit == null ? "" : " " + mes.unit));
                    t2.setPadding(padding_in_px * 3, padding_in_px * 3, padding_in_px * 3, padding_in_px * 3);
                    t2.setGravity(Gravity.CENTER_HORIZONTAL);
                    t2.setLayoutParams(params);
                    row2.addView(t2);
                }
                else {
                    TextView t2 = new TextView(getActivity());
                    t2.setBackgroundResource(R.drawable.border);
                    t2.setText(mes.value_am + (mes.unit == null ? "" : " " + mes.unit));
                    t2.setPadding(padding_in_px * 3, padding_in_px * 3, padding_in_px * 3, padding_in_px * 3);
                    t2.setGravity(Gravity.CENTER_HORIZONTAL);
                    t2.setLayoutParams(paramsDual);
                    row2.addView(t2);

                    TextView t3 = new TextView(getActivity());
                    t3.setBackgroundResource(R.drawable.border);
                    t3.setText(mes.value_pm + (mes.unit == null ? "" : " " + mes.unit));
                    t3.setPadding(padding_in_px * 3, padding_in_px * 3, padding_in_px * 3, padding_in_px * 3);
                    t3.setGravity(Gravity.CENTER_HORIZONTAL);
                    t3.setLayoutParams(paramsDual);
                    row2.addView(t3);

                }
                table.addView(row2);
            }

        }

    }



}
