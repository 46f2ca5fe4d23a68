package com.fenretec.feature.common;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens that set their own Toolbar.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
}
