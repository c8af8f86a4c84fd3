/*
 * Lists forecast zones for the region the user chose. refresh downloads the forecast JSON, hands
 * it to Utils.cacheToSd, and on a non-null result calls updateUI. updateUI copies the zones, keeps
 * those whose name appears in the region preference, and sets MyCustomAdapter. displayDatafromSd
 * reads a JSON string from default shared preferences under the FILENAME key, shows it, then
 * refreshes. onResume refreshes when the last update is over five minutes old, and lastUpdate is
 * shared by all these paths.
 */
package com.welvovik.meteobelgique;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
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
import com.welvovik.meteobelgique.utils.ApiResponse;
import com.welvovik.meteobelgique.utils.Prevision;
import com.welvovik.meteobelgique.utils.Utils;
import com.welvovik.meteobelgique.utils.Zone;

import java.io.File;
import java.util.ArrayList;

public class RegionFragment extends ListFragment {
	String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	String FILENAME = "cacheRegion";

	public class MyCustomAdapter extends ArrayAdapter<Zone> {
		/**
		 * Decided once in the constructor: with no zones, or a first zone with no location, every
		 * row uses the empty layout.
		 */
		boolean empty = false;

		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Zone> objects) {
			super(context, textViewResourceId, objects);
			if (objects.size() == 0 || objects.get(0).location == null)
				empty = true;
			else
				empty = false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// In empty mode the row is only inflated, with no data bound to it.
			if (empty) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.emptylist, parent, false);
				}
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.row_region, parent, false);

				}

				Zone zone = getItem(position);
				TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
				TextView tvTemp = (TextView) convertView.findViewById(R.id.tvTemp);
				TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
				TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);

				ImageView iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				ImageView iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				ImageView iv3 = (ImageView) convertView.findViewById(R.id.iv3);
				ImageView iv4 = (ImageView) convertView.findViewById(R.id.iv4);
				ImageView iv5 = (ImageView) convertView.findViewById(R.id.iv5);

				TextView tv21 = (TextView) convertView.findViewById(R.id.tv21);
				TextView tv31 = (TextView) convertView.findViewById(R.id.tv31);
				TextView tv41 = (TextView) convertView.findViewById(R.id.tv41);
				TextView tv51 = (TextView) convertView.findViewById(R.id.tv51);

				TextView tv22 = (TextView) convertView.findViewById(R.id.tv22);
				TextView tv23 = (TextView) convertView.findViewById(R.id.tv23);
				TextView tv32 = (TextView) convertView.findViewById(R.id.tv32);
				TextView tv33 = (TextView) convertView.findViewById(R.id.tv33);
				TextView tv42 = (TextView) convertView.findViewById(R.id.tv42);
				TextView tv43 = (TextView) convertView.findViewById(R.id.tv43);
				TextView tv52 = (TextView) convertView.findViewById(R.id.tv52);
				TextView tv53 = (TextView) convertView.findViewById(R.id.tv53);

				tvName.setText(zone.location);

				// Only the first entry of today's forecast is shown. An empty today list throws
				// here.
				Prevision today = zone.today.get(0);

				// 176 is the degree sign
				tvTemp.setText(today.temp + "" + (char) 176 + "C");
				tv1.setText(today.wind_speed_from + "-" + today.wind_speed_to + getActivity().getString(R.string.speedunit));
				// wind_direction is parsed as an integer index into the wind string array. A
				// non-numeric value or one outside the array throws.
				tv2.setText(getActivity().getResources().getStringArray(R.array.wind)[Integer.valueOf(today.wind_direction)]);

				// The icon is found by resource name, for example id_mobile 12 gives drawable
				// i_12.
				iv1.setImageResource(getResources().getIdentifier("i_" + zone.today.get(0).id_mobile, "drawable", getActivity().getPackageName()));
			}

			return convertView;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getListView().setDivider(null);
		getListView().setSelector(R.color.transparent);
		float d = getResources().getDisplayMetrics().density;
		// Converts 2 dp to pixels, for example a density of 1.5 gives 3 px.
		getListView().setDividerHeight((int) (2 * d));
		getListView().setVerticalScrollBarEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new File(getActivity().getDir("CACHE", Context.MODE_PRIVATE), FILENAME).exists();
				} catch (Exception e) {
				}
			}
		}).start();

	}

	ArrayList<Zone> fullList;

	public void displayDatafromSd() {
		try {
			String string = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(FILENAME, "");
			Gson gson = new Gson();

			if (string != null) {
				final ApiResponse rep = gson.fromJson(string, ApiResponse.class);
				getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI(rep);
                    }
                });
			}
		} catch (Exception f) {
			f.printStackTrace();
		}

		try {
			// Fetches fresh data after the cached copy is shown. Any failure is ignored, so the
			// cached view stays.
			refresh();
		} catch (Exception ignore) {
		}
	}

	long lastUpdate;

	@Override
	public void onResume() {
		super.onResume();
		// The limit is 300000 ms. lastUpdate starts at 0, so the first resume always refreshes.
		if ((System.currentTimeMillis() - lastUpdate) > 1000 * 60 * 5) {
			refresh();
		}

	}

	public void refresh() {
		String url = "http://www.meteobelgium.be/jsonservice/forecast.json.php?lang=" + getActivity().getResources().getString(R.string.lang) + "&hashcode=" + Utils.md5();
		Ion.with(this).load(url).as(new TypeToken<ApiResponse>() {
		}).setCallback(new FutureCallback<ApiResponse>() {
			@Override
			public void onCompleted(Exception e, ApiResponse result) {
				// The result is serialised and cached before the null check, so a failed request
				// is also passed to cacheToSd.
				String json = new Gson().toJson(result);
				Utils.cacheToSd(json, FILENAME, getActivity());
				if (result != null) {
					lastUpdate = System.currentTimeMillis();
					updateUI(result);
				}
			}
		});

	}

	ApiResponse rep;

	public void updateUI(ApiResponse result) {
		rep = result;
		if (rep != null)
			fullList = (ArrayList<Zone>) rep.zones.clone();
		if (result != null) {
			lastUpdate = System.currentTimeMillis();
		}

		if (getActivity() != null) {
			try {
				ArrayList<Zone> regionZones = new ArrayList<>();
				// The filter is a substring test: a zone is kept when its location name appears
				// anywhere in the stored region string.
				String pref = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("region", getActivity().getResources().getString(R.string.defRegio));
				if (fullList != null)
					for (Zone azone : fullList) {
						if (pref.contains(azone.location)) {
							regionZones.add(azone);
						}
					}
				// When no zone matches the preference, all zones from the response are shown.
				if (regionZones.size() > 0)
					setListAdapter(new MyCustomAdapter(getActivity(), R.layout.row_region, regionZones));
				else {
					setListAdapter(new MyCustomAdapter(getActivity(), R.layout.row_region, result.zones));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// After any failure, one Zone with no location is shown, which puts the adapter
				// into empty mode.
				ArrayList<Zone> zones = new ArrayList<>();
				Zone z = new Zone();
				zones.add(z);
				setListAdapter(new MyCustomAdapter(getActivity(), R.layout.emptylist, zones));

			}
		}
	}

}
