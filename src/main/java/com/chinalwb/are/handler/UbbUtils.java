/*
 * String helpers for the UBB pipeline. They rewrite bracket tags into HTML with regexes, undo the
 * custom bracket escapes and HTML entities, and, through appendEscaped, write text with brackets,
 * slashes and HTML-special characters replaced by entities. unescapeHtml reverses each entity that
 * appendEscaped writes.
 */
package com.chinalwb.are.handler;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UbbUtils {

    /**
     * Uses one pattern for both opening and closing tags: "[b]x[/b]" with "<b>" and "</b>" becomes
     * <b>x</b>.
     */
    public static String replaceBbTag(String content, String pattern, String replacePrefix, String replaceSuffix) {
        return replaceBbTagPair(content, pattern, pattern, replacePrefix, replaceSuffix);
    }

    /**
     * Builds the regexes \\[prefix\\] and \\[/suffix\\], case-insensitive, and replaces every
     * match. prefix and suffix are regex fragments, and the whole bracket is group 1, so a group
     * in prefix is $2 in replacePrefix. Replacements go through Matcher.replaceAll, so a $ or \\
     * in them is read as a group reference or an escape.
     */
    public static String replaceBbTagPair(String content, String prefix, String suffix, String replacePrefix, String replaceSuffix) {
        String bbTagPrefix = "(\\[" + prefix + "\\])";
        Pattern pattern = Pattern.compile(bbTagPrefix, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        content = matcher.replaceAll(replacePrefix);

        String bbTagSuffix = "(\\[/" + suffix + "\\])";
        Pattern patternSuffix = Pattern.compile(bbTagSuffix, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcherSuffix = patternSuffix.matcher(content);
        content = matcherSuffix.replaceAll(replaceSuffix);

        return content;
    }


    /**
     *
     * @param text Encoded bracket text
     * @return text with brackets unescaped
     */
    public static String unescapeBracket(String text){
        // Null and empty text are returned as they are.
        if(text == null || text.isEmpty()){
            return text;
        }
        Log.d("WITHOUT","start:"+text);

        // Two escape sets are restored in turn, each mapping to [, ] and / in the order listed;
        // the &lltt; set is the one appendEscaped writes.
        text = text.replace("&#91;","[")
                .replace("&#92;","]")
                .replace("&#93;","/");

        text = text.replace("&lltt;","[")
                .replace("&ggtt;","]")
                .replace("&qquott;","/");
        Log.d("WITHOUT","end:"+text);
        return text;
    }

    /**
     * Undoes bracket escapes first, then "&lt;" and the rest, and "&amp;" last, so "&amp;lt;"
     * becomes "&lt;" rather than "<".
     */
    public static String unescapeHtml(String text){
        if(text == null || text.isEmpty()){
            return text;
        }
        Log.d("WITHOUT","start:"+text);

        text = text.replace("&#91;","[")
                .replace("&#92;","]")
                .replace("&#93;","/");

        text = text.replace("&lltt;","[")
                .replace("&ggtt;","]")
                .replace("&qquott;","/");

        text = text.replace("&ensp;", " ")
                .replace("&emsp;", " ")
                .replace("&nbsp;", " ");

        text = text.replace("&lt;","<")
                .replace("&gt;",">")
                .replace("&quot;","\"")
                .replace("&acute;","´")
                .replace("&prime;","′")
                .replace("&Prime;","″")
                .replace("&amp;","&");
        Log.d("WITHOUT","end:"+text);
        return text;
    }

    /**
     * Appends text[start, end) to out one character at a time; start and end must lie within text,
     * or charAt throws. Characters not listed, including control and non-ASCII ones, are copied
     * unchanged. Example: "a[b]&" becomes "a&lltt;b&ggtt;&amp;", which unescapeHtml turns back
     * into "a[b]&".
     */
    public static void appendEscaped(StringBuilder out, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '[') {
                out.append("&lltt;");
            } else if (c == ']') {
                out.append("&ggtt;");
            }else if (c == '&') {
                out.append("&amp;");
            } else if (c == '/') {
                out.append("&qquott;");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '"') {
                out.append("&quot;");
            } else if (c == '´') {
                out.append("&acute;");
            } else if (c == '′') {
                out.append("&prime;");
            } else if (c == '″') {
                out.append("&Prime;");
            } else if (c > 0x7E || c < ' ') {
                out.append(c);
            } else if (c == ' ') {
                out.append(' ');
            } else {
                out.append(c);
            }
        }
    }
}
