/*
 * Stand-in for IndicatorSeekBar 2.x's IndicatorType (com.warkiz.widget, not on Maven Central): the
 * indicator shapes showIndicatorType takes.
 */
package com.warkiz.widget;

public interface IndicatorType {
    int NONE = 0;
    int CIRCULAR_BUBBLE = 1;
    int ROUNDED_RECTANGLE = 2;
    int RECTANGLE = 3;
}
