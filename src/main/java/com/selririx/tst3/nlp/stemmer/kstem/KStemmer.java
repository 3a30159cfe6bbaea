package com.selririx.tst3.nlp.stemmer.kstem;

import com.selririx.tst3.nlp.stemmer.lucene.LuceneFilter;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.en.KStemFilter;

/**
 * The Krovetz stemmer: the work is done by Lucene's KStemFilter (lucene-analysis-common).
 */
public class KStemmer extends LuceneFilter {
	@Override
	protected TokenStream createFilter(TokenStream input) {
		return new KStemFilter(input);
	}
}
