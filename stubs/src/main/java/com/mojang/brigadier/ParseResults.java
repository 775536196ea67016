/* Stand-in host: not Brigadier's code. The outcome of parsing: context, where parsing stopped, and errors. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    /** One matched node and the input range [start, end) it consumed. */
    record Step<S>(CommandNode<S> node, int start, int end) {}

    private final CommandContext<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;
    private final List<Step<S>> steps;

    ParseResults(CommandContext<S> context, StringReader reader,
                 Map<CommandNode<S>, CommandSyntaxException> exceptions, List<Step<S>> steps) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
        this.steps = steps;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    /** The reader with its cursor where parsing stopped. */
    public StringReader getReader() {
        return reader;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }

    List<Step<S>> steps() {
        return steps;
    }
}
