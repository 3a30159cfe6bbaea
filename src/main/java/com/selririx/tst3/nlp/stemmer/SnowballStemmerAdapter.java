/*
 * Wraps a Snowball stemmer picked at run time by language name. Words are lower-cased and mapped
 * through an optional irregular-stem table, then stemmed repeatedly up to the requested depth.
 */
package com.selririx.tst3.nlp.stemmer;

import com.selririx.tst3.nlp.NLPException;

import java.util.Map;

import org.tartarus.snowball.SnowballStemmer;

public class SnowballStemmerAdapter implements Stemmer {
	
	private final SnowballStemmer stemmer;
	private Map<String, String> irregularStems;
	private String lang;
	
	public SnowballStemmerAdapter(String language, Map<String, String> irregularStems) throws NLPException {
		// Normalises the name, so "english" becomes "English" and loads
		// org.tartarus.snowball.ext.EnglishStemmer; an empty name throws here, before the try.
		lang = language.substring(0, 1).toUpperCase() + language.substring(1).toLowerCase();
		this.irregularStems = irregularStems;
		try {
			Class stemClass = Class.forName("org.tartarus.snowball.ext." + lang + "Stemmer");
			stemmer = (SnowballStemmer) stemClass.newInstance();
		} catch(Exception ex) {
			throw new NLPException("Failed to create stemmer for language " + lang, ex);
		}
	}
	
	@Override
	public String stem(String word) {
		return stem(word, 1);
	}

	@Override
	public String stem(String word, int level) {
		String current = word.toLowerCase();
		if(irregularStems != null && irregularStems.containsKey(current))
			current = irregularStems.get(current);
		// Stops early once a pass leaves the word unchanged; level 0 returns the mapped
		// lower-cased word unstemmed.
		for(int i = 0; i < level; i++) {
			stemmer.setCurrent(current);
			stemmer.stem();
			String stem1 = stemmer.getCurrent();
			if(current.equals(stem1))
				break;
			current = stem1;
		}
		return current;
	}
	
	public String toString() {
		return lang + " Snowball Stemmer V2";
	}
}
