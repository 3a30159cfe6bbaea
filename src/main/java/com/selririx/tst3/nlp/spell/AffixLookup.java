/*
 * Contract for finding affixes by flag, checking global flags, and recording flags against affix
 * names and words.
 */
package com.selririx.tst3.nlp.spell;

import java.util.Set;

public interface AffixLookup {

    Set<Affix> lookup(String flag);

    boolean containsGlobalFlag(String flags, String globalFlag);

    void flag(String flag, String affixName);

    Set<String> flaggedWords(String flag);

    Set<String> flagsByName(String name);
}
