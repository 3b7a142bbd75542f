/*
 * Builds a store's color scheme from a JSON object by reading three optional keys, "top_bar",
 * "background" and "titles". Each value is a color string passed to the StoreColor string
 * constructor. A key that cannot be read leaves its color null. Callers must therefore null-check
 * each getter, and equals and hashCode treat null as a valid value.
 */
package com.garlano.magmanager.ui.color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of store color configuration by RGB values.
 * The values of RGB are between [0, 1]
 */
public class StoreColorConfig {

    /**
     * Each of the three colors is set only in the constructor and stays null when its key is
     * absent.
     */
    private StoreColor topBarColor;
    private StoreColor backgroundColor;
    private StoreColor titlesColor;

    public StoreColor getTopBarColor() {
        return topBarColor;
    }

    public StoreColor getBackgroundColor() {
        return backgroundColor;
    }

    public StoreColor getTitlesColor() {
        return titlesColor;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null color adds 0, so configs with the same missing keys and the same present colors
        // hash alike.
        result = prime * result + ((backgroundColor == null) ? 0 : backgroundColor.hashCode());
        result = prime * result + ((titlesColor == null) ? 0 : titlesColor.hashCode());
        result = prime * result + ((topBarColor == null) ? 0 : topBarColor.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StoreColorConfig other = (StoreColorConfig) obj;
        // Two nulls count as equal, so configs match only when every color is equal or is null in
        // both.
        if (backgroundColor == null) {
            if (other.backgroundColor != null)
                return false;
        } else if (!backgroundColor.equals(other.backgroundColor))
            return false;
        if (titlesColor == null) {
            if (other.titlesColor != null)
                return false;
        } else if (!titlesColor.equals(other.titlesColor))
            return false;
        if (topBarColor == null) {
            if (other.topBarColor != null)
                return false;
        } else if (!topBarColor.equals(other.topBarColor))
            return false;
        return true;
    }

    /**
     * Default constructor
     */
    public StoreColorConfig(JSONObject colorSettings) {

        // top bar color
        try {
            // The three keys are read in separate try blocks, so a missing "top_bar" does not stop
            // "background" or "titles" from loading. A value that is not valid float text throws
            // NumberFormatException from StoreColor, which is not caught here and leaves the
            // constructor.
            String topBarColorAsString = colorSettings.getString("top_bar");

            topBarColor = new StoreColor(topBarColorAsString);
        } catch (JSONException e) {
            // nothing, topBarColor will be null
        }

        // background color
        try {
            String backgroundColorAsString = colorSettings.getString("background");

            backgroundColor = new StoreColor(backgroundColorAsString);
        } catch (JSONException e) {
            // nothing, backgroundColor will be null
        }

        // titles color
        try {
            String titlesColorAsString = colorSettings.getString("titles");

            titlesColor = new StoreColor(titlesColorAsString);
        } catch (JSONException e) {
            // nothing, titlesColor will be null
        }

    }
}
