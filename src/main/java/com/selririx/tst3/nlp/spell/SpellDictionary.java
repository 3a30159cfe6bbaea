/*
 * Loads a Hunspell-style spelling dictionary from a pair of affix and word-list sources, given as
 * zip entries, URLs or streams, all decoded with one charset. Each constructor ends in read, which
 * parses the affix rules into an AffixLookup first because the dictionary parser needs that lookup
 * to build its map from base word to flag string. morph expands one base into its word forms, and
 * the iterator walks every base in turn, producing forms lazily.
 */
package com.selririx.tst3.nlp.spell;

import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.spell.hunspell.GlobalFlag;
import com.selririx.tst3.nlp.spell.hunspell.HunspellAffixParser;
import com.selririx.tst3.nlp.spell.hunspell.HunspellDictionaryParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpellDictionary implements Iterable<String> {
    private static final Log log = LogFactory.getLog(SpellDictionary.class);
    private AffixParser affixParser;
    private DictionaryParser dictionaryParser;
    /**
     * Both this and wordFlags are set by read during construction, and every query method depends
     * on them.
     */
    private AffixLookup affixLookup;
    private Map<String, String> wordFlags;
    private Charset encoding;

    public SpellDictionary(ZipFile zip, Charset encoding) throws NLPException, IOException {
        this(zip, null, encoding, new HunspellAffixParser(), new HunspellDictionaryParser());
    }

    public SpellDictionary(ZipFile zip, String entry, Charset encoding) throws NLPException, IOException {
        this(zip, entry, encoding, new HunspellAffixParser(), new HunspellDictionaryParser());
    }

    public SpellDictionary(ZipFile zip, String entry, Charset encoding, AffixParser affixParser, DictionaryParser dictionaryParser)
            throws NLPException, IOException {
        this.encoding = encoding;
        this.affixParser = affixParser;
        this.dictionaryParser = dictionaryParser;

        if (entry == null) {
            // Strips any directory and the .zip suffix, so /dicts/en_US.zip gives en_US; a name
            // containing anything besides letters and underscores, such as a digit, does not match
            // and is kept whole.
            entry = zip.getName().replaceAll("^(.*[\\\\/])?([a-z_A-Z]+)\\.zip$", "$2");
        }

        ZipEntry affEntry = zip.getEntry(entry + ".aff");

        if (affEntry == null) {
            throw new NLPException(entry + ".aff entry not found in " + zip.getName());
        }

        ZipEntry dicEntry = zip.getEntry(entry + ".dic");

        if (dicEntry == null) {
            throw new NLPException(entry + ".dic entry not found in " + zip.getName());
        }

        // Both entry streams are closed once read returns, whether or not parsing failed.
        try (InputStream affixStream = zip.getInputStream(affEntry);
                InputStream dictStream = zip.getInputStream(dicEntry)) {
            read(affixStream, dictStream);
        }
    }

    /**
     * The parser fields stay null here, so read substitutes the Hunspell parsers.
     */
    public SpellDictionary(URL affix, URL dictionary, Charset encoding) throws NLPException, IOException {
        this.encoding = encoding;
        try (InputStream affixStream = affix.openStream();
                InputStream dictStream = dictionary.openStream()) {
            read(affixStream, dictStream);
        }
    }

    /**
     * Both streams are left open; closing them is up to the caller.
     */
    public SpellDictionary(InputStream affixStream, InputStream dictStream, Charset encoding) throws NLPException {
        this.encoding = encoding;

        read(affixStream, dictStream);
    }

    private void read(InputStream affixStream, InputStream dictStream) throws NLPException {
        // Constructors without an explicit parser fall back to the Hunspell one
        if (affixParser == null) {
            affixParser = new HunspellAffixParser();
        }
        affixLookup = affixParser.parse(new InputStreamReader(affixStream, encoding));
        if (dictionaryParser == null) {
            dictionaryParser = new HunspellDictionaryParser();
        }
        wordFlags = dictionaryParser.parse(new InputStreamReader(dictStream, encoding), affixLookup);
    }

    /**
     * Returns the sorted, de-duplicated forms of a base that must be in the dictionary; an unknown
     * base trips the assert or, with assertions off, a NullPointerException at the split. Flags
     * are split on spaces into sequences, and each sequence is handled on its own.
     */
    public Set<String> morph(String base) {
        Set<String> wordForms = new TreeSet<String>();
        String flags = wordFlags.get(base);

        assert flags != null;

        for (String flagSeq: flags.split(" ")) {
            // The bare base becomes a form only if some sequence has none of the flags that forbid
            // it, require an affix or limit it to compounds; once it has been added, it is not
            // checked again.
            if (!wordForms.contains(base) && !affixLookup.containsGlobalFlag(flagSeq, GlobalFlag.FORBIDDENWORD.name())
                    && !affixLookup.containsGlobalFlag(flagSeq, GlobalFlag.NEEDAFFIX.name())
                    && !affixLookup.containsGlobalFlag(flagSeq, GlobalFlag.ONLYINCOMPOUND.name())
                    && !affixLookup.containsGlobalFlag(flagSeq, GlobalFlag.COMPOUNDBEGIN.name())
                    && !affixLookup.containsGlobalFlag(flagSeq, GlobalFlag.COMPOUNDEND.name())
                    && !affixLookup.containsGlobalFlag(flagSeq, GlobalFlag.COMPOUNDMIDDLE.name())) {
                wordForms.add(base);
            }

            // Each affix writes into a fresh set so that only its own forms are fed to the
            // combination step below.
            Set<Affix> affixSet = affixLookup.lookup(flagSeq);

            for (Affix affix : affixSet) {
                Set<String> affixForms = new HashSet<String>();
                affix.morph(base, flagSeq, affixForms);
                wordForms.addAll(affixForms);

                // Combine affixes
                for (String form : affixForms) {
                    for (Affix affix2 : affixSet) {
                        // A second affix is applied to an affixed form only when both affixes
                        // accept each other, and its results go straight into the output without
                        // further combining.
                        if (affix2.isCombinableWith(affix) && affix.isCombinableWith(affix2)) {
                            affix2.morph(form, flagSeq, wordForms);
                        }
                    }
                }
            }
        }

        return wordForms;
    }

    public Set<String> getBaseSet() {
        // Returns the map's key set view rather than a copy.
        return wordFlags.keySet();
    }

    /**
     * Checks the base's whole flag string, not each sequence; an unknown base gives false.
     */
    public boolean isVirtual(String base) {
        String flags = wordFlags.get(base);

        if (flags != null) {
            if (affixLookup.containsGlobalFlag(flags, GlobalFlag.NEEDAFFIX.name())) {
                return true;
            } else if (affixLookup.containsGlobalFlag(flags, GlobalFlag.ONLYINCOMPOUND.name())) {
                return true;
            }
        }

        return false;
    }

    public Iterator<String> iterator() {
        return new Iterator<String>() {
            Iterator<String> baseIterator = wordFlags.keySet().iterator();
            Iterator<String> formIterator = null;

            // Moves to the next base that has forms only once the current forms run out, logging
            // and skipping bases with none. A form produced by two bases is returned twice.
            public boolean hasNext() {
                if (formIterator != null && formIterator.hasNext()) {
                    return true;
                }

                while(baseIterator.hasNext()) {
                    String base = baseIterator.next();
                    Set<String> forms = morph(base);

                    if (forms.size() != 0) {
                        formIterator = forms.iterator();
                        return true;
                    }

                    log.warn("base word [" + base + "] does not have any forms, check the source spell dictionary");
                }

                return false;
            }

            public String next() {
                // next can be called without a prior hasNext check.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return formIterator.next();
            }

            public void remove() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    /**
     * Charset that decoded both the affix and dictionary sources.
     */
    public Charset getEncoding() {
        return encoding;
    }
}
