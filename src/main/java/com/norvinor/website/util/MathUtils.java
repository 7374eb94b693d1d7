package com.norvinor.website.util;

/**
 * Clamp helper.
 */
public class MathUtils {


    /**
     * 将输入值限制在最小值和最大值之间。
     *
     * @param value 要限制的输入值
     * @param min 限制内的最小值
     * @param max 限制内的最大值
     * @return 如果 value 大于 min 且小于 max，则返回 value。
     * 如果 value 小于 min，则返回 min。
     * 如果 value 大于 max，则返回 max。
     */
    public static float clamp(float value, float min, float max) {
        // If min is greater than max, the result is min whenever value is below min, and max
        // otherwise.
        if (value < min) {
            return min;
        } else {
            if (value > max) {
                return max;
            } else {
                return value;
            }
        }
    }
}
