package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

/** Stand-in for Brigadier's LiteralCommandNode: a node matched by its exact word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command) { super(literal, null, command); }
}
