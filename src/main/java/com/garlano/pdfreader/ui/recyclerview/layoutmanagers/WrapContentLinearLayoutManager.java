/*
 * A LinearLayoutManager that always turns on auto-measure, so a wrap_content RecyclerView sizes
 * itself from its laid-out children.
 */
package com.garlano.pdfreader.ui.recyclerview.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the footer strip, whose height wraps its thumbnails; RecyclerView measures it
 * by its children.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
