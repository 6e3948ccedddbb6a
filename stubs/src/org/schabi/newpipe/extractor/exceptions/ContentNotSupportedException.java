/*
 * Stand-in for the NewPipe Extractor library
 * (org.schabi.newpipe.extractor.exceptions.ContentNotSupportedException): the content is of a
 * kind that cannot be read.
 */
package org.schabi.newpipe.extractor.exceptions;

public class ContentNotSupportedException extends ParsingException {
    public ContentNotSupportedException(String message) {
        super(message);
    }
}
