package com.welvovik.meteobelgique;

import io.flutter.embedding.android.FlutterActivity;

/**
 * Flutter host activity that a tap on any forecast widget opens.
 */
public class MainActivity extends FlutterActivity {

}
