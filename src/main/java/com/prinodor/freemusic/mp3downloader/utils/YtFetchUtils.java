/*
 * Finds a quoted key in raw text, checks what follows it, and hands the start of the value to a
 * small scanner. findClosing walks an object or array, findStringEnd walks a string, and both skip
 * escaped characters. Neither function builds a parse tree or keeps state between calls.
 */
package com.prinodor.freemusic.mp3downloader.utils;

/**
 * Cuts pieces of JSON out of a YouTube page or response, where the data sits inside script text
 * and cannot be parsed as a whole.
 */
public class YtFetchUtils {

    /**
     * Returns the JSON object or array that is the value of quotedKey (the key with its quotes,
     * e.g. "\"itemSectionRenderer\"") at its first occurrence as a key, that is followed by ':'
     * and then '{' or '['. Braces and brackets are matched, and those inside string values
     * (including escaped quotes) are skipped. Returns null if there is no such value or it is
     * not closed.
     */
    public static String fetchJson(String text, String quotedKey) {
        if (text == null || quotedKey == null || quotedKey.isEmpty()) {
            return null;
        }
        int from = 0;
        while (true) {
            int keyIndex = text.indexOf(quotedKey, from);
            if (keyIndex < 0) {
                return null;
            }
            // The next search starts one character past this match, so an occurrence that is not a
            // key, such as the same text inside a string value, is passed over and the next one is
            // tried.
            from = keyIndex + 1;
            int i = skipSpaces(text, keyIndex + quotedKey.length());
            if (i >= text.length() || text.charAt(i) != ':') {
                continue;
            }
            i = skipSpaces(text, i + 1);
            if (i >= text.length()) {
                // The text ends right after the colon, so no later occurrence exists either.
                return null;
            }
            char open = text.charAt(i);
            if (open != '{' && open != '[') {
                continue;
            }
            // Example: in {"b": [1,{"c":2}]} the key "b" is followed by ':' and '[', so
            // findClosing returns the final ']' and the result is [1,{"c":2}].
            int end = findClosing(text, i);
            if (end < 0) {
                // An unclosed value ends the search instead of trying later occurrences.
                return null;
            }
            return text.substring(i, end + 1);
        }
    }

    /**
     * Returns the string value of key (given without quotes) at its first occurrence written as
     * "key":"value", e.g. fetchValue(html, "innertubeApiKey"). Escape sequences in the value are
     * kept as written. Returns null if there is no such value.
     */
    public static String fetchValue(String html, String key) {
        if (html == null || key == null || key.isEmpty()) {
            return null;
        }
        String quotedKey = "\"" + key + "\"";
        int from = 0;
        while (true) {
            int keyIndex = html.indexOf(quotedKey, from);
            if (keyIndex < 0) {
                return null;
            }
            from = keyIndex + 1;
            int i = skipSpaces(html, keyIndex + quotedKey.length());
            if (i >= html.length() || html.charAt(i) != ':') {
                continue;
            }
            i = skipSpaces(html, i + 1);
            // A number, object or other non-string value here makes the search move on to the next
            // occurrence of the key.
            if (i >= html.length() || html.charAt(i) != '"') {
                continue;
            }
            int end = findStringEnd(html, i);
            if (end < 0) {
                return null;
            }
            // Example: "innertubeApiKey":"abc" gives abc, the text strictly between the quotes.
            return html.substring(i + 1, end);
        }
    }

    private static int skipSpaces(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * Index of the brace or bracket closing the one at start, or -1.
     */
    private static int findClosing(String text, int start) {
        // Braces and brackets share one depth counter, so only nesting depth, not which kind of
        // bracket closes, decides where the value ends.
        int depth = 0;
        int i = start;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '"') {
                // Jumps to the string's closing quote so that brackets inside strings are ignored,
                // and the i++ below then steps past that quote.
                i = findStringEnd(text, i);
                if (i < 0) {
                    return -1;
                }
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * Index of the quote ending the string that opens at start, or -1. A backslash escapes the
     * character after it.
     */
    private static int findStringEnd(String text, int start) {
        int i = start + 1;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\') {
                // Skips the backslash and the escaped character together, so \" does not end the
                // string. A backslash as the last character pushes i past the end and the result
                // is -1.
                i += 2;
                continue;
            }
            if (c == '"') {
                return i;
            }
            i++;
        }
        return -1;
    }
}
