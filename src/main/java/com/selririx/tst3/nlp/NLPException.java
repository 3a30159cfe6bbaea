/*
 * Checked exception declared by the inflector and parser interfaces for failures in language
 * processing.
 */
package com.selririx.tst3.nlp;

public class NLPException extends Exception {
    public NLPException() {
        super();
    }

    public NLPException(String message) {
        super(message);
    }

    public NLPException(String message, Throwable cause) {
        super(message, cause);
    }
}
