/*
 * Activities extending this class set SystemHelper's screen orientation as their requested
 * orientation when created.
 */
package com.library.activity;

import android.os.Bundle;

import com.library.base.BaseActivity;
import com.library.utils.SystemHelper;

public abstract class AbstractLockRotationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after the base onCreate has finished its own setup.
        setRequestedOrientation(SystemHelper.getScreenOrientation(this));
    }

}
