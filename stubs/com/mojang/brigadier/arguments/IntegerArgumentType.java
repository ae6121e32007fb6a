/*
 * Parses one whole word, unbounded; Brigadier reads a StringReader and checks bounds.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's IntegerArgumentType: a whole-number argument. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private IntegerArgumentType() {}

    public static IntegerArgumentType integer() { return new IntegerArgumentType(); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer, got '" + word + "'");
        }
    }
}
