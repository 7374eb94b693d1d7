/*
 * Colour helpers over Android packed ARGB ints. tintColor and shadeColor move HSV saturation and
 * value by 0.1 in opposite directions. interpolateColor blends two colours channel by channel.
 * blendThreeColors rescales a colour's HSL components by the ratio between two reference RGB
 * colours. That path runs rgbToHsl, then scaleValue per component, then hslToRgb with its
 * hueToRgbComponent helper, using channels on a 0–255 scale and hue in degrees in [0, 360).
 * Colours rebuilt through HSVToColor or Color.rgb come back fully opaque.
 */
package com.norvinor.website.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;

import java.math.BigDecimal;

public class ColorUtils {
    /**
     * Color value to tint color
     * 色值 （深色变浅色）
     *
     * @param color the real color value
     *              真实颜色值
     */
    public static int tintColor(int color) {
        // Lowers saturation and raises value, e.g. HSV (200, 0.5, 0.5) becomes (200, 0.4, 0.6);
        // the one-argument HSVToColor sets alpha to 0xFF, so any input alpha is dropped.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] -= 0.1f;
        hsv[2] += 0.1f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Color value to shade color
     * 色值 （浅色变深色）
     *
     * @param color the real color value
     *              真实颜色值
     */
    public static int shadeColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Mirror of tintColor: HSV (200, 0.5, 0.5) becomes (200, 0.6, 0.4).
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        return Color.HSVToColor(hsv);
    }


    /**
     * blend three Color
     * 三色混合
     *
     * @param c1 the real Color 待处理的颜色
     * @param c2 第一个参考色的红色值
     * @param c3 第二个参考色的红色值
     * @param m2 第一个参考色的绿色值
     * @param m3 第二个参考色的绿色值
     * @param n2 第一个参考色的蓝色值
     * @param n3 第二个参考色的蓝色值
     */
    public static int blendThreeColors(@ColorInt int c1, int c2, int c3, int m2, int m3, int n2, int n3) {
        // 取待处理颜色的 RGB 值
        RgbColor rgbColor__c1 = new RgbColor();
        rgbColor__c1.red = Color.red(c1);
        rgbColor__c1.green = Color.green(c1);
        rgbColor__c1.blue = Color.blue(c1);
        // 将 RGB 值转换为 HSL 值
        HslColor hslColor__c1 = rgbToHsl(rgbColor__c1);

        RgbColor rgbColor__c2 = new RgbColor();
        rgbColor__c2.red = c2;
        rgbColor__c2.green = m2;
        rgbColor__c2.blue = n2;
        HslColor hslColor__c2 = rgbToHsl(rgbColor__c2);

        RgbColor rgbColor__c3 = new RgbColor();
        rgbColor__c3.red = c3;
        rgbColor__c3.green = m3;
        rgbColor__c3.blue = n3;
        HslColor hslColor__c3 = rgbToHsl(rgbColor__c3);

        // Each component becomes c1 × second reference ÷ first reference, e.g. lightness 100 with
        // references 80 and 120 gives 150.00.
        float h = scaleValue(hslColor__c1.getHue(), hslColor__c2.getHue(), hslColor__c3.getHue());
        float s = scaleValue(hslColor__c1.getSaturation(), hslColor__c2.getSaturation(), hslColor__c3.getSaturation());
        float l = scaleValue(hslColor__c1.getLightness(), hslColor__c2.getLightness(), hslColor__c3.getLightness());

        hslColor__c1.setHue(h);
        hslColor__c1.setSaturation(s);
        hslColor__c1.setLightness(l);

        // Color.rgb yields an opaque colour, so c1's alpha is not carried over.
        RgbColor rgb_new = hslToRgb(hslColor__c1);

        return Color.rgb(rgb_new.red, rgb_new.green, rgb_new.blue);
    }

    /**
     * Computes p1 × p3 ÷ p2 in BigDecimal, rounded half-up to two decimals; a zero p2 makes divide
     * throw ArithmeticException, as with any gray or pure-red first reference, whose hue rgbToHsl
     * returns as 0.
     */
    private static float scaleValue(float p1, float p2, float p3) {
        BigDecimal c0 = new BigDecimal(p1);//实测颜色值
        BigDecimal c1 = new BigDecimal(p2);//第一个参考值
        BigDecimal c2 = new BigDecimal(p3);

        return c0.multiply(c2).divide(c1, 2, BigDecimal.ROUND_HALF_UP).floatValue();// 按比例换算，保留两位小数
    }

    /**
     * interpolate color
     * 取从color到另一个color之间的颜色
     *
     * @param c0        the first real Color
     *                  第一个真实颜色
     * @param c1        another Color
     *                  另一个颜色
     * @param fraction  the translator percentage-- a number between 0 and 1
     *                  转换百分比--一个介于 0 和 1 之间的数字
     */
    public static int interpolateColor(@ColorInt int c0, @ColorInt int c1, @FloatRange(from = 0.0, to = 1.0)float fraction) {
        // Clamping covers callers that ignore the FloatRange hint, so 1.5 behaves like 1.
        float unit = MathUtils.clamp(fraction, 0, 1);

        int a0 = Color.alpha(c0), r0 = Color.red(c0), g0 = Color.green(c0), b0 = Color.blue(c0);
        int a1 = Color.alpha(c1), r1 = Color.red(c1), g1 = Color.green(c1), b1 = Color.blue(c1);

        // Each channel moves the fraction of the way toward c1, truncated by the int cast: red 0
        // to 255 at 0.5 gives 127, not 128.
        a0 += (int) ((a1 - a0) * unit);
        r0 += (int) ((r1 - r0) * unit);
        g0 += (int) ((g1 - g0) * unit);
        b0 += (int) ((b1 - b0) * unit);

        return Color.argb(a0, r0, g0, b0);
    }


