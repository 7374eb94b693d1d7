/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. Ads: orders play checkpoints ascending.
 */
package com.leto.game.base.ad.util;

import java.util.Comparator;

public class DoubleComparator implements Comparator<Double> {
    @Override
    public int compare(Double a, Double b) {
        return Double.compare(a, b);
    }
}
