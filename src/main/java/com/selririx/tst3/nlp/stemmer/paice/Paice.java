package com.selririx.tst3.nlp.stemmer.paice;

import java.io.IOException;

import smile.nlp.stemmer.LancasterStemmer;

/**
 * The Paice/Husk (Lancaster) stemmer: the work is done by smile-nlp's LancasterStemmer,
 * with the Paice/Husk rules that smile-nlp ships.
 */
public class Paice {
	private final LancasterStemmer stemmer;

	public Paice() throws IOException {
		stemmer = new LancasterStemmer(LancasterStemmer.class.getResourceAsStream("Lancaster_rules.txt"), false);
	}

	public String stripAffixes(String word) {
		return stemmer.stem(word);
	}
}
