/*
 * Holds four interpolator resource identifiers, consecutive from 0x7f0c0000 to 0x7f0c0003, in a
 * class that cannot be instantiated.
 */
package com.norvinor.core;

public final class R$interpolator {
    public static final int mtrl_fast_out_linear_in = 0x7f0c0000;
    public static final int mtrl_fast_out_slow_in = 0x7f0c0001;
    public static final int mtrl_linear = 0x7f0c0002;
    public static final int mtrl_linear_out_slow_in = 0x7f0c0003;

    private R$interpolator() {}
}
