/*
 * Groups one issue cell's widgets, its store component and its list position in public fields that
 * callers set and read directly.
 */
package com.garlano.magmanager.ui.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlano.magmanager.model.StoreComponent;

public class IssueCellViewHolder {
	public ProgressBar issueDownloadProgressBar = null;
	public ProgressBar issueProgressBar = null;
	public TextView issueSpecialStatusTextView = null;
	public ImageView issueCoverImageView = null;
	public TextView issueTitleTextView = null;
	public ImageView issueDeleteImageView = null;
	/**
	 * Starts at -1, outside any valid list index, until a position is assigned.
	 */
	public int issuesListPosition = -1;
    public StoreComponent storeComponent;
}
