/*
 * Holds one process-wide login state made of a username, a password and a logged-in flag, kept in
 * the "LoginManager" shared preferences. The flow runs from the login dialog, which hands over the
 * credentials, to a refresh request posted on the Otto bus. Success or failure events then arrive
 * back from the bus, set the flag and persist the result. Stored credentials are appended to
 * request URLs as query parameters. setContext must run before any event handler or logout,
 * because save and load read preferences through the stored context.
 */
package com.garlano.magmanager.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.garlano.magmanager.otto.events.LoginSucessfulEvent;
import com.garlano.magmanager.otto.events.LoginUnsucessfulEvent;
import com.garlano.magmanager.otto.events.RefreshRequestEvent;
import com.garlano.magmanager.otto.util.BusProvider;
import com.garlano.magmanager.ui.fragment.LoginDialogFragment;
import com.garlano.magmanager.util.StringUtils;
import com.garlano.magmanager.util.TargetSettingsUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class LoginManager implements LoginDialogFragment.LoginDialogListener {
    private static LoginManager instance = null;

    // login info
    private boolean isUserLoggedIn;
    private String username;
    private String password;

    // shared preferences context
    private WeakReference<Context> context;

    /**
     * Replaces whatever is in memory with the values stored in preferences, so call it before
     * credentials are entered, not after.
     */
    public void setContext(Context context) {
        this.context = new WeakReference<>(context);
        load();
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            // Registration happens only once, at creation, so the handlers are never registered
            // twice.
            instance = new LoginManager();
            BusProvider.getInstance().register(instance);
        }
        return instance;
    }

    public void showLoginDialog(FragmentManager fragmentManager) {
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        loginDialogFragment.setListener(this);
        loginDialogFragment.show(fragmentManager, "login");
    }

    // login dialog callback

    @Override
    public void loginWithCredentials(String username, String password) {
        // Credentials live only in memory here; they reach preferences only if a success event
        // later calls save.
        this.username = username;
        this.password = password;
        Log.d("FromJava", "username:" + username);
        broadcastRefreshRequest();
    }

    private void broadcastRefreshRequest() {
        BusProvider.getInstance().post(new RefreshRequestEvent());
    }

    public String getURLWithLoginFromURL(String url) {
        if (this.username!=null && this.password!=null) {
            String login = "";
            final String AND_SYMBOL = "&";
            if (TargetSettingsUtils.SHOULD_USE_MD5) {
                login = AND_SYMBOL + "username=" + Uri.encode(this.username) + AND_SYMBOL + "password=" + StringUtils.md5(this.password);
            } else {
                login = AND_SYMBOL + "username=" + Uri.encode(this.username) + AND_SYMBOL + "password=" + Uri.encode(this.password);
            }
            // log the url before the credentials are appended
            Log.d("FromJava:", url);
            url = url + login;
        } else {
            Log.d("FromJava:", url);
        }
        return url;
    }

    public boolean isUserLoggedIn() {
        return isUserLoggedIn;
    }

    @Subscribe
    public void loginSucessful(LoginSucessfulEvent event) {
        // This is the point where credentials accepted by the server are written to preferences.
        isUserLoggedIn = true;
        save();
    }

    @Subscribe
    public void loginUnsucessful(LoginUnsucessfulEvent event) {
        isUserLoggedIn = false;
        // Clears memory and then saves, so the stored values become null and the next load reports
        // logged out.
        clearCredentials();
        save();
    }

    private void clearCredentials() {
        this.username = null;
        this.password = null;
        isUserLoggedIn = false;
    }

    public void logout() {
        clearCredentials();
        save();
        // Posted after the save, so anything reacting to the refresh already sees the cleared
        // state.
        broadcastRefreshRequest();
    }

    private void save() {
        SharedPreferences sharedPref = context.get()
                .getSharedPreferences("LoginManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("username", this.username);
        editor.putString("password", this.password);
        // commit writes synchronously and blocks until the preferences are written.
        editor.commit();
    }

    private void load() {
        SharedPreferences sharedPref = context.get()
                .getSharedPreferences("LoginManager", Context.MODE_PRIVATE);
        this.username = sharedPref.getString("username", null);
        this.password = sharedPref.getString("password", null);
        // Both values must be present, because a username without a password counts as logged out.
        if (this.username != null && this.password != null) {
            isUserLoggedIn = true;
        } else {
            isUserLoggedIn = false;
        }
    }
}
