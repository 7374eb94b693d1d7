/*
 * A plain mutable holder with public fields and no range checks, so keeping the values within
 * 0-255 is up to the caller.
 */
package com.norvinor.website.util;

/**
 * An RGB triple on the 0-255 scale, the sibling of {@link HslColor} for ColorUtils' conversions.
 */
public class RgbColor {

    public int red;
    public int green;
    public int blue;

    public RgbColor() {
    }

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public String toString() {
        return "RGB {" + red + ", " + green + ", " + blue + "}";
    }
}
