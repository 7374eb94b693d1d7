/*
 * Draws uniform integers from one shared Random. The bound must be positive, or Random.nextInt
 * throws.
 */
package com.cmcm.cmgame.utils;

import java.util.Random;

/**
 * Random numbers for the ad probabilities.
 */
public class RandomUtils {

    private static final Random RANDOM = new Random();

    /** A number in [0, bound). */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
