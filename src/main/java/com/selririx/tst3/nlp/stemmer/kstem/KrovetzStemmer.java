/*
 * Stems words with one KStemmer shared by all instances, after stripping a possessive ending and
 * applying an optional irregular-stem table.
 */
package com.selririx.tst3.nlp.stemmer.kstem;

import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.stemmer.Stemmer;

import java.util.Map;

public class KrovetzStemmer implements Stemmer {
	private Map<String, String> irregularStems;
	private static KStemmer kstemmer = new KStemmer();
	
	public KrovetzStemmer(Map<String, String> irregularStems) throws NLPException {
		this.irregularStems = irregularStems;
	}
	
	@Override
	public String stem(String word) {
		return stem(word, 1);
	}

	@Override
	public String stem(String word, int level) {
		String current = word.toLowerCase();
		// Possessives are stripped before the table lookup, so "John's" becomes "john" and "dogs'"
		// becomes "dogs"; table keys must not carry them.
		if(current.endsWith("'s"))
			current = current.substring(0, current.length() - 2);
		else if(current.endsWith("s'"))
    		current = current.substring(0, current.length() - 1);
		if(irregularStems != null && irregularStems.containsKey(current))
			current = irregularStems.get(current);
		// Runs exactly level passes, with no early stop.
		for(int i = 0; i < level; i++)
			current = kstemmer.stem(current);
		return current;
	}
	
	public String toString() {
		return "Krovetz Stemmer";
	}
}
