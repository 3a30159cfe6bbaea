package com.selririx.tst3.nlp.spell.hunspell;

public class LongFlagTokenizer implements FlagTokenizer {
    /**
     * Splits string with two-character flags into array of flags
     * @param flagString flag string to split (must have even number of characters)
     * @return flags extracted from flag string, the length of array is half the length of the flag string
     */
    public String[] tokenize(String flagString) {
        if (flagString.length()/2 * 2 != flagString.length()) {
            throw new IllegalArgumentException("flag string length must be even for this tokenizer, but it is odd: "
                    + flagString);
        }
        String[] result = new String[flagString.length()/2];
        for(int i = 0; i < result.length; i++) {
            result[i]= flagString.substring(i*2, i*2+2);
        }
        return result;
    }
}
