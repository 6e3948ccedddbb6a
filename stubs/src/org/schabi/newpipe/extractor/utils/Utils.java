/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.utils.Utils): only
 * getStringResultFromRegexArray.
 */
package org.schabi.newpipe.extractor.utils;

import org.schabi.newpipe.extractor.exceptions.ParsingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {
    private Utils() {
    }

    /**
     * The given group of the first match, trying the regexes in order.
     *
     * @throws ParsingException when no regex matches
     */
    public static String getStringResultFromRegexArray(String input, String[] regexes, int group)
            throws ParsingException {
        if (input != null) {
            for (String regex : regexes) {
                Matcher matcher = Pattern.compile(regex).matcher(input);
                if (matcher.find()) {
                    return matcher.group(group);
                }
            }
        }
        throw new ParsingException("No regex matched the input");
    }
}
