// Stand-in for Mojang Brigadier (not the real library).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** A single word argument. */
public class StringArgumentType implements ArgumentType<String> {

    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override public String parse(String word) { return word; }
}
