/* Stand-in host: not Brigadier's code. A node matching one fixed word. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** Matches when the word at the cursor (up to a space or the end) equals the literal. */
    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String input = reader.getString();
        int start = reader.getCursor(), end = start;
        while (end < input.length() && input.charAt(end) != ' ') end++;
        // A mismatch returns false and leaves the cursor where it was, where Brigadier throws a
        // syntax error for an incorrect literal.
        if (!input.substring(start, end).equals(literal)) return false;
        reader.setCursor(end);
        return true;
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(literal);
        return builder.buildFuture();
    }
}
