/*
 * Checks how LoginManager keeps credentials and adds them to store URLs, and how the login dialog
 * hands its fields over. The test object registers on the shared bus so onRefresh counts refresh
 * requests. LoginManager is a singleton whose state carries from step to step, so the first test
 * is one ordered sequence: login, success, refusal, a second login, then logout.
 */
package com.garlano.magmanager.services;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.garlano.magmanager.otto.events.LoginSucessfulEvent;
import com.garlano.magmanager.otto.events.LoginUnsucessfulEvent;
import com.garlano.magmanager.otto.events.RefreshRequestEvent;
import com.garlano.magmanager.otto.util.BusProvider;
import com.garlano.magmanager.ui.fragment.LoginDialogFragment;
import com.garlano.magmanager.util.TargetSettingsUtils;
import com.multitema.google.openline.R;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Filled by onRefresh, which only runs while this object is registered on the bus.
     */
    private final List<Object> refreshes = new ArrayList<>();

    @Subscribe
    public void onRefresh(RefreshRequestEvent event) {
        refreshes.add(event);
    }

    @Test
    public void credentialsGoIntoTheStoreUrlAndStayUntilRefusedOrLoggedOut() {
        BusProvider.getInstance().register(this);
        LoginManager login = LoginManager.getInstance();
        login.setContext(RuntimeEnvironment.getApplication());
        // With nobody logged in, the URL comes back unchanged.
        assertEquals("http://s/store?magazine=1", login.getURLWithLoginFromURL("http://s/store?magazine=1"));

        // Logging in posts one refresh at once and appends username and password as query
        // parameters, with the '+' in the username encoded as %2B. With SHOULD_USE_MD5 on, the
        // password is not sent as its own encoded text.
        login.loginWithCredentials("rui+leitor", "se&gr=do 1");
        assertEquals(1, refreshes.size());
        assertEquals("http://s/store?magazine=1&username=rui%2Bleitor&password=fa1bed805952b2d6cce243670947d1a0",
                login.getURLWithLoginFromURL("http://s/store?magazine=1"));
        // The static flag is restored in finally so a failed assertion cannot leave it off for
        // other tests. With it off, the password is only URL-encoded: '&' becomes %26, '=' becomes
        // %3D and a space becomes %20.
        TargetSettingsUtils.SHOULD_USE_MD5 = false;
        try {
            assertEquals("u&username=rui%2Bleitor&password=se%26gr%3Ddo%201", login.getURLWithLoginFromURL("u"));
        } finally {
            TargetSettingsUtils.SHOULD_USE_MD5 = true;
        }

        BusProvider.getInstance().post(new LoginSucessfulEvent());
        // setContext is called again before the check, so the logged-in state must outlast it.
        login.setContext(RuntimeEnvironment.getApplication());
        assertTrue(login.isUserLoggedIn());

        // A refusal drops the login, and the credentials vanish from URLs.
        BusProvider.getInstance().post(new LoginUnsucessfulEvent());
        assertFalse(login.isUserLoggedIn());
        assertEquals("u", login.getURLWithLoginFromURL("u"));

        login.loginWithCredentials("leitor", "segredo");
        BusProvider.getInstance().post(new LoginSucessfulEvent());
        login.logout();
        login.setContext(RuntimeEnvironment.getApplication());
        assertFalse(login.isUserLoggedIn());
        // The first login gave one refresh request, and the steps after it bring the total to
        // three.
        assertEquals(3, refreshes.size());
    }

    @Test
    public void theLoginDialogHandsItsFieldsToTheListenerOnLoginOnly() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> received = new ArrayList<>();
        LoginDialogFragment.LoginDialogListener listener = (username, password) -> received.add(username + "/" + password);
        // Cancel is tried first, then login, each on a fresh fragment. Both close the dialog, but
        // only login reaches the listener, so exactly one entry is expected.
        for (int button : new int[] {R.id.login_dialog_cancel_button, R.id.login_dialog_login_button}) {
            LoginDialogFragment fragment = new LoginDialogFragment();
            fragment.setListener(listener);
            fragment.show(activity.getSupportFragmentManager(), "login");
            activity.getSupportFragmentManager().executePendingTransactions();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.login_dialog_username_edit_text)).setText("leitor");
            ((EditText) dialog.findViewById(R.id.login_dialog_password_edit_text)).setText("segredo");
            dialog.findViewById(button).performClick();
            // Runs whatever the click posted to the main looper before isShowing is checked.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("leitor/segredo"), received);
    }
}
