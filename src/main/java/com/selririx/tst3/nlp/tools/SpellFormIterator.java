/*
 * Flattens a stream of base words into the forms returned by a SpellDictionary morph lookup,
 * emitting every form of one base before reading the next.
 */
package com.selririx.tst3.nlp.tools;

import com.selririx.tst3.nlp.spell.SpellDictionary;

import java.util.Iterator;
import java.util.Set;

public class SpellFormIterator implements Iterator<String> {
	private Iterator<String> bases;
	private Iterator<String> forms;
	private SpellDictionary spell;
	public SpellFormIterator(SpellDictionary spell, Iterator<String> bases) {
		this.bases = bases;
		this.spell = spell;
	}
	@Override
	public boolean hasNext() {
		// Stays true while bases remain even when no form is pending, because next reads the next
		// base lazily.
		return bases.hasNext() || (forms != null && forms.hasNext());
	}
	@Override
	public String next() {
		if(forms != null && forms.hasNext())
			return forms.next();
		String base = bases.next();
		Set<String> formSet = spell.morph(base);
		// A null or empty set falls back to the base word, so each base yields at least one value.
		if(formSet == null || formSet.isEmpty())
			return base;
		forms = formSet.iterator();
		return forms.next();
	}
	@Override
	public void remove() {
			throw new UnsupportedOperationException("Not supported yet.");
			}
}
