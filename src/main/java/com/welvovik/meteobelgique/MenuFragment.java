/*
 * Side menu that lists the app's sections and swaps the main content in MainActivity. Its row
 * labels come from a string array whose first entry is overwritten with the stored position on
 * each resume. Selecting a row records the index in MainActivity, and onSaveInstanceState writes
 * it out so onActivityCreated can rebuild the same section after recreation. Both paths build the
 * section fragment the same way and hand it to switchFragment.
 */
package com.welvovik.meteobelgique;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MenuFragment extends ListFragment {
	/**
	 * Backing array shared with the adapter, which reads labels from it directly. Entry 0 holds
	 * the current position.
	 */
	String[] items;

	@Override
	public void onResume() {
		super.onResume();
		final ArrayAdapter<String> ad = (ArrayAdapter<String>) getListAdapter();
		if (ad!=null) {
			// Writes straight into the array the adapter reads, so notifyDataSetChanged below is
			// enough to redraw the first row.
			items[0] = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pos", getString(R.string.defPos));
		}
		ad.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		items = getResources().getStringArray(R.array.titles);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater(null).inflate(android.R.layout.simple_list_item_1, parent, false);
				}
				final TextView tv = (TextView)convertView.findViewById(android.R.id.text1);

				tv.setText("- " + items[position]);

// Return the View you just created
				return convertView;
			}
		});
		getListView().setVerticalScrollBarEnabled(false);
		// Index 0, the position page, is used on first creation.
		final int index = savedInstanceState != null ? savedInstanceState.getInt("index", 0) : 0;
// set the Above Fragment
		Fragment newContent = null;
		switch (index) {
			case 0: {
				newContent = new PositionFragment();
				if (getActivity() instanceof MainActivity) {
					final MainActivity ma = (MainActivity) getActivity();
					ma.pf = (PositionFragment) newContent;
				}
				break;
			}
			case 1:
				newContent = new RadarFragment();
				break;
			case 2: {
				newContent = new Radar2Fragment();
				((Radar2Fragment) newContent).refreshFromMenu = true;
				break;
			}
			case 3: {
				newContent = new StationFragment();
				((StationFragment) newContent).refreshFromMenu = true;
				break;
			}
			case 4:
				newContent = new VideoFragment();
				break;
			case 5:
				newContent = new AlerteFragment();
				break;
		}
		if (newContent != null) {
			// Restored content replaces the current one without a back-stack entry. A menu tap
			// below adds one, so Back returns to the previous section.
			switchFragment(newContent, false);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", ((MainActivity) getActivity()).index);
	}

	@Override
	public void onListItemClick(final ListView lv, final View v, final int position, final long id) {
// set the Above Fragment
		Fragment newContent = null;
		((MainActivity) getActivity()).index = position;
		// Positions 0 to 5 map to sections. Any other position leaves newContent null and nothing
		// switches, but the index is still recorded.
		switch (position) {
			case 0:
				newContent = new PositionFragment();
				((MainActivity) getActivity()).pf = (PositionFragment) newContent;
				break;
			case 1:
				newContent = new RadarFragment();
				break;
			case 2: {
				newContent = new Radar2Fragment();
				((Radar2Fragment) newContent).refreshFromMenu = true;
				break;
			}
			case 3: {
				newContent = new StationFragment();
				((StationFragment) newContent).refreshFromMenu = true;
				break;
			}
			case 4:
				newContent = new VideoFragment();
				break;
			case 5:
				newContent = new AlerteFragment();
				break;
		}
		if (newContent != null) {
			switchFragment(newContent, true);
		}
	}

	/**
	 * Does nothing when the fragment is detached or hosted by another activity.
	 */
	private void switchFragment(final Fragment fragment, final boolean isToUpdateBackStack) {
		if (getActivity() == null) {
			return;
		}
		if (!(getActivity() instanceof MainActivity)) {
			return;
		}
		final MainActivity ra = (MainActivity) getActivity();
		if (isToUpdateBackStack) {
			ra.switchContentwithBackStack(fragment);
		} else {
			ra.switchContent(fragment);
		}
	}
}
