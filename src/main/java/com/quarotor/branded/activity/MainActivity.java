package com.quarotor.branded.activity;

import android.app.Activity;

/**
 * The launcher screen, also opened by a push tap with the push's extras.
 */
public class MainActivity extends Activity {
}
