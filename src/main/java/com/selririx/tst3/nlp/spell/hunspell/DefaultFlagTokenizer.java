/*
 * Splits a flag string into one-character flags, so "ABc" gives ["A", "B", "c"] and an empty
 * string gives an empty array.
 */
package com.selririx.tst3.nlp.spell.hunspell;

public class DefaultFlagTokenizer implements FlagTokenizer {

    /**
     * @see com.selririx.tst3.nlp.spell.hunspell.FlagTokenizer#tokenize(java.lang.String)
     */
    public String[] tokenize(String flagString) {

        String[] result = new String[flagString.length()];

        for (int i = 0; i < flagString.length(); i++) {
            result[i] = flagString.substring(i, i + 1);
        }

        return result;
    }
}
