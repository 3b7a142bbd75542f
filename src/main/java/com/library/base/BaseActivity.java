/*
 * Shared base for activities. It implements IBaseContext with one preferences file and a
 * connectivity check.
 */
package com.library.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: the shared preferences and the network state.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseContext {

    @Override
    public SharedPreferences getPreferences() {
        // Unlike the per-activity Activity.getPreferences(int), every activity reads this same
        // named file.
        return getSharedPreferences(LIBRELIO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
