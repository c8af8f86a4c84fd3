/*
 * Preference screen with no behaviour beyond PreferenceActivity's own.
 */
package com.welvovik.meteobelgique;

import android.preference.PreferenceActivity;

public class DebugSettingsActivity extends PreferenceActivity {
}
