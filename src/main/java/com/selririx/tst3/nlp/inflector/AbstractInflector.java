/*
 * Base for inflectors that find word forms by stem: a subclass supplies the stem-to-forms table
 * through getForms, and this class stems each word with a stemmer for the configured language and
 * returns that stem's forms. Set-based calls map words with no accepted forms to null, and
 * inflectToSet turns such words back into themselves.
 */
package com.selririx.tst3.nlp.inflector;

import com.selririx.tst3.nlp.Language;
import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.StemmerFactory;
import com.selririx.tst3.nlp.stemmer.Stemmer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractInflector implements Inflector {
    /**
     * Stays ENGLISH when the no-argument constructor is used and setStemmerLanguage is never
     * called.
     */
    private Language stemmerLangauge = Language.ENGLISH;

    AbstractInflector() {
    }

    AbstractInflector(Language stemmerLangauge) {
        setStemmerLanguage(stemmerLangauge);
    }

    public abstract void save(OutputStream outputStream) throws IOException;

    public abstract Set<String> getForms(String stem) throws NLPException;

    public abstract Iterator<String> getStemIterator() throws NLPException;

    protected void setStemmerLanguage(Language stemmerLangauge) {
        this.stemmerLangauge = stemmerLangauge;
    }

    protected Language getStemmerLangauge() {
        return stemmerLangauge;
    }

    public Map<String, Set<String>> inflect(Set<String> words) throws NLPException {
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();
        // One stemmer is built here and reused for every word in the set, where inflect(String)
        // asks for a fresh one on each call.
        Stemmer stemmer = getStemmer();

        for (String word : words) {
            Set<String> forms = inflect(word, stemmer);
            result.put(word, forms);
        }

        return result;
    }

    public Set<String> inflect(String word) throws NLPException {
        return inflect(word,getStemmer());
    }

    public Set<String> inflect(String word, Stemmer stemmer) throws NLPException {
        String stem = stemmer.stem(word);
        Set<String> forms = getForms(stem);

        // Rejects a stem match whose forms lack the lowercased word, so a word that merely stems
        // to a known stem gets null; for example, if "Running" stemmed to "run" with forms {run,
        // running}, the set is returned because it contains "running".
        if (forms != null && !forms.contains(word.toLowerCase())) {
            return null;
        }

        return forms;
    }

    /**
     * Asks StemmerFactory on every call, so a change made through setStemmerLanguage applies to
     * the next call.
     */
    public Stemmer getStemmer() throws NLPException {
        return StemmerFactory.createStemmer(stemmerLangauge);
    }

    public Set<String> inflectToSet(Set<String> words) throws NLPException {
        Map<String, Set<String>> inflections = inflect(words);
        Set<String> allForms = new HashSet<String>();

        // A word with no forms is added unchanged, so no input word is dropped from the merged
        // set.
        for (String word : words) {
            Set<String> wordForms = inflections.get(word);

            if (wordForms == null) {
                allForms.add(word);
            } else {
                allForms.addAll(wordForms);
            }
        }

        return allForms;
    }
}
