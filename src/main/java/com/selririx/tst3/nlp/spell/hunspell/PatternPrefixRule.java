package com.selririx.tst3.nlp.spell.hunspell;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternPrefixRule extends AbstractAffixRule {
    Pattern prefixPattern;

    public PatternPrefixRule(String strip, String append, String condition, String subflags, String description) {
        super(strip, append, condition, subflags, description);
        prefixPattern = Pattern.compile("^" + condition);
    }

    /**
     * Applies rule to word and returns morphed result.
     *
     * @param word word to morph
     * @return morphed word representation
     */
    public String morph(String word) {
        StringBuilder sb = new StringBuilder();
        if (append != null) {
            sb.append(append);
        }
        if (strip != null && word.startsWith(strip)) {
            sb.append(word.substring(strip.length()));
        } else {
            sb.append(word);
        }
        return sb.toString();
    }

    /**
     * Denotes whether a particular rule condition is satisfied
     * @param word word to check by condition
     * @return true if the affix rule condition is satisfied by the word
     */
    public boolean matches(String word) {
        Matcher m = prefixPattern.matcher(word);
        return m.find();
    }
}
