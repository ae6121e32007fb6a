package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Brigadier's CommandDispatcher: the command tree, and running a typed command. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // Registering a second literal with the same name replaces the first one here, whereas
        // Brigadier merges their children and command.
        root.addChild(node);
        return node;
    }

    /** Walks the words through literal children first, then argument children, and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        // Extra spaces are skipped here, whereas Brigadier wants exactly one space between words.
        for (String word : input.trim().split(" +")) {
            CommandNode<S> next = node.getChildren().get(word);
            if (next == null || next.getType() != null) {
                next = null;
                CommandSyntaxException error = null;
                for (CommandNode<S> child : node.getChildren().values()) {
                    if (child.getType() == null) continue;
                    try {
                        arguments.put(child.getName(), child.getType().parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
                if (next == null) {
                    throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
                }
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
