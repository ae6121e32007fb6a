package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Brigadier's CommandNode: a literal word or a typed argument, with its children. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String getName() { return name; }

    /** The argument type, or null for a literal. */
    public ArgumentType<?> getType() { return type; }

    public Command<S> getCommand() { return command; }

    public Map<String, CommandNode<S>> getChildren() { return children; }

    public void addChild(CommandNode<S> child) { children.put(child.getName(), child); }
}
