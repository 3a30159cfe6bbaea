/*
 * Reads affix definitions from a reader into an AffixLookup.
 */
package com.selririx.tst3.nlp.spell;

import com.selririx.tst3.nlp.NLPException;

import java.io.Reader;

public interface AffixParser {
    AffixLookup parse(Reader reader) throws NLPException;
}
