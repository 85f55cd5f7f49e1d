// Stand-in for Brigadier (not served here): a small working replacement of the command library.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for the text being typed. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
