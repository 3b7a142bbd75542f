/*
 * An ArrayAdapter over categories whose rows use the platform's one-line layout. getView lets the
 * superclass inflate or recycle the row, then replaces the text the superclass set from toString
 * with the category's name.
 */
package com.garlano.magmanager.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlano.magmanager.model.Category;

import java.util.List;

/**
 * Rows of the categories dialog: each shows a category's name, and getItem gives the category.
 */
public class CategoriesViewerAdapter extends ArrayAdapter<Category> {

	public CategoriesViewerAdapter(Context context, List<Category> categories) {
		super(context, android.R.layout.simple_list_item_1, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_list_item_1 is a single TextView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}
}
