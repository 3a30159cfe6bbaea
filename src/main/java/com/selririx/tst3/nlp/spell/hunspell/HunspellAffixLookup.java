/*
 * Registry that maps single flags to affixes and global flag names to their values, and collects
 * the words recorded under global flag values. Every flag string is split with the current
 * tokenizer, so lookup, containsGlobalFlag and flag all read flags the same way. Set the tokenizer
 * before registering global flags, because setGlobalFlag checks values with it.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import com.selririx.tst3.nlp.spell.Affix;
import com.selririx.tst3.nlp.spell.AffixLookup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HunspellAffixLookup implements AffixLookup {

    private static final Log log = LogFactory.getLog(HunspellAffixLookup.class);
    /**
     * Maps each flag to an insertion-ordered set of affixes; duplicates are judged by the affix's
     * equals.
     */
    private Map<String, Set<Affix>> affixMap =
        new HashMap<String, Set<Affix>>();
    private FlagTokenizer flagTokenizer = new DefaultFlagTokenizer();
    private Map<String, Set<String>> flagValuesByName =
        new HashMap<String, Set<String>>();
    /**
     * Reverse index: each value belongs to exactly one global flag name, which setGlobalFlag
     * enforces.
     */
    private Map<String, String> flagNamesByValue = new HashMap<String, String>();
    /**
     * Maps each global flag value to the words recorded under it, kept sorted.
     */
    private Map<String, Set<String>> flaggedWords =
        new HashMap<String, Set<String>>();

    HunspellAffixLookup() {
    }

    /**
     * @param flagTokenizer the flagTokenizer to set
     */
    public void setFlagTokenizer(FlagTokenizer flagTokenizer) {
        this.flagTokenizer = flagTokenizer;
    }

    /**
     * Registers a single-flag value for the named global flag; a value may belong to one global flag only.
     */
    public void setGlobalFlag(String name, String value) {

        // A repeated value throws even for the same name, so registering "X" for NEEDAFFIX twice
        // fails. One name may still have several values.
        if (flagNamesByValue.containsKey(value)) {

            throw new IllegalArgumentException(
                "Global flag value already beean occupied by " +
                flagNamesByValue.get(value) + " global flag");

        }

        if (flagTokenizer.tokenize(value).length != 1) {

            throw new IllegalArgumentException("Illegal value [" + value +
                "] for the global flag " + name);
        }

        Set<String> valueSet = flagValuesByName.get(name);
        if (valueSet == null) {
            valueSet = new HashSet<String>();
            flagValuesByName.put(name, valueSet);
        }

        valueSet.add(value);
        flagNamesByValue.put(value, name);
    }

    public Set<Affix> lookup(String flagString) {

        Set<Affix> result = new LinkedHashSet<Affix>();

        String[] flags = flagTokenizer.tokenize(flagString);

        for (int i = 0; i < flags.length; i++) {
            Set<Affix> affixSet = affixMap.get(flags[i]);
            // A flag unknown both as an affix and as a global value is logged and skipped. A
            // global value simply adds no affixes.
            if (affixSet == null && !flagNamesByValue.containsKey(flags[i])) {
                log.warn("Global flag with value [" + flags[i] + "] not declared");
            }

            if (affixSet != null) {
                // Example: "AB" with A mapped to {a1} and B to {b1} gives [a1, b1] in that order.
                result.addAll(affixSet);
            }
        }

        return result;
    }

    public void add(String flag, Affix affix) {

        Set<Affix> set = affixMap.get(flag);

        if (set == null) {
            set = new LinkedHashSet<Affix>();
            affixMap.put(flag, set);
        }

        set.add(affix);
    }

    public boolean containsGlobalFlag(String affixFlags, String flagName) {

        // Null flags contain no global flag, and a name with no registered values also gives
        // false.
        if (affixFlags == null) {

            return false;
        }

        String[] flags = flagTokenizer.tokenize(affixFlags);

        Set<String> valueSet = flagValuesByName.get(flagName);
        if (valueSet != null) {
            for (String flag : flags) {
                if (valueSet.contains(flag)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Records the word under each of the given flags that is a global flag value.
     */
    public void flag(String word, String flags) {
        String[] result = flagTokenizer.tokenize(flags);

        for (String flag : result) {

            // Flags that are not global values, such as plain affix flags, are ignored.
            if (!flagNamesByValue.containsKey(flag)) {
                continue;
            }

            Set<String> words = flaggedWords.get(flag);
            if (words == null) {
                words = new TreeSet<String>();
                flaggedWords.put(flag, words);
            }

            words.add(word);
        }
    }

    public Set<String> flaggedWords(String flag) {
        // Returns null when nothing was recorded under the flag; CompoundRuleElement checks for
        // that.
        return flaggedWords.get(flag);
    }

    public Set<String> flagsByName(String flagName) {
        return flagValuesByName.get(flagName);
    }
}
