/*
 * Supplies a fixed HTTPS endpoint string for fetching a billing token.
 */
package com.cmcm.cmgame.account;

public class PayUrls {

    public static String getTokenUrl() {
        return "https://billing.example/v1/thirdgame/getToken";
    }

}
