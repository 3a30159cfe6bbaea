package com.selririx.tst3.nlp.spell.hunspell;

import java.util.HashSet;
import java.util.Set;

public class CharCondition {
    private Set<Character> charSet = new HashSet<Character>();
    private boolean excluding = false;

    public void add(char c) {
        charSet.add(c);
    }

    public void setExcluding() {
        excluding = true;
    }

    boolean isEmpty() {
        return charSet.isEmpty();
    }

    /**
     * Matches a char contained in the set, or, when excluding, a char not contained in it.
     */
    boolean matches(String word, int pos) {
        return excluding != charSet.contains(word.charAt(pos));
    }
}
