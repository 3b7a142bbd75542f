/*
 * Shows a list of categories in an alert dialog and reports the tapped category to a listener
 * before closing. The category list travels through the fragment's arguments bundle, so the caller
 * must call setCategories before the dialog is created. The listener comes from
 * setCategoryClickListener or, if that was never called, from the hosting activity when it
 * implements the callback interface.
 */
package com.garlano.magmanager.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlano.magmanager.model.Category;
import com.garlano.magmanager.ui.adapter.CategoriesViewerAdapter;
import com.multitema.google.openline.R;

import java.util.ArrayList;
import java.util.List;

public class CategoriesViewerDialogFragment extends DialogFragment {
	/**
	 * Bundle key shared by setCategories, which writes the list, and onCreateDialog, which reads
	 * it.
	 */
	private static final String CATEGORIES_KEY = "categories";
	/**
	 * Kept only as a plain field, not in the bundle, so after recreation it is null until
	 * onCreateDialog falls back to the activity.
	 */
	private CategoryClickListener categoryClickListener;
	private List<Category> categories;
	private CategoriesViewerAdapter adapter;
	public interface CategoryClickListener {
		public void onCategoryClicked(Category category);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Category list custom dialog
		// setCategories must be called before the dialog is first created. It keeps the list in
		// the arguments bundle, so a recreated fragment reads it back from there too and reports
		// to its activity.
		categories = (List<Category>) getArguments().getSerializable(CATEGORIES_KEY);
		// A listener set explicitly takes priority, and the activity is used only when none was
		// set.
		if (categoryClickListener == null && getActivity() instanceof CategoryClickListener) {
			categoryClickListener = (CategoryClickListener) getActivity();
		}
		assert categories != null;
		adapter = new CategoriesViewerAdapter(getActivity(), categories);
		View categoriesViewerView = inflater.inflate(R.layout.categories_list, null);
		
		ListView categoriesListView = (ListView) categoriesViewerView.findViewById(R.id.dialog_categories_options_list_view);
		categoriesListView.setAdapter(adapter);
		categoriesListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (categoryClickListener != null) {
					// The item comes from the adapter built on the bundle's list, so the position
					// maps to the same list the dialog shows.
					Category categoryClicked = adapter.getItem(position);
					categoryClickListener.onCategoryClicked(categoryClicked);

				}

				// Closes the dialog on every tap, even when no listener exists to receive the
				// category.
				CategoriesViewerDialogFragment.this.dismiss();						
				
			}

		});
		
		builder.setView(categoriesViewerView);

		
		return builder.create();
		
	}
	public void setCategories(List<Category> categories) {
		Bundle arguments = new Bundle();
		// Copying into an ArrayList gives the bundle a Serializable list whatever List type the
		// caller passed, and later changes to the caller's list do not reach the dialog.
		arguments.putSerializable(CATEGORIES_KEY, new ArrayList<Category>(categories));
		setArguments(arguments);
	}

	public void setCategoryClickListener(CategoryClickListener categoryClickListener) {
		this.categoryClickListener = categoryClickListener;
	}
}
