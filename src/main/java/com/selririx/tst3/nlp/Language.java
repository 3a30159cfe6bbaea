/*
 * Languages or stemming algorithms; AbstractInflector defaults to ENGLISH and hands its value to
 * StemmerFactory to get a stemmer.
 */
package com.selririx.tst3.nlp;

public enum Language {
    DANISH(),
    DUTCH(),
    ENGLISH(),
    PAICE(),
    PORTER(),
    KSTEMMER(),
    LUCENE_PORTER(),
    LOVINS(),
    FINNISH(),
    FRENCH(),
    GERMAN(),
    GERMAN2(),
    HUNGARIAN(),
    NORWEGIAN(),
    PORTUGUESE(),
    ROMANIAN(),
    RUSSIAN(),
    SPANISH(),
    SWEDISH(),
    TURKISH();
}
