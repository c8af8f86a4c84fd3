/*
 * Shows the cached weather forecast for the current position and a rain-intensity chart, and asks
 * for fresh data by broadcasting MyReceiver.MY_INTENT_DOWNLOAD. onResume uses lastUpdate to decide
 * between three cases: a first display, which renders the cache and requests a download; a forced
 * broadcast when more than five minutes have passed; or doing nothing. displayDatafromSd reads two
 * JSON strings from the default SharedPreferences and parses them with Gson. It posts updateUI to
 * the UI thread to fill the title, the proximeteo list, today's card, four half-day cards, three
 * to seven day cards and the warning banner, then builds the rain chart. When called with fromWeb
 * true it also (re)schedules a repeating two-hour alarm. debugtxt collects timestamped log lines
 * built by getTimeForLog along the way.
 */
package com.welvovik.meteobelgique;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.welvovik.meteobelgique.adapter.ProxyAdapter;
import com.welvovik.meteobelgique.utils.ApiResponse;
import com.welvovik.meteobelgique.utils.ApiResponseRaindata;
import com.welvovik.meteobelgique.utils.ExpandableTextView;
import com.welvovik.meteobelgique.utils.Prevision;
import com.welvovik.meteobelgique.utils.PrevisionAmPm;
import com.welvovik.meteobelgique.utils.PrevisionDay;
import com.welvovik.meteobelgique.utils.ProximeteoAPI;
import com.welvovik.meteobelgique.utils.SuperLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PositionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * SharedPreferences key, not a file name, under which the forecast JSON is stored as one
     * string. An empty string is written back here when rendering that JSON throws.
     */
    private String FILENAME = "cache";
    /**
     * SharedPreferences key holding the JSON for the 90-minute rain data that feeds the chart.
     */
    private String FILENAMERAIN = "cacheRainData";
    /**
     * Copied from rep.time in updateUI before setForecastToViewToday runs, which appends it in
     * small text under today's comment, so that order must be kept.
     */
    private String time;
    /**
     * Assigned only after the fromWeb branch of displayDatafromSd has read it, so the repeating
     * alarm is scheduled only if displayDatafromSd has already run once on this instance.
     */
    private MainActivity mActivity;
    /**
     * Wall-clock millis of the first display; 0 means nothing has been shown yet by this instance.
     * It is set only in the first-display branch, so the five-minute check in onResume measures
     * from that moment.
     */
    private long lastUpdate;

    /**
     * Reset on each resume and appended to by the display and update methods, each entry prefixed
     * by getTimeForLog(-1) and followed by a blank line.
     */
    String debugtxt = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_position, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the fragment take part in the host activity's options menu callbacks.
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        debugtxt = "";


        // The refresh listener is rebound on every resume so pull-to-refresh reaches onRefresh.
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
        }
        // First display of this instance: show whatever is cached and request a download in one
        // call. runOnUiThread runs the block at once here because onResume is already on the UI
        // thread.
        if (lastUpdate == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SuperLog.log(System.currentTimeMillis(), "MAJ: Démarrage de l'application", getActivity());
                    displayDatafromSd(false);
                    lastUpdate = System.currentTimeMillis();
                }
            });

        }
        else if ((System.currentTimeMillis()-lastUpdate)> 1000*60*5) {
            // 1000*60*5 = 300000 ms. Example: a lastUpdate from 6 minutes ago gives 360000 >
            // 300000, so a download broadcast is sent, but nothing is redrawn from the cache in
            // this branch.
            debugtxt += getTimeForLog(-1) + "Info datant de plus de 5 minutes, MAJ forcée.\n\n";
            //Si informations de plus de cinq minutes, on les mets à jour
            Intent intent = new Intent();
            // displayDatafromSd and onRefresh send the same action to the receiver that downloads
            // the data.
            intent.setAction(MyReceiver.MY_INTENT_DOWNLOAD);
            getActivity().sendBroadcast(intent);
            SuperLog.log(System.currentTimeMillis(), "MAJ: Infos plus vieilles que 5 minutes", getActivity());
        }
        else {
            // Within five minutes of the first display, only a log entry is written.
            SuperLog.log(System.currentTimeMillis(), "MAJ: Pas de mise à jour car infos plus récentes que 5 minutes", getActivity());
        }
    }


    /**
     * fromWeb false sends a download request and then renders the current cache at once; fromWeb
     * true renders the cache and (re)arms the two-hour alarm. Both paths draw whatever is stored
     * at that moment, so the result of a requested download shows only on a later call.
     */
    public void displayDatafromSd(final boolean fromWeb) {
        //fromWeb précise si on fait la MAJ depuis l'API (action du système) ou depuis le cache si pas de com.
        if (!fromWeb) {
            // Any exception while sending the request, for example with no attached activity, is
            // swallowed so that the cached data is still rendered below.
            try {
                debugtxt += getTimeForLog(-1) + "Demande de mise à jour via l'API web\n\n";
                Intent intent = new Intent();
                intent.setAction(MyReceiver.MY_INTENT_DOWNLOAD);
                getActivity().sendBroadcast(intent);
            } catch (Exception e2) {
            }
        } else {
            //Démarrage régulier des MAJ toutes les deux heures.
            debugtxt += getTimeForLog(-1) + "Données du web recues\n\n";
            if (mActivity != null) {
                // Explicit component intent aimed at MyReceiver with the same download action used
                // by the plain broadcasts.
                Intent alarmIntent = new Intent(mActivity, MyReceiver.class).setAction(MyReceiver.MY_INTENT_DOWNLOAD);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                long when = calendar.getTimeInMillis();
                // RTC does not wake the device; the first broadcast fires at once and then every
                // 2 hours. FLAG_UPDATE_CURRENT with request code 0 keeps a
                // single alarm, so calling this again replaces it instead of stacking alarms.
                alarmManager.setRepeating(AlarmManager.RTC, when, AlarmManager.INTERVAL_HOUR * 2, pendingIntent);
            }
        }
        if (!fromWeb) {
            debugtxt += getTimeForLog(-1) + "Affichage des dernières infos connues en attendant.\n\n";
        }
        mActivity = (MainActivity) getActivity();
        try {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            // A missing key yields "". Gson turns "" into a null ApiResponse, so updateUI then
            // throws on rep.zones and the catch below stops the spinner and stores "" again.
            String stringJSon = sharedPref.getString(FILENAME, "");
            Gson gson = new Gson();

            // The error branch runs only when getString hands back null; the stored string is
            // never null here when the key is absent.
            if (stringJSon != null) {
                final ApiResponse rep = gson.fromJson(stringJSon, ApiResponse.class);
                // All view work for the forecast happens on the UI thread. Any exception from
                // updateUI, including missing list entries, is handled inside the runnable.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateUI(rep, fromWeb);

                        } catch (Exception e) {
                            // On a render failure the spinner is stopped and the cached forecast
                            // is replaced by "", so the same JSON is not parsed again on the next
                            // display.
                            if (getView() != null) {
                                ((SwipeRefreshLayout) getView().findViewById(R.id.refresh)).setRefreshing(false);
                            }
                            try {
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString(FILENAME, "").apply();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (fromWeb) {
                    displayError();
                }
                else {
                    Log.e("CVE", "Affiche pas erreur");
                }
            }
        } catch (Exception f) {

            // Reached for failures before the runnable is posted, such as a JSON syntax error from
            // Gson or a missing context.
            if (getView() != null) {
                SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
            }
            f.printStackTrace();
            // The "no connection" snackbar is shown only on the web path; a failing cache read at
            // startup stays silent.
            if (fromWeb) {
                displayError();
            }
        }

        // Rain data is read and drawn whatever happened to the forecast above.
        String stringJSon = null;
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            stringJSon = sharedPref.getString(FILENAMERAIN, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiResponseRaindata rainData = null;
        Gson gson = new Gson();
        if (stringJSon != null) {
            // An empty stored string gives null from Gson, so rainData stays null and the whole chart
            // block is skipped when no rain data has been cached yet.
            rainData = gson.fromJson(stringJSon, ApiResponseRaindata.class);
        }

        if (rainData != null) {
            final ApiResponseRaindata rep = rainData;
            LineChart mChart = (LineChart) getView().findViewById(R.id.chart);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(Color.WHITE);
            // Each x value is the item's position in rain_90min.data. Because x advances for
            // skipped items too, label lookups still match the original list; for example, a time
            // ending in "14:05" is labelled "14:05".
            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Les 5 derniers caractères de l'heure de la mesure
                    return rep.rain_90min.data.get((int) value).time.substring(rep.rain_90min.data.get((int) value).time.length()-5);
                }
            };
            xAxis.setValueFormatter(formatter);

            YAxis yAxis = mChart.getAxisRight();
            yAxis.setTextColor(Color.WHITE);
            // The right axis is fixed to 0..6, and labels index R.array.raindata by the truncated
            // value, so reaching 6 needs at least seven entries in that array.
            yAxis.setAxisMinimum(0);
            yAxis.setAxisMaximum(6);
            IAxisValueFormatter formatter2 = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The string array is fetched again for each label drawn.
                    String[] rain = getResources().getStringArray(R.array.raindata);

                    return rain[(int)value];
                }
            };
            yAxis.setValueFormatter(formatter2);
            int x = 0;
            ArrayList<Entry> values = new ArrayList<Entry>();
            List<Integer> colors = new ArrayList<>();

            try {

                //Si pas de plotting, on n'affiche pas
                if (rep.rain_90min.data == null || rep.rain_90min.data.size() == 0) {
                    // The chart and its title are hidden together when there is nothing to plot,
                    // and shown again on the next call that has data.
                    mChart.setVisibility(View.GONE);
                    getView().findViewById(R.id.chartTitle).setVisibility(View.GONE);
                }
                else {
                    mChart.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.chartTitle).setVisibility(View.VISIBLE);
                }
                // turn your data into Entry objects
                for (ApiResponseRaindata.Rain90.Data data : rep.rain_90min.data) {
                    // Negative intensities add no point, which leaves a gap at that x position. A
                    // color is added alongside each point that is added, so colors and values stay
                    // the same length.
                    if (data.intensity >= 0) {
                        // The raw time string rides along as the entry's data object; the plotted
                        // y is the scaled intensity.
                        values.add(new Entry(x, data.getIntensityScaled(), data.time));
                        colors.add(data.getColor(getActivity()));
                    }
                    x++;
                }

                LineDataSet set1;

                // create a dataset and give it a type
                set1 = new LineDataSet(values, "Probability");
                set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set1.setColor(ColorTemplate.getHoloBlue());
                set1.setValueTextColor(ColorTemplate.getHoloBlue());
                set1.setLineWidth(1.5f);
                set1.setDrawCircles(false);
                set1.setDrawValues(false);
                set1.setFillAlpha(65);
                set1.setFillColor(ColorTemplate.getHoloBlue());
                set1.setHighLightColor(Color.rgb(244, 117, 117));
                set1.setDrawCircleHole(true);

                // Horizontal Bezier smoothing draws a curve between points instead of straight
                // segments.
                set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                // create a data object with the datasets
                LineData data = new LineData(set1);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);

                mChart.getAxisLeft().setEnabled(false);
                mChart.getLegend().setEnabled(false);
                // An empty Description replaces the chart library's default description text.
                Description d = new Description();
                d.setText("");
                mChart.setDescription(d);

                mChart.setData(data);

                // Touch and clicks are disabled so the chart is a static picture. invalidate
                // forces a redraw with the data set above; the chart is found again because this
                // runs later on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            LineChart mChart = (LineChart) getView().findViewById(R.id.chart);
                            mChart.setClickable(false);
                            mChart.setTouchEnabled(false);
                            mChart.setOnClickListener(null);
                            mChart.invalidate();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Uses only zones.get(0). It needs at least four forecast_am_pm entries and three forecast_day
     * entries; fewer throw IndexOutOfBoundsException, which reaches the caller's catch and clears
     * the cache.
     */
    private void updateUI(ApiResponse rep, boolean fromWeb) {
        debugtxt += getTimeForLog(-1) + "START: Mise à jour de l'interface\n\n";
        SwipeRefreshLayout swipeLayout = null;
        try {
            swipeLayout = ((SwipeRefreshLayout) getView().findViewById(R.id.refresh));
            ((SwipeRefreshLayout) getView().findViewById(R.id.refresh)).setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: cpost "1000" with R.string.lang "nl" gives "1000 - " followed by city_nl; any
        // other language uses city_fr.
        String place = rep.zones.get(0).cpost + " - " + (getString(R.string.lang).contentEquals("nl") ? rep.zones.get(0).city_nl : rep.zones.get(0).city_fr);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(place);
        // The same title is also stored in slot 0 of the activity's titles array; a failure there
        // is only logged.
        if (((MainActivity) getActivity()).titles != null) {
            try {
                ((MainActivity) getActivity()).titles[0] = place;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        time = rep.time;

        //Proximeteo
        if (rep.zones.get(0).proximeteo != null) {
            setProxiMeteo(rep.zones.get(0).proximeteo, R.id.recyclerview, fromWeb);
        }

        //Today
        setForecastToViewToday(rep.zones.get(0).today, R.id.fc1, fromWeb);

        //AM PM
        setForecastToViewAmPm(rep.zones.get(0).forecast_am_pm.get(0), R.id.fc2);
        setForecastToViewAmPm(rep.zones.get(0).forecast_am_pm.get(1), R.id.fc3);
        setForecastToViewAmPm(rep.zones.get(0).forecast_am_pm.get(2), R.id.fc4);
        setForecastToViewAmPm(rep.zones.get(0).forecast_am_pm.get(3), R.id.fc5);

        //DAY
        setForecastToView(rep.zones.get(0).forecast_day.get(0), R.id.fc6);
        setForecastToView(rep.zones.get(0).forecast_day.get(1), R.id.fc7);
        setForecastToView(rep.zones.get(0).forecast_day.get(2), R.id.fc8);
        // The last four day cards are filled only with seven or more entries. With five or six,
        // fc9 to fc12 keep whatever they showed before.
        if (rep.zones.get(0).forecast_day.size() >= 7) {
            setForecastToView(rep.zones.get(0).forecast_day.get(3), R.id.fc9);
            setForecastToView(rep.zones.get(0).forecast_day.get(4), R.id.fc10);
            setForecastToView(rep.zones.get(0).forecast_day.get(5), R.id.fc11);
            setForecastToView(rep.zones.get(0).forecast_day.get(6), R.id.fc12);
        }

        swipeLayout.setRefreshing(false);

        // max_warn_zone below 2 hides the banner, 2 colours it orange, and any higher value
        // colours it red.
        if (rep.max_warn_zone >= 2) {
            getActivity().findViewById(R.id.warn).setVisibility(View.VISIBLE);
            switch (rep.max_warn_zone) {
                case 2:
                    getActivity().findViewById(R.id.warn).setBackgroundColor(getResources().getColor(android.R.color.holo_orange_dark));
                    break;
                default:
                    getActivity().findViewById(R.id.warn).setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    break;
            }
            ((TextView) getActivity().findViewById(R.id.warn).findViewById(R.id.mess)).setText("nl".contentEquals(getString(R.string.lang))? rep.max_warn_text_nl : rep.max_warn_text_fr);
            getActivity().findViewById(R.id.warn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a ViewPager the banner jumps to page index 5; otherwise it pushes a new
                    // AlerteFragment onto the back stack.
                    if (((MainActivity) getActivity()).getViewPager() != null) {
                        ((MainActivity) getActivity()).getViewPager().setCurrentItem(5);
                    }
                    else {
                        Fragment newContent = new AlerteFragment();
                        MainActivity ra = ((MainActivity) getActivity());
                        ra.switchContentwithBackStack(newContent);
                    }

                }
            });
        }
        else {
            getActivity().findViewById(R.id.warn).setVisibility(View.GONE);
        }

        // rep.timestamp is passed as seconds, which getTimeForLog multiplies by 1000.
        debugtxt += getTimeForLog(-1) + "END: Mise à jour de l'interface avec les données de " + getTimeForLog(rep.timestamp) + "\n\n";

        if (fromWeb && PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("debug", false)) {
        }

    }

    /**
     * Fills a half-day card with its name and "min/max°C" (min 3, max 9 gives "3/9°C"), then the
     * morning detail into fct1 and the afternoon detail into fct2 of that same card.
     */
    private void setForecastToViewAmPm(PrevisionAmPm prevision, int view) {
        View forecastView = getView().findViewById(view);
        TextView tvName = (TextView) forecastView.findViewById(R.id.tvName);
        TextView tvTemp = (TextView) forecastView.findViewById(R.id.tvTemp);
        TextView tvDesc = (TextView) forecastView.findViewById(R.id.tvDesc);

        tvName.setText(prevision.day);
        tvTemp.setText(prevision.min + "/" + prevision.max + "°C");
        // tvDesc is optional in the card layout; when present it is hidden for a null or empty
        // comment.
        if (tvDesc != null) {
            if (prevision.comment == null || prevision.comment.contentEquals("")) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(prevision.comment);
            }
        }
        setPrevisionDetailAmPm(prevision, forecastView);
    }

    /**
     * Same layout filling as the half-day card, but with a single detail block, fct1, filled from
     * the whole-day values.
     */
    private void setForecastToView(PrevisionDay prevision, int view) {
        View forecastView = getView().findViewById(view);
        TextView tvName = (TextView) forecastView.findViewById(R.id.tvName);
        TextView tvTemp = (TextView) forecastView.findViewById(R.id.tvTemp);
        TextView tvDesc = (TextView) forecastView.findViewById(R.id.tvDesc);

        tvName.setText(prevision.day);
        tvTemp.setText(prevision.min + "/" + prevision.max + "°C");
        if (tvDesc != null) {
            if (prevision.comment == null || prevision.comment.contentEquals("")) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(prevision.comment);
            }
        }
        setPrevisionDetailDay(prevision, forecastView.findViewById(R.id.fct1));
    }


    /**
     * Builds a horizontal list each time it is called, with a new ProxyAdapter over the given list
     * replacing any previous one.
     */
    private void setProxiMeteo(ArrayList<ProximeteoAPI> list, int view, boolean fromweb) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        RecyclerView myList = (RecyclerView) getView().findViewById(view);
        myList.setLayoutManager(layoutManager);
        myList.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                      }
                                  }
        );
        ProxyAdapter mAdapter = new ProxyAdapter(list);
        myList.setAdapter(mAdapter);

    }


    /**
     * Only the first Prevision of the list is shown, with a single temperature instead of a
     * min/max pair.
     */
    private void setForecastToViewToday(ArrayList<Prevision> previsions, int view, boolean fromWeb){
        View forecastView = getView().findViewById(view);
        TextView tvName = (TextView) forecastView.findViewById(R.id.tvName);
        TextView tvTemp = (TextView) forecastView.findViewById(R.id.tvTemp);
        final ExpandableTextView tvDesc = (ExpandableTextView) forecastView.findViewById(R.id.tvDesc);

        Prevision prevision = previsions.get(0);
        tvName.setText(prevision.day);
        tvTemp.setText(prevision.temp + "°C");
        if (tvDesc != null) {
            if (prevision.comment == null || prevision.comment.contentEquals("")) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                try {
                    // The comment and time are joined as HTML, the time in small text on a new
                    // line. mOriginalText gets the same Spanned so the expandable view holds the
                    // full text.
                    tvDesc.mOriginalText = Html.fromHtml(prevision.comment + "<br/><small>(" + time + ")</small>");
                    tvDesc.setText(Html.fromHtml(prevision.comment + "<br/><small>(" + time + ")</small>"), TextView.BufferType.SPANNABLE);
                } catch (Exception e) {
                    tvDesc.setText(prevision.comment);
                }
            }
        }

        // fct1 is looked up from the fragment root, not from forecastView, so it resolves to the
        // first view with that id in the whole layout.
        setPrevisionDetail(previsions.get(0), getView().findViewById(R.id.fct1));
    }

    private void setPrevisionDetailAmPm(PrevisionAmPm aPrevision, View forecastView) {
        setPrevisionDetailAm(aPrevision, forecastView.findViewById(R.id.fct1));
        setPrevisionDetailPm(aPrevision, forecastView.findViewById(R.id.fct2));
    }

    private void setPrevisionDetailAm(PrevisionAmPm aPrevision, View detailView) {
        if (aPrevision == null) {
            detailView.setVisibility(View.GONE);
        }

        TextView tvType = (TextView) detailView.findViewById(R.id.tvtype);
        TextView tvProb = (TextView) detailView.findViewById(R.id.tvprob);
        TextView tvwind = (TextView) detailView.findViewById(R.id.tvwind);
        TextView tvdir = (TextView) detailView.findViewById(R.id.tvdir);
        ImageView iv1 = (ImageView) detailView.findViewById(R.id.iv1);

        if (tvProb != null) {
            tvProb.setText(aPrevision.ppcp_am + "%");
        }

        tvType.setText(getString(R.string.am));
        // The speed is followed by the unit string from resources, for example "20 " plus
        // R.string.speedunit.
        tvwind.setText(aPrevision.wind_speed_to_am + " " + getActivity().getString(R.string.speedunit));
        //La direction du vent est un index dans le tableau R.array.wind
        tvdir.setText(getActivity().getResources().getStringArray(R.array.wind)[Integer.valueOf(aPrevision.wind_direction_am)]);

        // Drawable name: "i_", then "n" when pictoprefix is "night", then the icon id. Example:
        // id_mobile_am 3 at night gives "i_n3", looked up in this app's package.
        iv1.setImageResource(getResources().getIdentifier("i_" + ("night".contentEquals(aPrevision.pictoprefix) ? "n" : "") + aPrevision.id_mobile_am, "drawable", getActivity().getPackageName()));

    }

    private void setPrevisionDetailDay(PrevisionDay aPrevision, View detailView) {
        if (aPrevision == null) {
            detailView.setVisibility(View.GONE);
        }

        TextView tvwind = (TextView) detailView.findViewById(R.id.tvwind);
        TextView tvdir = (TextView) detailView.findViewById(R.id.tvdir);
        ImageView iv1 = (ImageView) detailView.findViewById(R.id.iv1);
        TextView tvProb = (TextView) detailView.findViewById(R.id.tvprob);
        // Unlike the half-day and today details, tvprob is used here without a null check, so the
        // day detail layout must contain it.
        tvProb.setText(aPrevision.ppcp + "%");
        tvwind.setText(aPrevision.wind_speed_to + " " + getActivity().getString(R.string.speedunit));
        //La direction du vent est un index dans le tableau R.array.wind
        tvdir.setText(getActivity().getResources().getStringArray(R.array.wind)[Integer.valueOf(aPrevision.wind_direction)]);
        // Same icon naming as the half-day details, built from the whole-day id_mobile.
        iv1.setImageResource(getResources().getIdentifier("i_" + ("night".contentEquals(aPrevision.pictoprefix) ? "n" : "") + aPrevision.id_mobile, "drawable", getActivity().getPackageName()));
    }

    private void setPrevisionDetailPm(PrevisionAmPm aPrevision, View detailView) {
        if (aPrevision == null) {
            detailView.setVisibility(View.GONE);
        }

        TextView tvType = (TextView) detailView.findViewById(R.id.tvtype);
        TextView tvProb = (TextView) detailView.findViewById(R.id.tvprob);
        TextView tvwind = (TextView) detailView.findViewById(R.id.tvwind);
        TextView tvdir = (TextView) detailView.findViewById(R.id.tvdir);
        ImageView iv1 = (ImageView) detailView.findViewById(R.id.iv1);

        if (tvProb != null) {
            tvProb.setText(aPrevision.ppcp_pm + "%");
        }

        tvType.setText(getString(R.string.pm));
        tvwind.setText(aPrevision.wind_speed_to_pm + " " + getActivity().getString(R.string.speedunit));
        //La direction du vent est un index dans le tableau R.array.wind
        tvdir.setText(getActivity().getResources().getStringArray(R.array.wind)[Integer.valueOf(aPrevision.wind_direction_pm)]);
        // Same icon naming as the morning detail, using the afternoon icon id.
        iv1.setImageResource(getResources().getIdentifier("i_" + ("night".contentEquals(aPrevision.pictoprefix) ? "n" : "") + aPrevision.id_mobile_pm, "drawable", getActivity().getPackageName()));

    }


    private void setPrevisionDetail(Prevision aPrevision, View detailView) {
        if (aPrevision == null) {
            detailView.setVisibility(View.GONE);
        }

        TextView tvType = (TextView) detailView.findViewById(R.id.tvtype);
        TextView tvtemp = (TextView) detailView.findViewById(R.id.tvtemp);
        TextView tvProb = (TextView) detailView.findViewById(R.id.tvprob);
        TextView tvwind = (TextView) detailView.findViewById(R.id.tvwind);
        TextView tvdir = (TextView) detailView.findViewById(R.id.tvdir);
        ImageView iv1 = (ImageView) detailView.findViewById(R.id.iv1);

        if (tvProb != null) {
            tvProb.setText(aPrevision.ppcp + "%");
        }
        if (tvType != null) {
            // The type string is treated as a string resource name and turned into localised text.
            tvType.setText(getStringResourceByName(aPrevision.type));
        }
        if (tvtemp != null) {
            tvtemp.setText(aPrevision.temp + "°C");
        }
        tvwind.setText(aPrevision.wind_speed_to + " " + getActivity().getString(R.string.speedunit));
        // Here the wind direction is shown as its raw text, unlike the other detail methods, which
        // use it as an index into R.array.wind.
        tvdir.setText(aPrevision.wind_direction);
        iv1.setImageResource(getResources().getIdentifier("i_" + ("night".contentEquals(aPrevision.pictoprefix) ? "n" : "") + aPrevision.id_mobile, "drawable", getActivity().getPackageName()));
    }

    /**
     * getIdentifier returns 0 when no string resource has that name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Stops the refresh spinner and shows a long snackbar with the noCom message. The OK action
     * has an empty handler, so tapping it only dismisses the snackbar. Nothing happens when the
     * fragment has no view.
     */
    public void displayError() {
        if (getView() != null) {
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
            if (swipeLayout == null) {
                if (getView() != null) {
                    swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
                }
            }
            if (swipeLayout != null) {
                ((SwipeRefreshLayout) getView().findViewById(R.id.refresh)).setRefreshing(false);
            }
            Snackbar.make(this.getView(), R.string.noCom, Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the spinner here keeps a refresh indicator from staying visible when the
        // fragment comes back.
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);

        if (swipeLayout != null) {
            ((SwipeRefreshLayout) getView().findViewById(R.id.refresh)).setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    /**
     * Pull-to-refresh only sends the download broadcast; in this class the spinner is stopped by
     * updateUI, displayError or onPause.
     */
    @Override
    public void onRefresh() {
        Log.e("CVE", "REFRESH Fragment Refresh");
        SuperLog.log(System.currentTimeMillis(), "MAJ: La liste a été tirée vers le bas", getActivity());
        Intent intent = new Intent();
        intent.setAction(MyReceiver.MY_INTENT_DOWNLOAD);
        getActivity().sendBroadcast(intent);
    }
    /**
     * time is in seconds since the epoch, and -1 means now. The pattern is unpadded, so
     * 9:05:03.042 formats as "9:5:3: 42 - ". Any exception yields "xxx - ".
     */
    public String getTimeForLog(long time) {
        try {
            String dateForm = "H:m:s: S - ";

            SimpleDateFormat sdf = new SimpleDateFormat(dateForm);
            Date netDate;
            if (time != -1) {
                // Seconds are turned into the milliseconds that Date expects.
                netDate = new Date(time * 1000);
            } else {
                netDate = new Date(System.currentTimeMillis());
            }
            return sdf.format(netDate);

        } catch (Exception e) {
            return "xxx - ";
        }

    }
}
