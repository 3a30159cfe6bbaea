/*
 * Splits a flag string into single flags; the lookup reads every flag string through it.
 */
package com.selririx.tst3.nlp.spell.hunspell;

public interface FlagTokenizer {
    
    public String[] tokenize(String flagString);
}
