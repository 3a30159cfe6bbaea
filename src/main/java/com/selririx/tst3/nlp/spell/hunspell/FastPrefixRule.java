/*
 * Prefix rule: it matches when the leading characters satisfy the conditions, then drops strip
 * from the front and puts append before the rest.
 */
package com.selririx.tst3.nlp.spell.hunspell;

public class FastPrefixRule extends AbstractAffixRule {

    public FastPrefixRule(String strip, String append, String condition
        , String subflags, String description) {
        super(strip, append, condition, subflags, description);
    }

    public String morph(String word)  {

        StringBuilder sb = new StringBuilder();

        if (append != null) {
            sb.append(append);
        }

        // Example: with strip "un" and append "re", "undo" gives "redo". A word that does not
        // start with strip is kept whole, so "wind" gives "rewind".
        if (strip != null && word.startsWith(strip)) {
            sb.append(word.substring(strip.length()));
        } else {
            sb.append(word);
        }

        return sb.toString();
    }

    public boolean matches(String word) {

        if (word.length() < conditions.length) {
            return false;
        }

        for (int i = 0; i < conditions.length; i++) {

            if (!conditions[i].matches(word, i)) {
                return false;
            }
        }

        return true;
    }
}
