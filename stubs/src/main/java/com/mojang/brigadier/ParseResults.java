// Stand-in for Brigadier (not served here): a small working replacement of the command library.
package com.mojang.brigadier;

/** A command line and the source it is read for; the dispatcher walks the tree when it is used. */
public record ParseResults<S>(String input, S source) {
}
