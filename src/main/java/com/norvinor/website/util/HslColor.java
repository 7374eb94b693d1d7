/*
 * Holds a hue, saturation and lightness triple as floats and clamps each value on every write. The
 * constructor goes through the three setters, so hue always lies in 0 to 360 and saturation and
 * lightness in 0 to 255.
 */
package com.norvinor.website.util;

public class HslColor {

    private float h = 0;
    private float s = 0;
    private float l = 0;

    public HslColor(float h, float s, float l) {
        setHue(h);
        setSaturation(s);
        setLightness(l);
    }

    public float getHue() {
        return h;
    }

    public float getLightness() {
        return l;
    }


    public float getSaturation() {
        return s;
    }

    @Override
    public String toString() {
        return "HSL {" + h + ", " + s + ", " + l + "}";
    }

    /**
     * A value out of range snaps to the nearest bound, so -10 becomes 0 and 400 becomes 360.
     */
    public void setHue(float h) {
        if (h < 0) {
            this.h = 0;
        } else if (h > 360) {
            this.h = 360;
        } else {
            this.h = h;
        }
    }

    public void setLightness(float l) {
        if (l < 0) {
            this.l = 0;
        } else if (l > 255) {
            this.l = 255;
        } else {
            this.l = l;
        }
    }

    public void setSaturation(float s) {
        if (s < 0) {
            this.s = 0;
        } else if (s > 255) {
            this.s = 255;
        } else {
            this.s = s;
        }
    }
}
