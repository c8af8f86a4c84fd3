package io.flutter.embedding.android;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the Flutter engine's host activity, which is not rebuilt here: a plain
 * AppCompatActivity, so that MainActivity runs with an action bar and support fragments.
 */
public class FlutterActivity extends AppCompatActivity {
}
