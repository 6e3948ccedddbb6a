/*
 * Stand-in for the NewPipe Extractor library
 * (org.schabi.newpipe.extractor.exceptions.ParsingException): an answer or link could not be read.
 */
package org.schabi.newpipe.extractor.exceptions;

public class ParsingException extends ExtractionException {
    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
