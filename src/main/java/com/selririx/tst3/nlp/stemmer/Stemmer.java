/*
 * Reduces a word to a stem; level sets the number of stemming passes.
 */
package com.selririx.tst3.nlp.stemmer;

public interface Stemmer {
	public String stem(String input);

	public String stem(String input, int level);

}
