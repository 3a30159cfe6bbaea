/*
 * Ant task that answers one query against a saved inflector loaded from a classpath resource, and
 * optionally against a spell dictionary read from a zip. The query's first space-separated token
 * picks the command, the next token is a word or filter, and a trailing token is a regex filter.
 * Each command yields an iterator of strings that dump prints once per distinct term, with a
 * running total. Commands that read the spell dictionary fail unless a nested spell element was
 * given.
 */
package com.selririx.tst3.nlp.tools;

import com.selririx.tst3.nlp.InflectorFactory;
import com.selririx.tst3.nlp.Language;
import com.selririx.tst3.nlp.StemmerFactory;
import com.selririx.tst3.nlp.inflector.AbstractInflector;
import com.selririx.tst3.nlp.spell.SpellDictionary;
import com.selririx.tst3.nlp.stemmer.Stemmer;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class QueryDictionaryTask extends Task {
	private String resource;
	private String query;
	private Spell spell;
	/**
	 * Filled in execute only when a spell element is present; otherwise it stays null and the
	 * spell commands reject the query.
	 */
	private SpellDictionary dictionary;
	private String stemmer;

	public static class Spell {
		String entry;
		Charset encoding;
		File zip;
		public void setEntry(String entry) {
			this.entry = entry;
		}
		public void setEncoding(String encoding) {
			this.encoding = Charset.forName(encoding);
		}
		public void setLocation(File zip) {
			this.zip = zip;
		}
		public void setZip(File zip) {
			this.zip = zip;
		}
	}
	
	/**
	 * Only one spell element is accepted; a second throws at once.
	 */
	public void addSpell(Spell spell) {
		if(this.spell != null)
			throw new BuildException("Only one spell dictionary can be added");
		this.spell = spell;
	}

	public void setStemmer(String stemmer) {
		this.stemmer = stemmer;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	/**
	 * Lists every Language constant, lower-cased and joined by "|", so the help text shows the
	 * accepted stemmer names.
	 */
	private String querySyntax() {
		StringBuilder sb = new StringBuilder();
		for(Language lang : Language.values()) {
			if(sb.length() != 0)
				sb.append("|");
			sb.append(lang.name().toLowerCase());
		}
		return "Use ant query -Dstemmer=<stemmer> \"-Dquery=<query>\n" +
				"<query>: (spells|spellbases|spellmorph <base>|stems|inflections|inflect <word>|stem <word>) [<regex-filter>]\n" +
				"<stemmer>: (" + sb.toString() + ")";
	}
	@Override
	public void execute() throws BuildException {
		if(resource == null)
			throw new BuildException("'resource' attribute for dictionary location is missing");
		// A resource name without a leading "/" is resolved relative to this class's package.
		URL url = getClass().getResource(resource);
		if(url == null)
			throw new BuildException("resource " + resource + " not found in the classpath");
		if(query == null)
			throw new BuildException("'query' attribute is missing:\n" + querySyntax());
		if(spell != null) {
			if(spell.entry == null)
				throw new BuildException("'entry' attribute for the nested element 'source' is missing as a prefix for source *.aff and *.dic files (for example, 'en_US'");
			if(spell.encoding == null)
				throw new BuildException("'encoding' attribute for the nested element 'source' is missing as a source encoding of *.aff and *.dic files (for example, 'ISO-8859-1'");
			if(spell.zip == null)
				throw new BuildException("'zip' attribute for the nested element 'source' is missing as a location of *.aff and *.dic files");
			try {
				ZipFile zf = new ZipFile(spell.zip);
				getProject().log("Extracting " + spell.zip + "...");
				dictionary = new SpellDictionary(zf, spell.entry, spell.encoding);
			} catch(Exception ex) {
				throw new BuildException(ex);
			}
		}
		try {
			// The saved dictionary is loaded from the resource URL; the cast gives access to
			// getStemIterator and inflect.
			AbstractInflector inflector = (AbstractInflector) InflectorFactory.create(url);
			getProject().log("inflector: " + inflector, Project.MSG_VERBOSE);
			// Splits on single spaces: "inflect walk walk.*" gives the word "walk" and the filter
			// "walk.*". A double space yields an empty token, which dump treats as no filter.
			String[] tokens = query.split(" ");
			if(tokens.length == 0)
				throw new BuildException("Invalid query: " + query + "\n" + querySyntax());
			if(tokens[0].equals("spells")) {
				String regex = tokens.length > 1 ? tokens[1] : null;
				if(dictionary == null)
					throw new BuildException("spell dictionary is not specified as a nested element");
				Iterator<String> iter = new SpellFormIterator(dictionary, dictionary.getBaseSet().iterator());
				dump(query, iter, regex);
			} else if(tokens[0].equals("spellbases")) {
				String regex = tokens.length > 1 ? tokens[1] : null;
				if(dictionary == null)
					throw new BuildException("spell dictionary is not specified as a nested element");
				dump(query, dictionary.getBaseSet().iterator(), regex);
			} else if(tokens[0].equals("spellmorph")) {
				if(tokens.length < 2)
					throw new BuildException("Invalid query: " + query + "\n" + querySyntax());
				String regex = tokens.length > 2 ? tokens[2] : null;
				if(dictionary == null)
					throw new BuildException("spell dictionary is not specified as a nested element");
				Set<String> forms = dictionary.morph(tokens[1]);
				dump(query, forms.iterator(), regex);
			} else if(tokens[0].equals("stems")) {
				String regex = tokens.length > 1 ? tokens[1] : null;
				dump(query, inflector.getStemIterator(), regex);
			} else if(tokens[0].equals("inflections")) {
				String regex = tokens.length > 1 ? tokens[1] : null;
				Iterator<String> iter = new InflectorFormIterator(inflector, inflector.getStemIterator());
				dump(query, iter, regex);
			} else if(tokens[0].equals("inflect")) {
				if(tokens.length < 2)
					throw new BuildException("Invalid query: " + query + "\n" + querySyntax());
				String word = tokens[1];
				String regex = tokens.length > 2 ? tokens[2] : null;
				// When inflect returns null, the word itself is printed as its only form.
				Set<String> forms = inflector.inflect(word);
				if(forms != null)
					dump(query, forms.iterator(), regex);
				else {
					forms = new HashSet<String>();
					forms.add(word);
					dump(query, forms.iterator(), regex);
				}
			} else if(tokens[0].equals("stem")) {
				if(tokens.length < 2)
					throw new BuildException("Invalid query: " + query + "\n" + querySyntax());
				// The stemmer attribute is checked only here, because no other command uses it.
				if(stemmer == null)
					throw new BuildException("'stemmer' attribute is not specified");
				getProject().log("stemmer: " + stemmer, Project.MSG_VERBOSE);
				String word = tokens[1];
				Stemmer stemmerImpl = StemmerFactory.createStemmer(Language.valueOf(stemmer.toUpperCase()));
				String regex = tokens.length > 2 ? tokens[2] : null;
				String stem = stemmerImpl.stem(word);
				getProject().log("stem: " + stem, Project.MSG_VERBOSE);
				Set<String> forms = new HashSet<String>();
				forms.add(stem);
				dump(query, forms.iterator(), regex);
			} else
				throw new BuildException("Invalid query: " + query + "\n" + querySyntax());
		} catch(Exception ex) {
			throw new BuildException(ex);
		}
	}
	
	/**
	 * Prints each accepted term once and then the number printed. matches() must match the whole
	 * term, so the filter "walk" accepts only "walk", while "walk.*" also accepts "walked". Only
	 * printed terms enter the used set, so a term rejected by the filter is tested again each time
	 * it repeats.
	 */
	private void dump(String query, Iterator<String> iter, String filterRegex) {
		Pattern filter = filterRegex == null || filterRegex.length() == 0 ? null : Pattern.compile(filterRegex);
		int count = 0;
		getProject().log("query:" + query, Project.MSG_INFO);
		getProject().log("-------------", Project.MSG_INFO);
		Set<String> used = new HashSet<String>();
		while(iter.hasNext()) {
			String term = iter.next();
			if(used.contains(term))
				continue;
			Matcher matcher = filter != null ? filter.matcher(term) : null;
			if(matcher == null || matcher.matches()) {
				getProject().log(term, Project.MSG_INFO);
				used.add(term);
				count++;
			}
		}
		getProject().log("-------------\nTotal: " + count, Project.MSG_INFO);
	}
}
