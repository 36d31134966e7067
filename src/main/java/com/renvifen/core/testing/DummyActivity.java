package com.renvifen.core.testing;

import android.app.Activity;

/**
 * Use this activity You can be pretty clever with tests and create a new
 * package for doubles
 */
@SuppressWarnings("WeakerAccess")
public class DummyActivity extends Activity {}
