/*
 * Enum listing the three video kinds: LOCAL, SERVER and UNKNOWN.
 */
package com.chinalwb.are.span;

public enum AreVideoSpan$VideoType {
        LOCAL, SERVER, UNKNOWN
    }
