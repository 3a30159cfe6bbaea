/*
 * Lower-cases a word, swaps it through an optional irregular-stem table, then calls Paice
 * stripAffixes once per level.
 */
package com.selririx.tst3.nlp.stemmer.paice;

import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.stemmer.Stemmer;

import java.io.IOException;
import java.util.Map;

public class PaiceStemmer implements Stemmer {
	private Map<String, String> irregularStems;
	private Paice paice;
	public PaiceStemmer(Map<String, String> irregularStems) throws NLPException {
		this.irregularStems = irregularStems;
		// Building Paice can fail with IOException, which is rethrown as NLPException so callers
		// see a single checked error type.
		try {
			paice = new Paice();
		} catch(IOException ex) {
			throw new NLPException("Failed to create Paice Stemmer", ex);
		}
	}
	public String stem(String word) {
		return stem(word, 1);
	}
	public String stem(String word, int level) {
		String current = word.toLowerCase();
		if(irregularStems != null && irregularStems.containsKey(current))
			current = irregularStems.get(current);
		// Each pass feeds the previous result back in.
		for(int i = 0; i < level; i++)
			current = paice.stripAffixes(current);
		return current;
	}
	public String toString() {
		return "Paice Stemmer";
	}
}
