// Stand-in for Mojang Brigadier (not the real library).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

/** Holds the registered command trees and runs a command line against them. */
public class CommandDispatcher<S> {

    private final Map<String, LiteralCommandNode<S>> roots = new HashMap<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        roots.put(node.getName(), node);
        return node;
    }

    /** Walks the tree word by word, checks each node's requirement and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        CommandNode<S> node = roots.get(words[0]);
        Map<String, Object> arguments = new HashMap<>();
        if (node == null || !node.canUse(source)) throw new CommandSyntaxException("Unknown command: " + words[0]);
        for (int i = 1; i < words.length; i++) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode<S> literal && literal.getName().equals(words[i])) { next = child; break; }
            }
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child instanceof ArgumentCommandNode<S, ?> argument) {
                        arguments.put(argument.getName(), argument.getType().parse(words[i]));
                        next = child;
                        break;
                    }
                }
            }
            if (next == null || !next.canUse(source)) throw new CommandSyntaxException("Incorrect argument: " + words[i]);
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
