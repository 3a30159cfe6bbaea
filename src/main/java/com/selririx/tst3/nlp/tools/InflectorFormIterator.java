/*
 * Flattens a stream of stems into their inflected forms. Each stem is expanded by the inflector,
 * and its forms are returned one by one before the next stem is read.
 */
package com.selririx.tst3.nlp.tools;

import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.inflector.AbstractInflector;

import java.util.Iterator;
import java.util.Set;

public class InflectorFormIterator implements Iterator<String> {
	private Iterator<String> stems;
	private Iterator<String> forms;
	private AbstractInflector inflector;
	public InflectorFormIterator(AbstractInflector inflector, Iterator<String> stems) {
		this.stems = stems;
		this.inflector = inflector;
	}
	@Override
	public boolean hasNext() {
		return stems.hasNext() || (forms != null && forms.hasNext());
	}
	@Override
	public String next() {
		if(forms != null && forms.hasNext())
			return forms.next();
		try {
			String stem = stems.next();
			Set<String> formSet  = inflector.getForms(stem);
			// A null set means the stem has no known forms, so the stem itself is returned.
			if(formSet == null)
				return stem;
			forms = formSet.iterator();
			return forms.next();
		} catch(NLPException ex) {
			// Iterator.next cannot throw checked exceptions, so NLPException is wrapped.
			throw new RuntimeException(ex);
		}
	}
	@Override
	public void remove() {
			throw new UnsupportedOperationException("Not supported yet.");
			}
}
