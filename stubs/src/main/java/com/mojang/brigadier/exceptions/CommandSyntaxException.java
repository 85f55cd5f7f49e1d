// Stand-in for Brigadier (not served here): a small working replacement of the command library.
package com.mojang.brigadier.exceptions;

/** Thrown for a command line that does not match the command tree. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
