/*
 * Stems one word by running it through a Lucene analyzer whose tokenizer keeps the whole input as
 * one token, which a subclass-supplied filter then rewrites. Each stem call opens, reads and
 * closes its own stream.
 */
package com.selririx.tst3.nlp.stemmer.lucene;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * Stems a word with a stemming token filter of Lucene (lucene-analysis-common),
 * applied to the whole word as a single token.
 */
public abstract class LuceneFilter {
	private final Analyzer analyzer = new Analyzer() {
		@Override
		protected TokenStreamComponents createComponents(String fieldName) {
			// The keyword tokenizer emits the entire input as a single token, so the filter sees
			// the whole word.
			Tokenizer tokenizer = new KeywordTokenizer();
			return new TokenStreamComponents(tokenizer, createFilter(tokenizer));
		}
	};

	protected abstract TokenStream createFilter(TokenStream input);

	public String stem(String word) {
		try (TokenStream stream = analyzer.tokenStream("", word)) {
			CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
			// Lucene requires reset before incrementToken and end before close, or the stream
			// throws.
			stream.reset();
			stream.incrementToken();
			String stem = term.toString();
			stream.end();
			return stem;
		} catch (IOException ex) {
			// Wrapping the checked exception lets stem declare no throws clause.
			throw new UncheckedIOException(ex);
		}
	}
}
