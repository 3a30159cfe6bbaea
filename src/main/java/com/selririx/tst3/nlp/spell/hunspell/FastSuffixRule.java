/*
 * Suffix rule: it checks the conditions against the last characters of the word, then removes
 * strip from the end and adds append.
 */
package com.selririx.tst3.nlp.spell.hunspell;

public class FastSuffixRule extends AbstractAffixRule {

    public FastSuffixRule(String strip, String append, String condition, String subflags, String description) {
        super(strip, append, condition, subflags, description);
    }

    public String morph(String word)  {

        StringBuilder sb = new StringBuilder();

        if (strip != null && word.endsWith(strip)) {
            // Example: with strip "y" and append "ies", "city" gives "cities".
            sb.append(word.substring(0, word.length() - strip.length()));
        } else {
            sb.append(word);
        }

        if (append != null) {
            sb.append(append);
        }

        return sb.toString();
    }

    public boolean matches(String word) {

        if (word.length() < conditions.length) {
            return false;
        }

        // conditions are checked against the end of the word
        for (int i = 0; i < conditions.length; i++) {

            if (
                !conditions[i].matches(word, word.length() - conditions.length + i)) {
                return false;
            }
        }

        return true;
    }
}
