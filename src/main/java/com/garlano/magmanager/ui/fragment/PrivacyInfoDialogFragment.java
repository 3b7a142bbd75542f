/*
 * Shows an info dialog whose link text is the privacy policy URL from TargetSettingsUtils. Unlike
 * the other dialogs here, it extends the framework android.app.DialogFragment, so it must be shown
 * through the framework FragmentManager, not the support one.
 */
package com.garlano.magmanager.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlano.magmanager.util.TargetSettingsUtils;
import com.multitema.google.openline.R;

public class PrivacyInfoDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Privacy info custom dialog
		View privacyViewerView = inflater.inflate(R.layout.info_dialog, null);
		TextView privacy_url = (TextView) privacyViewerView.findViewById(R.id.menu_info_privacy_link);
		// Sets the link view's text from the shared constant, so the shown URL follows the value
		// defined in TargetSettingsUtils.
		privacy_url.setText(TargetSettingsUtils.PRIVACY_POLICY_URL);
		builder.setView(privacyViewerView);
		return builder.create();

	}


}
