/*
 * Static entry points that build a ByteDataInflector and return it as an Inflector, either from
 * data at a URL or from a language, charset and iterator of vocabulary words.
 */
package com.selririx.tst3.nlp;

import com.selririx.tst3.nlp.inflector.ByteDataInflector;
import com.selririx.tst3.nlp.inflector.Inflector;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;

public class InflectorFactory {
    public static Inflector create(URL source) throws NLPException, IOException {
		return new ByteDataInflector(source);
    }

    public static Inflector create(Language language, Charset charset, Iterator<String> vocabulary) throws NLPException, IOException {
		return new ByteDataInflector(language, charset, vocabulary);
    }
}
