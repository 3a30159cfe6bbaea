/*
 * Contract for producing word forms: for one word, for a set mapped word to forms, or for a set
 * merged into one set of forms.
 */
package com.selririx.tst3.nlp.inflector;

import com.selririx.tst3.nlp.NLPException;

import java.util.Map;
import java.util.Set;

public interface Inflector {
    Set<String> inflect(String word) throws NLPException;

    Map<String, Set<String>> inflect(Set<String> words) throws NLPException;

    Set<String> inflectToSet(Set<String> words)throws NLPException;
}
