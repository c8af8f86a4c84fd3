/*
 * Dialog for picking a postal locality from a bundled JSON asset. onActivityCreated loads the
 * entries into a filterable list. A tap saves the chosen "code - locality" text as the pos
 * preference, which MyReceiver and MenuFragment read, and then dismisses the dialog. Dismissal
 * also finishes the host activity.
 */
package com.welvovik.meteobelgique;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welvovik.meteobelgique.utils.FilterTextWatcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class PostCodeDialogFragment extends DialogFragment {

	private ListView listview = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Title removal must be requested before the dialog's content is added, so it happens
		// here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.fragment_post_picker, container, false);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Exceptions here, such as when the fragment no longer has an activity, are swallowed.
		try {
			getActivity().finish();
		} catch (Exception e) {}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InputStream input;
		final ArrayList<String> places = new ArrayList<>();
		listview = ((ListView) getView().findViewById(android.R.id.list));
		// A missing or malformed asset stops the loop but keeps any entries already added, and the
		// dialog still opens.
		try {
			input = getActivity().getAssets().open("cpost.json");
			final Reader reader = new InputStreamReader(input);
			final Gson gson = new Gson();
			final JsonParser parser = new JsonParser();
			final JsonArray array = parser.parse(reader).getAsJsonArray();
			for (final JsonElement o : array) {
				final Code c = gson.fromJson(o, Code.class);
				String s = "";
				if (getString(R.string.lang).contentEquals("nl")) {
					s = c.locality_nl;
				} else {
					s = c.locality_fr;
				}
				// Each label leads with the postcode, as in "1000 - Bruxelles", and MyReceiver
				// relies on the first four characters being that code.
				s = c.cpost + " - " + s;
				places.add(s);
			}
			reader.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		listview.setFastScrollEnabled(true);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, places);

		EditText editTxt = (EditText) getView().findViewById(R.id.search_box);

		FilterTextWatcher filterTextWatcher = new FilterTextWatcher(adapter, getActivity());
		if (editTxt != null) {
			editTxt.addTextChangedListener(filterTextWatcher);
			listview.setTextFilterEnabled(true);
		}

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences.Editor shareprefeditor = PreferenceManager.getDefaultSharedPreferences(PostCodeDialogFragment.this.getActivity()).edit();
				// Reads the item through the adapter, so after filtering it stores the clicked
				// row's own text rather than the unfiltered entry at that position. commit writes
				// synchronously before the dialog closes.
				shareprefeditor.putString("pos", parent.getAdapter().getItem(position).toString());
				shareprefeditor.commit();
				dismiss();
			}
		});
	}

	public class PostCode {

		public ArrayList<Code> sousCategories;

	}

	/**
	 * Gson fills these fields from the JSON keys of the same names.
	 */
	public class Code {
		public String cpost;
		public String locality_fr;
		public String locality_nl;
	}
}
