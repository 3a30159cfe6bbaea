/*
 * Checks that StemmerFactory gives a stemmer for each Language whose stems match fixed
 * expectations, for suffix stripping and for irregular forms.
 */
package com.selririx.tst3.nlp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class StemmerFactoryTest {
    /**
     * Asks the factory anew on each call, so every assertion goes through createStemmer.
     */
    private static String stem(Language language, String word) throws NLPException {
        return StemmerFactory.createStemmer(language).stem(word);
    }

    @Test
    public void eachStemmerKindGivesItsStem() throws NLPException {
        assertEquals("walk", stem(Language.ENGLISH, "Walking"));
        assertEquals("pony", stem(Language.PAICE, "ponies"));
        assertEquals("pony", stem(Language.KSTEMMER, "ponies"));
        // The Porter filter leaves "poni" for "ponies", while Paice and KStem reach "pony".
        assertEquals("poni", stem(Language.LUCENE_PORTER, "ponies"));
    }

    @Test
    public void irregularFormReachesItsStemThroughItsTable() throws NLPException {
        assertEquals("go", stem(Language.ENGLISH, "went"));
        assertEquals("geh", stem(Language.GERMAN, "ging"));
    }
}
