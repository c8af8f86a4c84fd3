/*
 * Shows weather warnings as a list filled from a JSON request. refresh() puts the view back in
 * list mode and fetches the warnings with Ion. The result either installs a MyCustomAdapter or,
 * when the response is empty or failed, calls displayError, which replaces the list with a status
 * icon and message. Fetches start in onActivityCreated and again each time setMenuVisibility
 * reports the page visible while its view exists.
 */
package com.welvovik.meteobelgique;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.welvovik.meteobelgique.utils.ApiResponseAlertes;
import com.welvovik.meteobelgique.utils.Utils;
import com.welvovik.meteobelgique.utils.Warn;

import java.util.ArrayList;

public class AlerteFragment extends ListFragment {
	String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		// Only the page turning visible triggers a fetch, so hidden pages do no network work; before
		// its view exists, onActivityCreated fetches.
		if (visible && getView() != null) {
			refresh();
		}
	}

	/**
	 * Requires the view to exist, because both lookups run before the activity check. The list is
	 * shown again first so an earlier error state does not stay over fresh results.
	 */
	public void refresh() {
		getView().findViewById(R.id.status).setVisibility(View.GONE);
		getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
		if (getActivity() != null) {
			url = "http://www.meteobelgium.be/jsonservice/warn.json.php?lang=" + getActivity().getResources().getString(R.string.lang) + "&hashcode=" + Utils.md5();
			Ion.with(getActivity()).load(url).as(new TypeToken<ApiResponseAlertes>() {
			}).setCallback(new FutureCallback<ApiResponseAlertes>() {
				@Override
				public void onCompleted(final Exception e, final ApiResponseAlertes result) {
					try {
						// A failed request leaves result null, so this check throws and the catch
						// shows the no-connection state instead.
						if (result.warn.size() == 0) {
							displayError(R.string.noAlert, R.drawable.ic_menu_noalert);
						} else {
							setListAdapter(new MyCustomAdapter(getActivity(), R.layout.row_alerte, result.warn));
						}
					} catch (Exception ex) {
						displayError(R.string.noCom, R.drawable.ic_menu_problem);
					}
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getListView().setDivider(null);
		getListView().setSelector(android.R.color.transparent);
		final float density = getResources().getDisplayMetrics().density;
		// The divider drawable is removed and a blank 2 dp gap is kept between rows. The height is
		// set after setDivider because that call resets it. At density 1.5 the gap is 3 px.
		getListView().setDividerHeight((int) (2.0f * density));
		getListView().setVerticalScrollBarEnabled(false);
		refresh();
	}

	/**
	 * Takes string and drawable resource ids. The view changes are posted to the UI thread so a
	 * request callback can call this, and they are skipped once the fragment has no activity.
	 */
	public void displayError(final int msg, final int ico) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getView().findViewById(R.id.status).setVisibility(View.VISIBLE);
					getView().findViewById(android.R.id.list).setVisibility(View.GONE);
					getView().findViewById(R.id.ivState).setBackgroundResource(ico);
					((TextView) getView().findViewById(R.id.tvState)).setText(msg);
				}
			});
		}
	}

	/**
	 * Binds Warn items to rows. The empty flag chooses between one message row and the warning row
	 * layout, and only the three-argument constructor clears it.
	 */
	public class MyCustomAdapter extends ArrayAdapter<Warn> {
		int msg = R.string.noCom;
		boolean empty = true;

		public MyCustomAdapter(final Context context, final int textViewResourceId, final ArrayList<Warn> objects) {
			super(context, textViewResourceId, objects);
			empty = false;
		}

		public MyCustomAdapter(final Context context, final int textViewResourceId, final ArrayList<Warn> objects, final int msg) {
			super(context, textViewResourceId, objects);
			this.msg = msg;
			empty = true;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			// Recycled views are reused without checking their layout. That works because empty
			// never changes after construction, so one adapter uses only one layout.
			if (empty) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.emptylist, parent, false);
				}

				final TextView tv = ((TextView) convertView.findViewById(android.R.id.empty));
				tv.setText(msg);
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.row_alerte, parent, false);
				}

				final Warn warn = getItem(position);
				final TextView tvName = ((TextView) convertView.findViewById(R.id.tvName));
				final TextView tvTemp = ((TextView) convertView.findViewById(R.id.tvTemp));
				final TextView tvDesc = ((TextView) convertView.findViewById(R.id.tvDesc));
				final ImageView iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				// The dates form the title line and the label fills the temperature slot. Picasso
				// loads the warning image from warn.url asynchronously.
				tvName.setText(warn.startdate + " - " + warn.enddate);
				tvTemp.setText(warn.label);
				tvDesc.setText(warn.comment);
				Picasso.with(getContext()).load(warn.url).into(iv1);
			}

			return convertView;
		}
	}
}
