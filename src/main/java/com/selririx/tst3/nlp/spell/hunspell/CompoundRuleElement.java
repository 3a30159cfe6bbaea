/*
 * One element of a compound rule: a flag plus optional and many markers. It extends a partial
 * compound by each word the lookup recorded under that flag. Only optional changes what morph
 * produces.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import com.selririx.tst3.nlp.spell.AffixLookup;

import java.util.Set;

public class CompoundRuleElement {
    protected String flag;
    protected boolean  optional;
    protected boolean  many;

    protected AffixLookup lookup;

    public CompoundRuleElement(String flag, AffixLookup lookup) {
        this.flag = flag;
        this.lookup = lookup;
    }

    public String getFlag() {
        return flag;
    }

    public boolean isMany() {
        return many;
    }

    public void setMany(boolean many) {
        this.many = many;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    /**
     * Appends each word flagged with this element's flag to the given word;
     * an optional element also keeps the word unchanged.
     */
    public void morph(String word, Set<String> result) {

        Set<String> words = lookup.flaggedWords(flag);

        // With no recorded words nothing is added, even for an optional element, so the caller's
        // next level comes out empty.
        if (words == null) {
            return;
        }

        for (String part : words) {

            StringBuilder sb = new StringBuilder();

            if (optional) {
                sb.append(word);
                // The bare word is added inside the loop, so it is kept only when at least one
                // part exists. The set drops the repeats.
                result.add(sb.toString());
                sb.append(part);
                result.add(sb.toString());
            } else {
                sb.append(word);
                sb.append(part);
                result.add(sb.toString());
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getClass() + " flag=" + flag +
            (optional ? " optional" : "") +
            (many ? " many" : "");
    }
}