    /**
     * rgb转换hsl
     *
     * @param rgb rgb对象
     * @return hsl对象
     */
    public static HslColor rgbToHsl(RgbColor rgb) {
        if (rgb == null) {
            return null;
        }
        float h = 0, s, l;
        float r = rgb.red, g = rgb.green, b = rgb.blue;

        float min = Math.min(r, g);
        min = Math.min(min, b);

        float max = Math.max(r, g);
        max = Math.max(max, b);

        float diff, sum;
        diff = max - min;
        sum = max + min;
        // Lightness is the midpoint of max and min; saturation below is 256 × diff over sum when
        // dark, over (512 − sum) when light.
        l = sum / 2;
        if (diff == 0)// r=g=b--灰色
        {
            h = 0;
            s = 0;
        } else {
            if (l < 128)
                s = 256 * diff / sum;
            else
                s = 256 * diff / (512 - sum);

            float half, t1, t2, t3;
            // t1..t3 turn each channel's distance from max into degrees (60 per diff) plus a 180°
            // offset, so the difference of two gives the hue within the dominant channel's sector.
            half = diff * 360 / 2;
            t1 = ((max - r) * 360 / 6 + half) / diff;
            t2 = ((max - g) * 360 / 6 + half) / diff;
            t3 = ((max - b) * 360 / 6 + half) / diff;

            // 计算色相h
            if (r == max) {
                // Pure red (255, 0, 0): diff 255, t2 = t3 = 240, so hue 0; a green max adds 120°,
                // a blue max 240°.
                h = t3 - t2;
            } else {
                if (g == max) {
                    h = 120 + t1 - t3;
                } else if (b == max) {
                    h = 240 + t2 - t1;
                }
            }

            // 把色相限制在 [0, 360) 之间
            if (h < 0) {
                // The red sector gives negative hue when g < b, so one wrap restores [0, 360).
                h += 360;
            }
            if (h >= 360) {
                h -= 360;
            }

            // Pure red reaches s = 256 × 255 ÷ 255 = 256 here and is clamped to 255.
            if (l >= 256) l = 255;
            if (s >= 256) s = 255;
        }

        return new HslColor(h, s, l);
    }

    /**
     * hsl转换rgb
     *
     * @param hsl hsl对象
     * @return rgb对象
     */
    public static RgbColor hslToRgb(HslColor hsl) {
        if (hsl == null) {
            return null;
        }
        float h = hsl.getHue(), s = hsl.getSaturation(), l = hsl.getLightness();
        float r, g, b, m1, m2;

        // Zero saturation means gray: every channel equals lightness.
        if (s == 0) {// 饱和度=0-实际上是灰色
            r = l;
            g = l;
            b = l;
        } else {
            // m2 is the upper channel bound and m1 = 2l − m2 the lower; HSL (0, 255, 127.5) gives
            // m2 ≈ 254.5, lifted to 255 below, so m1 = 0.
            if (l < 128) {
                m2 = (l * (256 + s)) / 256;
            } else {
                m2 = l + s - ((s * l) / 256);
            }

            if (m2 > 255) {
                m2 = Math.round(m2);
            }
            if (m2 > 254) {
                m2 = 255;
            }

            m1 = 2 * l - m2;
            // 演算主色rgb
            r = hueToRgbComponent(m1, m2, h + 120);
            g = hueToRgbComponent(m1, m2, h);
            b = hueToRgbComponent(m1, m2, h - 120);
        }

        if (r < 0)
            r = 0;
        if (r > 255)
            r = 255;
        if (g < 0)
            g = 0;
        if (g > 255)
            g = 255;
        if (b < 0)
            b = 0;
        if (b > 255)
            b = 255;

        return new RgbColor(Math.round(r), Math.round(g), Math.round(b));
    }

    /**
     * 色相转换rgb
     *
     * @param m1 下限值
     * @param m2 上限值
     * @param c  色相
     * @return rgb中3个参数之一
     */
    private static float hueToRgbComponent(float m1, float m2, float c) {
        // One wrap suffices for hue ± 120 with hue in [0, 360), i.e. inputs from −120 to under
        // 480.
        if (c < 0) {
            c += 360;
        }

        if (c >= 360) {
            c -= 360;
        }

        // Ramps from m1 to m2 over 0–60°, holds m2 to 180°, falls back to m1 by 240°; at 30° with
        // m1 0 and m2 255 it returns 127.5.
        if (c < 60) {
            return m1 + (((m2 - m1) * c) / 60);
        } else {
            if (c < 180) {
                return m2;
            } else {
                if (c < 240) {
                    return m1 + (((m2 - m1) * (240 - c)) / 60);
                } else {
                    return m1;
                }
            }
        }
    }
}
