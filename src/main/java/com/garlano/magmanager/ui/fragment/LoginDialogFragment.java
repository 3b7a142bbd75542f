/*
 * Shows a login dialog with username and password fields and hands the typed text to a listener
 * when Login is pressed. onCreateDialog inflates the layout, keeps the widgets in fields and wires
 * both buttons. The Login button reads those fields through warnListenerOfLoginRequest and then
 * closes the dialog. The listener is held weakly, so the fragment never keeps it alive. Cancel
 * only closes the dialog.
 */
package com.garlano.magmanager.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlano.magmanager.model.Category;
import com.multitema.google.openline.R;

import java.lang.ref.WeakReference;

public class LoginDialogFragment extends DialogFragment {

    /**
     * Null until setListener is called. Its referent may be collected at any time afterwards.
     */
    private WeakReference<LoginDialogListener> listener;

    private Button loginButton;
    private Button cancelButton;
    private EditText usernameEditText;
    private EditText passwordEditText;

    public interface CategoryClickListener {
        void onCategoryClicked(Category category);
    }

    public interface LoginDialogListener {
        void loginWithCredentials(String username, String password);
    }

    /**
     * Each call replaces any earlier listener. Passing null stores a reference whose get() returns
     * null, so no login is reported.
     */
    public void setListener(LoginDialogListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate content
        View loginView = inflater.inflate(R.layout.login_dialog, null);
        // These widget fields are set only here, so warnListenerOfLoginRequest depends on
        // onCreateDialog having run first.
        loginButton = (Button) loginView.findViewById(R.id.login_dialog_login_button);
        cancelButton = (Button) loginView.findViewById(R.id.login_dialog_cancel_button);
        usernameEditText = (EditText) loginView.findViewById(R.id.login_dialog_username_edit_text);
        passwordEditText = (EditText) loginView.findViewById(R.id.login_dialog_password_edit_text);

        // Set listeners
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credentials are passed on before dismiss, so the listener receives them
                // while the dialog is still open.
                LoginDialogFragment.this.warnListenerOfLoginRequest();
                LoginDialogFragment.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without notifying the listener, so a cancelled login produces no
                // callback.
                LoginDialogFragment.this.dismiss();
            }
        });
        builder.setView(loginView);

        return builder.create();
    }


    private void warnListenerOfLoginRequest() {
        // Empty fields produce empty strings, not null, and are passed on unchecked.
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // The listener is weakly held and may be unset or already collected
        LoginDialogListener loginListener = listener == null ? null : listener.get();
        if (loginListener != null) {
            loginListener.loginWithCredentials(username, password);
        }
    }

}
