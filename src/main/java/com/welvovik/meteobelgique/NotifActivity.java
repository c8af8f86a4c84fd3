package com.welvovik.meteobelgique;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened by the alert notification: shows the alerts page.
 */
public class NotifActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first start; after recreation the fragment manager has already restored the
		// page, and replacing it again would reload it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlerteFragment()).commit();
		}
	}
}
