package com.norvinor.website.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Finding and masking sensitive words with the longest match (mode 2), as the posting screens do.
 */
public class SensitiveWordCheckerTest {

    @Before
    public void setUp() {
        SensitiveWordChecker.setWords(new HashSet<>(Arrays.asList("坏人", "坏人们", "abc")));
    }

    @Test
    public void theLongestMatchIsFoundAndMasked() {
        assertTrue(SensitiveWordChecker.containsSensitiveWord("你是坏人吗", 2));
        assertFalse(SensitiveWordChecker.containsSensitiveWord("好人好事", 2));
        assertEquals("你们这些***", SensitiveWordChecker.replaceSensitiveWords("你们这些坏人们", 2, "*"));
        assertEquals("x-y", SensitiveWordChecker.filter("xabc-y", 2, ""));
    }
}
