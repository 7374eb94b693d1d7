/*
 * Holds the generated integer resource ID for the app name string.
 */
package com.example.wup;

public final class R$string {
    public static final int app_name = 2131886138;

    private R$string() {
    }
}
