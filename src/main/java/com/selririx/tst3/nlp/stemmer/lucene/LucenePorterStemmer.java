/*
 * Lower-cases a word, replaces it from an optional irregular-stem table, then applies a
 * per-instance LucenePorter the requested number of times.
 */
package com.selririx.tst3.nlp.stemmer.lucene;

import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.stemmer.Stemmer;

import java.util.Map;

public class LucenePorterStemmer implements Stemmer {
	private Map<String, String> irregularStems;
	private LucenePorter porter;
	public LucenePorterStemmer(Map<String, String> irregularStems) throws NLPException {
		this.irregularStems = irregularStems;
		this.porter = new LucenePorter();
	}
	public String stem(String word) {
		return stem(word, 1);
	}
	public String stem(String word, int level) {
		String current = word.toLowerCase();
		// Table keys must be lower case, and a mapped value is still stemmed afterwards.
		if(irregularStems != null && irregularStems.containsKey(current))
			current = irregularStems.get(current);
		// Level 0 returns the word unstemmed.
		for(int i = 0; i < level; i++)
			current = porter.stem(current);
		return current;
	}
	
	public String toString() {
		return "Lucene's Porter Stemmer";
	}
}
