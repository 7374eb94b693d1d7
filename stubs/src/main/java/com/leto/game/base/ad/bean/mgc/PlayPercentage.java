/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. Ads: a video play checkpoint (fraction) and its tracker urls.
 */
package com.leto.game.base.ad.bean.mgc;

import java.util.List;

public class PlayPercentage {
    public double checkpoint;
    public List<String> trackers;
}
