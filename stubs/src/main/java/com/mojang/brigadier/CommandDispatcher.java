// Stand-in for Brigadier's CommandDispatcher: registers command trees, runs typed text through them and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses the whole input down the tree and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> node = walk(reader, arguments, input.length());
        if (reader.canRead() || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last (partly typed) word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new LinkedHashMap<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> node = walk(reader, arguments, Math.max(0, start - 1));
        if (reader.getCursor() != Math.max(0, start - 1)) {
            return CompletableFuture.completedFuture(new Suggestions(start, List.of()));
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        List<String> literals = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) {
                // Matching is case-sensitive here; Brigadier compares literals in lower case.
                if (child.getName().startsWith(builder.getRemaining())) {
                    literals.add(child.getName());
                }
            } else if (child.getSuggestions() != null) {
                // The future the provider returns is ignored and only what it adds to this shared
                // builder is kept, while Brigadier gives each node its own builder and merges the
                // returned suggestions.
                child.getSuggestions().getSuggestions(new CommandContext<>(source, arguments), builder);
            }
        }
        literals.forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** Follows matching children while tokens end before `end`; stops where nothing matches. */
    private CommandNode<S> walk(StringReader reader, Map<String, Object> arguments, int end) {
        CommandNode<S> node = root;
        while (reader.getCursor() < end) {
            int start = reader.getCursor();
            if (node != root) {
                if (reader.peek() != ' ') {
                    return node;
                }
                reader.skip();
            }
            CommandNode<S> next = null;
            // The first child whose token ends at a space or at the end wins; Brigadier tries
            // every matching child and keeps the best parse.
            for (CommandNode<S> child : node.getChildren()) {
                int childStart = reader.getCursor();
                try {
                    Object value = child.parse(reader);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        if (value != null) {
                            arguments.put(child.getName(), value);
                        }
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException ignored) {
                    // try the next child
                }
                reader.setCursor(childStart);
            }
            if (next == null) {
                reader.setCursor(start);
                return node;
            }
            node = next;
        }
        return node;
    }
}
