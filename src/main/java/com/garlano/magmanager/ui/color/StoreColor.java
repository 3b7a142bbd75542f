/*
 * Holds one opaque ARGB color as an int, built either from a raw int or from a comma-separated
 * string of red, green and blue fractions. Equality and hashing depend only on that int.
 */
package com.garlano.magmanager.ui.color;

import android.graphics.Color;

/**
 * Representation of an RGB color
 */
public class StoreColor {

    private int value;

    public StoreColor(int value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Seeded with 1 and prime 31, the hash equals 31 + value; int overflow simply wraps.
        result = prime * result + value;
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
        StoreColor other = (StoreColor) obj;
        if (value != other.value)
            return false;
        return true;
    }

    /**
     * Color is RGB. Coordinates are float values between [0, 1]
     *
     * </br></br>
     *
     * Example: 0.5213, 0.1234, 0.3456
     */
    public StoreColor(String colorAsCommaSeparatedString) {
        // Float.parseFloat trims surrounding whitespace, so "0.5, 1, 0" parses the same as
        // "0.5,1,0".
        String[] colorValues = colorAsCommaSeparatedString.split(",");
        int[] colorComponentsAsInts = new int[3];

        int index = 0;
        for(String colorValue : colorValues) {
            float colorComponentAsFloat = Float.parseFloat(colorValue);
            // The cast truncates rather than rounds: 0.5 gives 127, 1 gives 255 and 0.5213 gives
            // 132.
            colorComponentsAsInts[index] = (int) (255 * colorComponentAsFloat);

            index++;
        }

        // Components with no matching value stay 0. Color.rgb sets alpha to 0xFF, so the stored
        // color is opaque.
        value = Color.rgb(colorComponentsAsInts[0], colorComponentsAsInts[1], colorComponentsAsInts[2]);
    }

    /**
     * Return the color in ARGB format
     */
    public int getValue() {
        return value;
    }
}
