package com.selririx.tst3.nlp.spell.hunspell;

public class NumFlagTokenizer implements FlagTokenizer {
    /**
     * Splits a string of decimal flags separated by commas (FLAG num) into array of flags
     * @param flagString flag string to split, for example "1,23,100"
     * @return flags extracted from flag string, none for an empty string
     */
    public String[] tokenize(String flagString) {
        if (flagString.length() == 0) {
            return new String[0];
        }
        return flagString.split(",");
    }
}
