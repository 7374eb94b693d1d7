/*
 * Serialises styled text into bracket markup. toHtml walks the text in nested passes: quote runs
 * are wrapped in one [blockquote] per QuoteSpan, and each run is split into lines wrapped in
 * [align=…]. Each line is then split where character spans change, emitting MarkupSource output or
 * [b] tags around escaped text from UbbUtils. Newlines themselves are not written; the align
 * blocks mark the line breaks.
 */
package com.chinalwb.are.support;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;

import com.chinalwb.are.handler.UbbUtils;
import com.chinalwb.are.span.MarkupSource;

public class HtmlConverter {

    public static String toHtml(Spanned text) {
        StringBuilder out = new StringBuilder();
        appendSpanned(out, text);
        return out.toString();
    }

    private static void appendAlignedBlocks(
            StringBuilder out, Spanned text, int start, int end) {

        int next;
        int here = start;

        // Using <= emits a final empty block. For "ab\n" from 0 to 3, "ab" becomes a left block,
        // then here is 3, next is 3, and an empty [align=left][/align] follows; empty text also
        // gives one empty block.
        while (here <= end) {
            next = TextUtils.indexOf(text, '\n', here, end);

            if (next < 0) {
                next = end;
            }

            if (next == here) {
                out.append("[align=left]");
                out.append("[/align]");
            } else {
                out.append("[align=");
                CharacterStyle style[] = text.getSpans(here, next,
                        CharacterStyle.class);
                // a line holding an image is centered, any other line is left aligned
                boolean hasImage = false;
                for (CharacterStyle characterStyle : style) {
                    if (characterStyle instanceof ImageSpan) {
                        out.append("center]");
                        hasImage = true;
                        break;
                    }
                }
                if (!hasImage) {
                    out.append("left]");
                }
                appendCharacterStyles(out, text, here, next);
                out.append("[/align]");
            }

            // Skips the newline character itself.
            here = next + 1;
        }
    }

    private static void appendQuoteBlocks(
            StringBuilder out, Spanned text, int start, int end) {
        int next;
        int here = start;

        // Each step covers a range where the set of quote spans stays the same; nested quotes open
        // and close several tags.
        for (; here < end; here = next) {
            next = text.nextSpanTransition(here, end, QuoteSpan.class);
            QuoteSpan quotes[] = text.getSpans(here, next, QuoteSpan.class);;

            for (QuoteSpan quote : quotes) {
                out.append("[blockquote]");
            }

            appendAligned(out, text, here, next);

            for (QuoteSpan quote : quotes) {
                out.append("[/blockquote]\n");
            }
        }
    }

    private static void appendCharacterStyles(
            StringBuilder out, Spanned text, int start, int end) {
        int next;
        int here = start;

        for (; here < end; here = next) {
            // Each step covers a range where the set of character spans stays the same.
            next = text.nextSpanTransition(here, end, CharacterStyle.class);
            CharacterStyle[] spans = text.getSpans(here, next,
                    CharacterStyle.class);

            for (CharacterStyle span : spans) {
                if (span instanceof MarkupSource) {
                    String markup = ((MarkupSource) span).toMarkup();
                    out.append(markup);
                    // Moving here to next empties the escaped-text append below, so the covered
                    // text is replaced by the span's own markup.
                    here = next;
                } else if (span instanceof StyleSpan) {
                    int style = ((StyleSpan) span).getStyle();

                    // Checked as a bitmask, so BOLD_ITALIC also opens [b]; other styles produce no
                    // tags.
                    if ((style & Typeface.BOLD) != 0) {
                        out.append("[b]");
                    }
                }
            }

            UbbUtils.appendEscaped(out, text, here, next);

            // Closing tags go in reverse span order so they nest inside the opening ones.
            for (int i = (spans.length - 1); i >= 0; i--) {
                if (spans[i] instanceof StyleSpan) {
                    int style = ((StyleSpan) spans[i]).getStyle();

                    if ((style & Typeface.BOLD) != 0) {
                        out.append("[/b]");
                    }
                }
            }
        }
    }

    private static void appendSpanned(StringBuilder out, Spanned text) {
        appendQuoteBlocks(out, text, 0, text.length());
    }

    private static void appendAligned(
            StringBuilder out, Spanned text, int start, int end) {
        appendAlignedBlocks(out, text, start, end);
    }
}
