/*
 * Shows local forecasts as a pull-to-refresh list, one row per forecast entry with an icon, date,
 * time and measurement lines. After the activity is created, the list is styled, the cached JSON
 * stored in the default shared preferences is drawn when a file named FILENAME exists in the
 * private "CACHE2" folder, and a network refresh starts right away. Each reply from the web
 * service is cached and passed to updateUI, which keeps a copy in fullList and sets a new
 * MyCustomAdapter. onResume reloads the adapter from fullList.
 */
package com.welvovik.meteobelgique;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvovik.meteobelgique.utils.ApiResponseProxi;
import com.welvovik.meteobelgique.utils.Proxi;
import com.welvovik.meteobelgique.utils.SwipeRefreshListFragment;
import com.welvovik.meteobelgique.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * A fragment representing a list of local forecasts.
 * <p/>
 */
public class ProxiWeatherFragment extends SwipeRefreshListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Last response passed to updateUI; onResume checks it before refilling the list.
     */
    ApiResponseProxi rep;
    String FILENAME="proxi";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getListView().setDivider(null);
        getListView().setSelector(android.R.color.transparent);
        final float scale = getResources().getDisplayMetrics().density;
        getListView().setDividerHeight((int) (2 * scale));
        getListView().setVerticalScrollBarEnabled(false);
        // The existence of this file decides whether the cached copy is shown before the network
        // reply arrives.
        File f = new File(getActivity().getDir("CACHE2", Context.MODE_PRIVATE), FILENAME);
        if (f.exists()) {
            displayDatafromSd();
        }

        getSwipeRefreshLayout().setOnRefreshListener(this);
        onRefresh();
    }

    public void displayDatafromSd() {
        try {
            Log.e("CVE", "SD");
            String json = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString(FILENAME, "");
            Gson gson = new Gson();
            if (json != null) {
                Log.e("CVE", "IS");
                // This local shadows the field; updateUI is what stores it in rep.
                ApiResponseProxi rep = gson.fromJson(json, ApiResponseProxi.class);
                updateUI(rep);

            }

        } catch (Exception f) {
            f.printStackTrace();

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MyCustomAdapter adapter = (MyCustomAdapter)getListAdapter();
        if (adapter!=null && rep !=null && rep.forecast !=null) {
            // ArrayAdapter works on the list it was given, which here is fullList, so clear()
            // would empty it; iterating a clone keeps the items to add back.
            ArrayList<Proxi> copy = (ArrayList<Proxi>) fullList.clone();
            adapter.clear();
            for (Proxi a : copy) {
                adapter.add(a);
            }
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onRefresh() {
        // As in the other tabs, the first four characters of "pos" are sent as the postcode, e.g.
        // "1000".
        String cp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pos", "1000 Bruxelles/Brussels").substring(0, 4);
        final String url = "https://www.weather-service.example/jsonservice/proximeteo.json.php?cpost="
                + cp + "&lang=" + getActivity().getResources().getString(R.string.lang) + "&hashcode=" + Utils.md5();
        Ion.with(this)
                .load(url)
                .as(new TypeToken<ApiResponseProxi>() {
                })
                .setCallback(new FutureCallback<ApiResponseProxi>() {

                    @Override
                    public void onCompleted(Exception e, ApiResponseProxi result) {
                        // Stops the spinner whatever the outcome, including a failed request.
                        getSwipeRefreshLayout().setRefreshing(false);
                        Utils.cacheToSd(new Gson().toJson(result), FILENAME, getActivity());
                        if (result != null) {

                            updateUI(result);

                        }

                    }
                });

    }
    ArrayList<Proxi> fullList;
    public void updateUI(ApiResponseProxi result) {
        getSwipeRefreshLayout().setRefreshing(false);
        rep = result;

        if (rep !=null && rep.forecast != null) {
            // Cloned so that the adapter's add and clear calls never change the response's own
            // list.
            fullList = (ArrayList<Proxi>) rep.forecast.clone();
        }
        // Skipped once the fragment is detached, since the adapter needs an activity.
        if (getActivity() != null) {
                 // With a null result or no forecast list, fullList stays as before, or is null and
                 // the adapter constructor throws; the catch then shows a single empty-list row.
                 try {
                    setListAdapter(new MyCustomAdapter(getActivity(), R.layout.row_forecast_proxi, fullList));
                 }
                 catch (Exception e) {
                     e.printStackTrace();
                     ArrayList<Proxi> zones=new ArrayList<>();
                     zones.add(new Proxi());
                     setListAdapter(new MyCustomAdapter(getActivity(), R.layout.emptylist, zones));

                 }

        }
    }

    public class MyCustomAdapter extends ArrayAdapter<Proxi> {
        boolean empty=false;
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Proxi> objects) {
            super(context, textViewResourceId, objects);
            // Any list of exactly one item is drawn with the empty-list layout; the single
            // placeholder added in updateUI's catch has this size.
            if (objects.size()==1) {
                empty=true;
            }
            else {
                empty=false;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            if (empty) {
                convertView = (convertView == null ? inflater.inflate(R.layout.emptylist, parent, false) : convertView);
            } else {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.row_forecast_proxi, parent, false);
                Proxi proxi = getItem(position);
                TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
                TextView tvTemp = (TextView) convertView.findViewById(R.id.tvTemp);
                TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
                tvName.setText(proxi.head.date);
                tvTemp.setText(proxi.head.time);
                try {
                    // Icon names take an "n" for night entries, e.g. type "night" and weather 3
                    // give "i_n3", and other or missing types give "i_3"; any exception is caught
                    // and the attempted name logged.
                    iv.setImageResource(getResources().getIdentifier("i_"+ (proxi.head.type==null ? "" : proxi.head.type.contentEquals("night") ? "n" : "") + proxi.head.weather, "drawable", getActivity().getPackageName()));

                }
                catch (Exception e) {
                    try {
                        Log.e("CVE","i_"+ (proxi.head.type==null ? "" : proxi.head.type.contentEquals("night") ? "n" : "") + proxi.head.weather);
                    }
                    catch (Exception e1) {e1.printStackTrace();}
                    e.printStackTrace();
                }
                String txt="";
                // Builds one line per measurement, e.g. "Wind: 20 km/h\n", leaving out the unit
                // when it is null.
                for (Proxi.Mesure mes: proxi.data) {
                    txt = txt + mes.label + ": " + mes.value +  (mes.unit==null ? "": " " +mes.unit) +"\n";
                }
                tvDesc.setText(txt);

            }
            return convertView;
        }
    }
}
