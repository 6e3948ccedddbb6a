/*
 * Stand-in for the NewPipe Extractor library
 * (org.schabi.newpipe.extractor.exceptions.ExtractionException): extraction failed.
 */
package org.schabi.newpipe.extractor.exceptions;

/**
 * No cause-only constructor, unlike the library's.
 */
public class ExtractionException extends Exception {
    public ExtractionException(String message) {
        super(message);
    }

    public ExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
