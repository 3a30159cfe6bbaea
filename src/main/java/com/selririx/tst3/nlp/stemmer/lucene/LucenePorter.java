package com.selririx.tst3.nlp.stemmer.lucene;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.en.PorterStemFilter;

/**
 * Lucene's Porter stemmer: the work is done by Lucene's PorterStemFilter (lucene-analysis-common).
 */
public class LucenePorter extends LuceneFilter {
	@Override
	protected TokenStream createFilter(TokenStream input) {
		return new PorterStemFilter(input);
	}
}
