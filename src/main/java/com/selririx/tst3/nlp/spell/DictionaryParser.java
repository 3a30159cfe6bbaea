/*
 * Parses dictionary entries from a reader into a string-to-string map, using an AffixLookup the
 * caller passes in.
 */
package com.selririx.tst3.nlp.spell;

import com.selririx.tst3.nlp.NLPException;

import java.io.Reader;
import java.util.Map;

public interface DictionaryParser {
    Map<String, String> parse(Reader reader, AffixLookup affixLookup) throws NLPException;
}
