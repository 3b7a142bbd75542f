/*
 * An ArrayAdapter over PDFium bookmarks in the platform's single-choice row layout. getView lets
 * the superclass build or recycle the row, then swaps its toString text for the bookmark's title.
 */
package com.garlano.pdfreader.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.shockwave.pdfium.PdfDocument;

import java.util.List;

/**
 * Rows of the table of contents dialog: each shows a bookmark's title, and getItem gives the
 * bookmark.
 */
public class TOCAdapter extends ArrayAdapter<PdfDocument.Bookmark> {

    public TOCAdapter(Context context, List<PdfDocument.Bookmark> bookmarks) {
        super(context, android.R.layout.simple_list_item_single_choice, bookmarks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The single-choice layout's root is a CheckedTextView, a TextView subclass, so the cast
        // holds.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTitle());
        return row;
    }
}
