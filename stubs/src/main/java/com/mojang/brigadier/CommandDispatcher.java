/* Stand-in host: not Brigadier's code. Holds the command tree; parses, runs and completes command input. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType INCOMPLETE_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    /** Adds the command; an existing literal of the same name gets the new children merged in. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        // Returns the node now in the tree under that literal, which holds any merged children,
        // whereas Brigadier returns the freshly built node.
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs only the last matched node's command, once, with no redirects or forks, unlike
     * Brigadier, which follows them and sums the results.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw (parse.steps().isEmpty() ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT).createWithContext(reader);
        }
        List<ParseResults.Step<S>> steps = parse.steps();
        Command<S> command = steps.isEmpty() ? null : steps.get(steps.size() - 1).node().getCommand();
        if (command == null) throw INCOMPLETE_COMMAND.createWithContext(reader);
        return command.run(parse.getContext());
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, new LinkedHashMap<>(), new ArrayList<>());
    }

    /** Tries each usable child (literals first) at the reader's cursor and keeps the best full branch. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source,
                                       Map<String, Object> args, List<ParseResults.Step<S>> steps) {
        int start = reader.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        List<CommandNode<S>> ordered = new ArrayList<>(node.getChildren());
        // Every usable child is tried, with literals sorted first, whereas Brigadier tries only a
        // literal whose name matches the next word, or else the argument children.
        ordered.sort((a, b) -> Boolean.compare(!(a instanceof LiteralCommandNode), !(b instanceof LiteralCommandNode)));
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader.getString());
            r.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (!child.parse(r, childArgs)) continue;
                if (r.canRead() && r.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(r);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<ParseResults.Step<S>> childSteps = new ArrayList<>(steps);
            childSteps.add(new ParseResults.Step<>(child, start, r.getCursor()));
            if (r.canRead()) r.skip(); // the separating space
            ParseResults<S> result = r.canRead() ? parseNodes(child, r, source, childArgs, childSteps)
                    : new ParseResults<>(new CommandContext<>(source, r.getString(), childArgs), r, Map.of(), childSteps);
            if (best == null || isBetter(result, best)) best = result;
        }
        if (best != null) return best;
        return new ParseResults<>(new CommandContext<>(source, reader.getString(), args), reader, errors, steps);
    }

    /** A branch that used all the input wins, then one without errors; otherwise the earlier stays. */
    private static boolean isBetter(ParseResults<?> candidate, ParseResults<?> current) {
        boolean candDone = !candidate.getReader().canRead(), curDone = !current.getReader().canRead();
        if (candDone != curDone) return candDone;
        return candidate.getExceptions().isEmpty() && !current.getExceptions().isEmpty();
    }

    /** Completions for the last (possibly empty or partial) word of the parsed input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        // The word to complete starts after the last space, not at a cursor taken from the parse
        // as in Brigadier, and merged suggestions keep only their text, dropping tooltips.
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        for (ParseResults.Step<S> step : parse.steps()) if (step.end() < start) parent = step.node();
        S source = parse.getContext().getSource();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                futures.add(child.listSuggestions(parse.getContext(), new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException e) {
                // a provider that fails just offers nothing
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            SuggestionsBuilder merged = new SuggestionsBuilder(input, start);
            for (CompletableFuture<Suggestions> f : futures)
                for (Suggestion s : f.join().getList()) merged.suggest(s.getText());
            return merged.build();
        });
    }
}
