/*
 * Five separate no-argument events; none of them carries an ad id or a game id.
 */
package com.cmcm.cmgame.ad;

/**
 * Told what became of a reward (or full-screen) video ad.
 */
public interface RewardAdListener {
    void onAdShow();

    void onAdClose();

    void onAdPlayComplete();

    void onAdError();

    void onSkippedVideo();
}
