// Stand-in for Brigadier (not served here): a small working replacement of the command library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the registered command trees, runs command lines through them and completes the argument
 * being typed. Words are separated by single spaces; a node is reached only by a source that meets
 * its requirement.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public ParseResults<S> parse(String input, S source) {
        return new ParseResults<>(input, source);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = find(roots, parse.input(), 0, parse.source(), arguments);
        if (node == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + parse.input());
        }
        return node.getCommand().run(new CommandContext<>(parse.source(), arguments));
    }

    /** Finds the node that the rest of the input, from cursor, ends on with a command to run. */
    private ArgumentBuilder<S, ?> find(List<ArgumentBuilder<S, ?>> nodes, String input, int cursor, S source,
                                       Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            Map<String, Object> parsed = new HashMap<>(arguments);
            int end;
            try {
                end = node.parse(new StringReader(input, cursor), parsed);
            } catch (CommandSyntaxException e) {
                continue;
            }
            ArgumentBuilder<S, ?> found = null;
            if (end == input.length()) {
                found = node.getCommand() != null ? node : null;
            } else if (input.charAt(end) == ' ') {
                found = find(node.getChildren(), input, end + 1, source, parsed);
            }
            if (found != null) {
                arguments.putAll(parsed);
                return found;
            }
        }
        return null;
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        SuggestionsBuilder result = new SuggestionsBuilder(parse.input(), parse.input().length());
        suggest(roots, parse.input(), 0, parse.source(), new HashMap<>(), result);
        return result.buildFuture();
    }

    /** Offers completions for the last word, from every node that the words before it reach. */
    private void suggest(List<ArgumentBuilder<S, ?>> nodes, String input, int cursor, S source,
                         Map<String, Object> arguments, SuggestionsBuilder result) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            if (input.indexOf(' ', cursor) < 0) {
                try {
                    node.listSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(input, cursor))
                            .join().getList().forEach(result::suggest);
                } catch (CommandSyntaxException e) {
                    // This node cannot complete here; the others still may.
                }
                continue;
            }
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                int end = node.parse(new StringReader(input, cursor), parsed);
                if (end < input.length() && input.charAt(end) == ' ') {
                    suggest(node.getChildren(), input, end + 1, source, parsed, result);
                }
            } catch (CommandSyntaxException e) {
                // This node does not match the typed words; its subtree offers nothing.
            }
        }
    }
}
