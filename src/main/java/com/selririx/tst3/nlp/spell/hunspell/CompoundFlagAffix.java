/*
 * Builds compound word candidates from the dictionary lookup: morph gathers words flagged for the
 * start, middle and end positions, then adds to the caller's set every start+end and
 * start+middle+end concatenation, without reading its own word or flags arguments. Words with the
 * general compound flag join all three positions, and last-flagged words join the end set. flag
 * does nothing and isCombinableWith always returns false.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import com.selririx.tst3.nlp.spell.Affix;
import com.selririx.tst3.nlp.spell.AffixLookup;

import java.util.HashSet;
import java.util.Set;

public class CompoundFlagAffix implements Affix {

    protected String flag;
    protected AffixLookup lookup;
    protected CompoundFlagAffix next;

    public CompoundFlagAffix(String flag, AffixLookup lookup) {
        this.flag = flag;
        this.lookup = lookup;
    }

    /* (non-Javadoc)
     * @see com.selririx.tst3.nlp.spell.Affix#flag(java.lang.String, java.lang.String)
     */
    public void flag(String word, String flags) {

    }

    /* (non-Javadoc)
     * @see com.selririx.tst3.nlp.spell.Affix#isCombinableWith(com.selririx.tst3.nlp.spell.Affix)
     */
    public boolean isCombinableWith(Affix affix) {
        return false;
    }

    public void morph(
        String word,
        String flags,
        Set<String> result
    ) {
        // Each collectWords call returns a new set, so the addAll calls below never change the
        // lookup's own sets.
        Set<String> startingCompoudables = collectWords(GlobalFlag.COMPOUNDBEGIN);
        Set<String> middleCompoudables = collectWords(GlobalFlag.COMPOUNDMIDDLE);
        Set<String> endingCompoudables = collectWords(GlobalFlag.COMPOUNDEND);
        endingCompoudables.addAll(collectWords(GlobalFlag.COMPOUNDLAST));
        startingCompoudables.addAll(collectWords(GlobalFlag.COMPOUNDFLAG));
        middleCompoudables.addAll(collectWords(GlobalFlag.COMPOUNDFLAG));
        endingCompoudables.addAll(collectWords(GlobalFlag.COMPOUNDFLAG));

        for (String start : startingCompoudables) {
            for (String end : endingCompoudables) {
                result.add(start + end);
            }
        }

        // Only one middle word is inserted. For example, start {a}, middle {b} and end {c} yield
        // "ac" from the loop above and "abc" here.
        for (String start : startingCompoudables) {
            for (String middle : middleCompoudables) {
                for (String end : endingCompoudables) {
                    result.add(start + middle + end);
                }
            }
        }

    }

    /**
     * Collects the words flagged with any value of the given global flag.
     */
    private Set<String> collectWords(GlobalFlag flag) {

        Set<String> result = new HashSet<String>();

        // A missing flag name or flag value gives null and contributes no words, so an unknown
        // flag yields an empty set.
        Set<String> flagValues = lookup.flagsByName(flag.name());
        if (flagValues != null) {
            for (String flagValue : flagValues) {
                Set<String> set = lookup.flaggedWords(flagValue);
                if (set != null) {
                    result.addAll(set);
                }
            }
        }

        return result;
    }
}
