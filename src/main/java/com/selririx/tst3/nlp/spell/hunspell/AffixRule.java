/*
 * One affix rule: it tests a word, builds the affixed form and names the continuation flags of
 * that form.
 */
package com.selririx.tst3.nlp.spell.hunspell;

public interface AffixRule {
    public String morph(String word);
    public boolean matches(String word);
    public String subflags();
}
