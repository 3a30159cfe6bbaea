package com.selririx.tst3.nlp.spell.hunspell;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternSuffixRule extends AbstractAffixRule {
    private Pattern suffixPattern;

    public PatternSuffixRule(String strip, String append, String condition, String subflags, String description) {
        super(strip, append, condition, subflags, description);
        suffixPattern = Pattern.compile(condition + "$");
    }

    /**
     * Applies rule to word and returns morphed result.
     *
     * @param word word to morph
     * @return morphed word representation
     */
    public String morph(String word) {
        StringBuilder sb = new StringBuilder();
        if (strip != null && word.endsWith(strip)) {
            sb.append(word.substring(0, word.length() - strip.length()));
        } else {
            sb.append(word);
        }
        if (append != null) {
            sb.append(append);
        }
        return sb.toString();
    }

    /**
     * Denotes whether a particular rule condition is satisfied
     * @param word word to check by condition
     * @return true if the affix rule condition is satisfied by the word
     */
    public boolean matches(String word) {
        Matcher m = suffixPattern.matcher(word);
        return m.find();
    }
}
