/*
 * Reads a Hunspell-style dictionary into a sorted map from lowercased word to its flag string. The
 * first line gives the expected entry count. Each later line is cut at its first space (or tab)
 * and then split at '/' into word and flags. Words failing isValid are skipped with a warning,
 * duplicate words merge their flag strings, and a count mismatch is only logged. With
 * enableCompounds set, each flagged word is also passed to the affix lookup and to every affix the
 * lookup returns for those flags.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.spell.Affix;
import com.selririx.tst3.nlp.spell.AffixLookup;
import com.selririx.tst3.nlp.spell.DictionaryParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides basic parsing of dictionary file
 */
public class HunspellDictionaryParser implements DictionaryParser {
    private static final Log log = LogFactory.getLog(HunspellDictionaryParser.class);
    /**
     * Minimum valid character in a word entry
     */
    public static final char MIN_CHAR = 'A';
    /**
     * Special characters that are allowed in a word entry, besides chars starting from MIN_CHAR
     */
    public static final String ALLOWED_SPECIAL_CHARS = "-'";
    private boolean enableCompounds = false;

    public HunspellDictionaryParser() {
    }

    public HunspellDictionaryParser(boolean enableCompounds) {
        this.enableCompounds = enableCompounds;
    }

    public Map<String, String> parse(Reader reader, AffixLookup affixLookup) throws NLPException {
        try {
            Map<String, String> wordAffixes = new TreeMap<String, String>();
            BufferedReader br = new BufferedReader(reader);
            String line = br.readLine();
            // A byte-order mark or blanks may surround the declared count, which is only warned about
            int count = line == null ? 0 : Integer.parseInt(line.replace("\uFEFF", "").trim());
            int lineNo = 1;
            int actual = 0;
            while (line != null) {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                lineNo++;
                // A tab is used as the cut point only when the line holds no space, so
                // "cat/S\tpo:noun" keeps "cat/S".
                int spc = line.indexOf(' ');
                if (spc == -1) {
                    spc = line.indexOf('\t');
                }
                if (spc != -1) {
                    line = line.substring(0, spc);
                }
                // A line that begins with the separator becomes empty and is skipped without being
                // counted.
                if (line.length() == 0) {
                    continue;
                }
                int slash = line.indexOf('/');
                if (slash != -1) {
                    String word = line.substring(0, slash).trim().toLowerCase();
                    if (!isValid(word, lineNo)) {
                        continue;
                    }
                    // actual counts every accepted entry, duplicates included, for comparison with
                    // the declared count.
                    actual++;
                    String flags = line.substring(slash+1).trim();
                    if (enableCompounds) {
                        affixLookup.flag(word, flags);
                        Set<Affix> affixSet = affixLookup.lookup(flags);
                        for(Affix affix : affixSet) {
                            affix.flag(word, flags);
                        }
                    }
                    // Later flags go in front: "run/A" then "run/B" gives "B A"; if a bare "run"
                    // came first, its "" turns "run/A" into "A " with a trailing space.
                    String existingFlags = wordAffixes.get(word);
                    if (existingFlags != null) {
                        wordAffixes.put(word, flags + " " + existingFlags);
                    } else {
                        wordAffixes.put(word, flags);
                    }
                } else {
                    String word = line.trim().toLowerCase();
                    if (!isValid(word, lineNo)) {
                        continue;
                    }
                    actual++;
                    // A bare word never replaces flags already stored for it.
                    if (!wordAffixes.containsKey(word)) {
                        wordAffixes.put(word, "");
                    }
                }
            }
            if (actual != count) {
                log.warn("Unexpected number of dictionary entries, declared " + count + " but actual " + actual);
            }
            return wordAffixes;
        } catch (IOException ex) {
            throw new NLPException("Failed to load dictionary file", ex);
        }
    }

    /**
     * Rejects empty words and any word containing a character below 'A' other than '-' or '\'';
     * e.g. "e-mail" passes and "2nd" fails on '2'. Every character from 'A' upward is accepted.
     */
    private boolean isValid(String word, int lineNo) {
        if (word.length() == 0) {
            return false;
        }
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (c < MIN_CHAR && ALLOWED_SPECIAL_CHARS.indexOf(c) == -1) {
                log.warn("Special char in word entry '" + word + "' at line " + lineNo + ". Word is ignored");
                return false;
            }
        }
        return true;
    }
}
