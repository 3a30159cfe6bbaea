/*
 * Ant task that builds an inflection dictionary from one or more zip archives of *.aff and *.dic
 * files and stores it inside a jar. Words from every source are streamed lazily into an inflector
 * created for the chosen language. The inflector's saved form is written to a temporary file
 * beside the jar, packed by Ant's own jar task and then deleted. The build is skipped when the jar
 * already exists and is newer than every source zip.
 */
package com.selririx.tst3.nlp.tools;

import com.selririx.tst3.nlp.InflectorFactory;
import com.selririx.tst3.nlp.Language;
import com.selririx.tst3.nlp.inflector.AbstractInflector;
import com.selririx.tst3.nlp.spell.SpellDictionary;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant maps attributes such as destJar to the matching setters and each nested source element to
 * addSource; execute reads these fields only after all have been set.
 */
public class BuildDictionaryTask extends Task {
	private File destJar;
	private String destEncoding;
	private String destEntry;
	private String stemmer;
	private List<Source> sources = new LinkedList<Source>();

	public void setDestJar(File destJar) {
		this.destJar = destJar;
	}

	public void setDestEncoding(String destEncoding) {
		this.destEncoding = destEncoding;
	}

	public void setDestEntry(String destEntry) {
		this.destEntry = destEntry;
	}

	public void setStemmer(String stemmer) {
		this.stemmer = stemmer;
	}

	/**
	 * Both setLocation and setZip fill the same field, so either attribute name works. setEncoding
	 * resolves the charset at once, so an unknown name fails while the build file is read.
	 */
	public static class Source {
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

	public void addSource(Source source) {
		sources.add(source);
	}

	@Override
	public void execute() throws BuildException {
		if (destJar == null)
			throw new BuildException("'destJar' attribute is missing");
		if (destEntry == null)
			throw new BuildException("'destEntry' attribute is missing (for example, 'inflections_en.txt')");
		if (destEncoding == null)
			throw new BuildException("'destEncoding' attribute is missing");
		if (stemmer == null)
			throw new BuildException("'stemmer' attribute is missing as an identifier of a stemmer implementation to use (for example, 'english'");
		if (sources.size() == 0)
			throw new BuildException("one or more nested 'language' elements required");
		// Starts true only when the jar exists, and any source zip newer than it forces a rebuild:
		// with the jar modified at 1000 and one zip at 1200, a rebuild follows. Every source is
		// still validated after the flag turns false.
		boolean upToDate = destJar.exists();
		for (Source src : sources) {
			if(src.entry == null)
				throw new BuildException("'entry' attribute for the nested element 'source' is missing as a prefix for source *.aff and *.dic files (for example, 'en_US'");
			if(src.encoding == null)
				throw new BuildException("'encoding' attribute for the nested element 'source' is missing as a source encoding of *.aff and *.dic files (for example, 'ISO-8859-1'");
			if(src.zip == null)
				throw new BuildException("'zip' attribute for the nested element 'source' is missing as a location of *.aff and *.dic files");
			if (upToDate) {
				if ((destJar.lastModified() < src.zip.lastModified()))
					upToDate = false;
			}
		}
		if (upToDate) {
			getProject().log("Destination file is up to date: " + destJar);
			return;
		}
		try {
			getProject().log("Building inflection dictionary " + destJar);
			// The stemmer name is upper-cased to match the enum, so "english" becomes ENGLISH; an
			// unknown name throws, and the outer catch wraps that in a BuildException.
			Language stemmerLang = Language.valueOf(stemmer.toUpperCase());
			final AbstractInflector inflector = (AbstractInflector) InflectorFactory.create(stemmerLang, Charset.forName(destEncoding),
				new Iterator<String>() {
					// Shared iterator state: the remaining sources and the word iterator of the
					// dictionary currently open.
					Iterator<Source> sourceIterator = sources.iterator();
					Iterator<String> wordIterator = null;
					@Override
					public boolean hasNext() {
						// Opens the next source's zip only once the current words run out, and
						// skips empty dictionaries with a warning. next only delegates to
						// wordIterator, so hasNext must be called first to set it.
						try {
							if(wordIterator != null && wordIterator.hasNext())
								return true;
							while(sourceIterator.hasNext()) {
								Source src = sourceIterator.next();
								ZipFile zf = new ZipFile(src.zip);
								getProject().log("Extracting " + src.zip + "...");
								SpellDictionary dictionary = new SpellDictionary(zf, src.entry, src.encoding);
								wordIterator = dictionary.iterator();
								if(wordIterator.hasNext())
									return true;
								else
									getProject().log("Dictionary is empty", Project.MSG_WARN);
							}
							return false;
						} catch(Exception ex) {
							// Iterator methods cannot throw checked exceptions, so zip and parse
							// failures leave as an unchecked BuildException.
							throw new BuildException(ex);
						}
					}
					@Override
					public String next() {
						return wordIterator.next();
					}
					@Override
					public void remove() {
						throw new UnsupportedOperationException("Not supported yet.");
						}
					});
			// The temporary file is named after destEntry and sits in the jar's directory. A
			// FileSet for a single file is rooted at that directory, so the jar entry gets exactly
			// that name.
			File parentDir = destJar.getParentFile();
			File file = new File(parentDir, destEntry);
			FileOutputStream fos = new FileOutputStream(file);
			inflector.save(fos);
			fos.close();
			getProject().log("Dictionary: " + inflector.toString());
			getProject().log("Saved to file: " + file.getAbsolutePath());
			// createTask returns a jar task bound to this project, so its logging and settings
			// follow the running build.
			Jar jar = (Jar) getProject().createTask("jar");
			jar.setDestFile(destJar);
			FileSet fs = new FileSet();
			fs.setFile(file);
			jar.addFileset(fs);
			jar.setLevel(Deflater.BEST_COMPRESSION);
			jar.execute();
			// Deleted only after the jar is written, so just the jar remains.
			file.delete();
		} catch (Exception ex) {
			throw new BuildException(ex);
		}
	}
}
