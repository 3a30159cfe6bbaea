/*
 * Contract for an affix rule that adds forms of a base word, chosen by its flags, into a given
 * set.
 */
package com.selririx.tst3.nlp.spell;

import java.util.Set;

public interface Affix {
    void morph(String base, String flags, Set<String> forms);

    boolean isCombinableWith(Affix affix);

    void flag(String flag, String affixName);
}
