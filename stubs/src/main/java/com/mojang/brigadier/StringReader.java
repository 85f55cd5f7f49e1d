// Stand-in for Brigadier (not served here): a small working replacement of the command library.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads arguments from a command line, from a cursor onwards. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(string.charAt(cursor))) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** A quoted phrase (backslash escapes the quote and itself) or, unquoted, one word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || string.charAt(cursor) != '"') {
            return readUnquotedString();
        }
        StringBuilder result = new StringBuilder();
        cursor++;
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '\\' && canRead()) {
                result.append(string.charAt(cursor++));
            } else if (c == '"') {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
