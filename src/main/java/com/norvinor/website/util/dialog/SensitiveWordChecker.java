/*
 * Detects and masks listed words using a character tree built from nested HashMaps. The words come
 * either from init, which reads an asset once, or from setWords, and both build the tree through
 * setWords. matchLength walks the tree from one text position and returns how long the matched
 * word is. containsSensitiveWord and filter call matchLength at each position; if no list has been
 * loaded yet, the first such call loads it.
 */
package com.norvinor.website.util.dialog;

import android.content.Context;

import com.norvinor.website.AppApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds and masks sensitive words with a word tree (DFA). The words are read by init() from the
 * asset "sensitive_words.txt" (one word a line, UTF-8); without that file nothing is sensitive.
 * Match type 1 stops at the shortest word found at a position, 2 takes the longest.
 */
public class SensitiveWordChecker {

    public static final int MIN_MATCH = 1;
    public static final int MAX_MATCH = 2;
    private static final String WORDS_ASSET = "sensitive_words.txt";
    private static final String END_FLAG = "isEnd";

    /**
     * Root of the tree: each node maps a Character to its child node and also holds END_FLAG; the
     * String key can never equal a Character key, so the flag and the edges share one map.
     */
    private static Map<Object, Object> wordMap = new HashMap<>();
    /**
     * Set by both init and setWords, so once a list is given with setWords, the asset is never
     * loaded over it.
     */
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        Set<String> words = new HashSet<>();
        Context context = AppApplication.getmApplicationContext();
        if (context != null) {
            // Both streams are closed by try-with-resources, even when reading fails halfway.
            try (InputStream in = context.getAssets().open(WORDS_ASSET);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines are skipped and surrounding spaces trimmed; the set drops
                    // duplicate words.
                    if (!line.isEmpty()) {
                        words.add(line);
                    }
                }
            } catch (Exception e) {
                // No word list shipped: nothing counts as sensitive.
            }
        }
        // Runs even when nothing was read, so a missing asset gives an empty tree and init is not
        // retried.
        setWords(words);
        initialized = true;
    }

    /**
     * Builds the word tree from these words (replacing any earlier list).
     */
    @SuppressWarnings("unchecked")
    public static synchronized void setWords(Set<String> words) {
        // A new tree is built aside and swapped in by one assignment, so a concurrent reader sees
        // either the whole old tree or the whole new one.
        Map<Object, Object> root = new HashMap<>();
        for (String word : words) {
            Map<Object, Object> node = root;
            for (int i = 0; i < word.length(); i++) {
                Character c = word.charAt(i);
                Object next = node.get(c);
                if (next == null) {
                    Map<Object, Object> child = new HashMap<>();
                    // New nodes start as "not a word end"; an existing node is never reset, so a
                    // word that is a prefix of a later one stays marked.
                    child.put(END_FLAG, "0");
                    node.put(c, child);
                    node = child;
                } else {
                    node = (Map<Object, Object>) next;
                }
                // Marks the last character's node as an end; e.g. {"ab", "abc"} gives
                // a→b(end)→c(end). An empty word marks nothing.
                if (i == word.length() - 1) {
                    node.put(END_FLAG, "1");
                }
            }
        }
        wordMap = root;
        initialized = true;
    }

    public static boolean containsSensitiveWord(String text, int matchType) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Any match gives a positive length, so the result is the same for MIN_MATCH and
            // MAX_MATCH; the type only changes how far each check walks.
            if (matchLength(text, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsSensitiveWords(String text, int matchType) {
        return containsSensitiveWord(text, matchType);
    }

    /**
     * Every sensitive word replaced by the replacement repeated once a character ("" removes it).
     */
    public static String filter(String text, int matchType, String replacement) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int length = matchLength(text, i, matchType);
            // Matched text is skipped as a whole, so overlapping words are not matched again
            // inside it; e.g. words {"ab", "abc"}, text "abcd", "*": MIN_MATCH gives "**cd",
            // MAX_MATCH gives "***d".
            if (length > 0) {
                for (int k = 0; k < length; k++) {
                    result.append(replacement);
                }
                i += length;
            } else {
                result.append(text.charAt(i));
                i++;
            }
        }
        return result.toString();
    }

    public static String replaceSensitiveWords(String text, int matchType, String replacement) {
        return filter(text, matchType, replacement);
    }

    @SuppressWarnings("unchecked")
    private static int matchLength(String text, int begin, int matchType) {
        if (!initialized) {
            init();
        }
        Map<Object, Object> node = wordMap;
        int length = 0;
        int matched = 0;
        for (int i = begin; i < text.length(); i++) {
            Object next = node.get(text.charAt(i));
            // No edge for this character means no longer word can match, so the longest end seen
            // so far stands.
            if (next == null) {
                break;
            }
            node = (Map<Object, Object>) next;
            length++;
            if ("1".equals(node.get(END_FLAG))) {
                matched = length;
                if (matchType == MIN_MATCH) {
                    break;
                }
            }
        }
        return matched;
    }
}
