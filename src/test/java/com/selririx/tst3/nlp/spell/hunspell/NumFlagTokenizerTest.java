/*
 * Checks that decimal flags split at commas, and that an empty string yields an empty array rather
 * than one empty flag.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

public class NumFlagTokenizerTest {
    @Test
    public void splitsDecimalFlagsAtCommas() {
        NumFlagTokenizer tokenizer = new NumFlagTokenizer();
        assertArrayEquals(new String[] {"1", "23", "100"}, tokenizer.tokenize("1,23,100"));
        assertArrayEquals(new String[0], tokenizer.tokenize(""));
    }
}
