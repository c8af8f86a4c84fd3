/*
 * Activity that only shows PostCodeDialogFragment. The dialog finishes this activity when
 * dismissed, so closing it leaves no empty screen behind.
 */
package com.welvovik.meteobelgique;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class DialogActivity extends FragmentActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FragmentManager fm = getSupportFragmentManager();
		final PostCodeDialogFragment dialog = new PostCodeDialogFragment();
		dialog.show(fm, "fragment_edit_name");
	}
}
