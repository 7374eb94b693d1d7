/*
 * Contract for spans that can write themselves back out as bracketed markup text.
 */
package com.chinalwb.are.span;

public interface MarkupSource {
    String toMarkup();
}
