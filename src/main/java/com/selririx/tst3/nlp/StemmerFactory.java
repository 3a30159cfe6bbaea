/*
 * Builds a stemmer for a Language after loading an optional classpath table of irregular forms
 * that maps each variant word to its stem. Tables are loaded once per language and kept in a
 * shared concurrent cache, so later calls reuse the stored map. The language then picks one of
 * three dedicated stemmer classes or, by default, a Snowball adapter named after the language.
 */
package com.selririx.tst3.nlp;

import com.selririx.tst3.nlp.stemmer.SnowballStemmerAdapter;
import com.selririx.tst3.nlp.stemmer.Stemmer;
import com.selririx.tst3.nlp.stemmer.kstem.KrovetzStemmer;
import com.selririx.tst3.nlp.stemmer.lucene.LucenePorterStemmer;
import com.selririx.tst3.nlp.stemmer.paice.PaiceStemmer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class StemmerFactory {
    /**
     * Loaded irregular tables per language; a language with no table file caches an empty map, so
     * its lookup is not retried.
     */
    private static final ConcurrentMap<Language, Map<String, String>> languageIrregularStems =
            new ConcurrentHashMap<Language, Map<String,String>>();

    /**
     * Filled only by the static block below; languages missing from it fall back to a name derived
     * from the enum constant.
     */
    private static final Map<Language, String> irregularTableNames = new HashMap<Language, String>();

    static {
        irregularTableNames.put(Language.LOVINS, "english");
        irregularTableNames.put(Language.PAICE, "english");
        irregularTableNames.put(Language.PORTER, "english");
        irregularTableNames.put(Language.LUCENE_PORTER, "english");
        irregularTableNames.put(Language.KSTEMMER, "english");
        irregularTableNames.put(Language.GERMAN2, "german");
    }

    public static Stemmer createStemmer(Language language) throws NLPException {
        Map<String, String> irregularStems = new HashMap<String, String>();

        if (languageIrregularStems.containsKey(language)) {
            irregularStems = languageIrregularStems.get(language);
        } else {
            String irregularTableName = irregularTableNames.get(language);

            if (irregularTableName == null) {
                // The table name is the lowercased constant name with a trailing _v2 dropped, so a
                // constant FOO_V2 reads table foo.
                irregularTableName = language.name().toLowerCase();

                if (irregularTableName.endsWith("_v2")) {
                    irregularTableName = irregularTableName.substring(0, irregularTableName.length() - 3);
                }
            }

            // Resolved relative to this class's package; a missing table leaves the empty map in
            // place instead of failing.
            URL irregularVocab = StemmerFactory.class.getResource("stemmer/irregular/" + irregularTableName);

            if (irregularVocab != null) {
                try (Reader reader = new InputStreamReader(irregularVocab.openStream())) {
                    irregularStems = loadIrregularVocab(reader);
                } catch (IOException ex) {
                    throw new NLPException("Failed to load irregular stemming vocabulary for stemmer " + language, ex);
                }
            }

            // When two threads load the same language at once, putIfAbsent keeps whichever map was
            // stored first.
            languageIrregularStems.putIfAbsent(language, irregularStems);
        }

        switch(language) {
            case PAICE:
                return new PaiceStemmer(irregularStems);
            case LUCENE_PORTER:
                return new LucenePorterStemmer(irregularStems);
            case KSTEMMER:
                return new KrovetzStemmer(irregularStems);
            default:
                String name = language.name().toLowerCase();
                return new SnowballStemmerAdapter(name, irregularStems);
        }
    }

    /**
     * Each line holds whitespace-separated words: the first is the stem and the rest are its
     * variants, so the line go went gone maps went and gone to go. Empty tokens from repeated
     * whitespace are skipped, and a variant listed again on a later line overwrites its earlier
     * stem.
     */
    private static Map<String, String> loadIrregularVocab(Reader wordReader) throws IOException {
        Map<String, String> irregularStems = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(wordReader);

        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] words = line.split("\\s");
            for (int i = 1; i < words.length; i++) {
                if (words[i].length() != 0) {
                    irregularStems.put(words[i], words[0]);
                }
            }
        }

        return irregularStems;
    }
}
