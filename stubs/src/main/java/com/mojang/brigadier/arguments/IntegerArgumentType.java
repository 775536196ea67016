/* Stand-in host: not Brigadier's code. An integer argument with optional bounds. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    /**
     * Too-low and too-high values share this one type here, unlike Brigadier's separate built-in
     * types for each bound.
     */
    private static final CommandExceptionType OUT_OF_RANGE = new CommandExceptionType() {};
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        String problem = value < min ? "Integer must not be less than " + min + ", found " + value
                : value > max ? "Integer must not be more than " + max + ", found " + value : null;
        if (problem == null) return value;
        reader.setCursor(start); // point the error at the number's start
        throw new CommandSyntaxException(OUT_OF_RANGE, new LiteralMessage(problem), reader.getString(), start);
    }
}
