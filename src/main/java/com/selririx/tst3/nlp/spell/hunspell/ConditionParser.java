/*
 * Turns an affix condition such as "[^aeiou]y" into one char condition per word position. A
 * bracket group becomes one condition, and '^' right after '[' makes that condition excluding. A
 * '.' becomes an excluding condition with no characters, and any other character becomes a
 * one-character condition.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import java.util.ArrayList;
import java.util.List;

public class ConditionParser {

    /**
     * Parses an affix condition into one char condition per matched position.
     */
    public static CharCondition[] parse(String condition) {

        List<CharCondition> conditions = new ArrayList<CharCondition>();
        CharCondition bracketFilter = null;

        for (int pos = 0; pos < condition.length(); pos++) {

            char cur = condition.charAt(pos);

            // A '[' met inside an open group starts no new group; it falls through and is added as
            // a character.
            if (cur == '[' && bracketFilter == null) {
                // start " ["
                bracketFilter = new CharCondition();
            } else if (cur == '^' && bracketFilter != null && bracketFilter.isEmpty()) {
                // start " ^"
                bracketFilter.setExcluding();
            } else if (cur == ']' && bracketFilter != null) {
                // end " ]"
                conditions.add(bracketFilter);
                bracketFilter = null;
            } else {
                // A ']' outside brackets also arrives here and becomes a literal condition.
                if (bracketFilter != null) {
                    // just add char inside brackets
                    bracketFilter.add(cur);
                } else {
                    if (cur == '.') {
                        // "."
                        CharCondition filter = new CharCondition();
                        filter.setExcluding();
                        conditions.add(filter);
                    } else {
                        // " X"
                        CharCondition filter = new CharCondition();
                        filter.add(cur);
                        conditions.add(filter);
                    }
                }
            }
        }

        // A '[' that is never closed is dropped, so "a[bc" yields one condition. An empty string
        // yields an empty array.
        CharCondition[] array = new CharCondition[conditions.size()];
        conditions.toArray(array);
        return array;
    }
}
