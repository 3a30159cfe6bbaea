/*
 * Builds compound words from a sequence of rule elements. Starting from the empty string, each
 * element in turn extends every partial compound from the step before by the words recorded in the
 * lookup under its flag. The word passed to morph is only added by itself, and only when its flags
 * hold neither NEEDAFFIX nor ONLYINCOMPOUND. The compounds come only from flagged words, so those
 * words must already be recorded in the lookup.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import com.selririx.tst3.nlp.spell.Affix;
import com.selririx.tst3.nlp.spell.AffixLookup;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CompoundRuleAffix implements Affix {

    public static final String COMPOUNDRULE="COMPOUNDRULE";
    protected String expression;
    protected AffixLookup lookup;
    protected CompoundRuleAffix next;
    protected List<CompoundRuleElement> elements = new LinkedList<CompoundRuleElement>();

    public CompoundRuleAffix(String expression, AffixLookup lookup) {
        this.expression = expression;
        this.lookup = lookup;
    }

    public void add(CompoundRuleElement element) {

        elements.add(element);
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
        // Never combinable, so HunspellAffix.morph never chains another affix onto these forms,
        // because it needs both sides to agree.
        return false;
    }

    public void morph(
        String word,
        String flags,
        Set<String> result
    ) {

        Set<String> prevLevelForms = null;

        if (!(lookup.containsGlobalFlag(flags, GlobalFlag.NEEDAFFIX.name()) ||
            lookup.containsGlobalFlag(flags, GlobalFlag.ONLYINCOMPOUND.name()))) {
            result.add(word);
        }

        // Example: elements A then optional B, with A flagged {x} and B flagged {y, z}. Step one
        // gives {x} and step two gives {x, xy, xz}. If no words are recorded under an element's
        // flag, its step is empty and so is every later step.
        for (CompoundRuleElement elem : elements) {

            Set<String> nextLevelForms = new TreeSet<String>();

            if (prevLevelForms == null) {
                elem.morph("", nextLevelForms);
            } else {
                for (String form : prevLevelForms) {
                    elem.morph(form, nextLevelForms);
                }
            }

            prevLevelForms = nextLevelForms;
        }

        result.addAll(prevLevelForms);
    }
}
