/*
 * UnderlineSpan subclass with no added behavior, giving underlined ranges their own class.
 */
package com.chinalwb.are.span;

import android.text.style.UnderlineSpan;

public class AreUnderlineSpan extends UnderlineSpan {

}
