// Stand-in for Brigadier's CommandNode: a literal or argument node of the command tree (root has neither).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final boolean literal;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    public CommandNode(String name, boolean literal, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.literal = literal;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() { return name; }
    public boolean isLiteral() { return literal; }
    public ArgumentType<?> getType() { return type; }
    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    public boolean canUse(S source) { return requirement == null || requirement.test(source); }

    /** Adds a child; a child with the same name is merged (command, requirement, grandchildren). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) { children.put(node.name, node); return; }
        if (node.command != null) old.command = node.command;
        // Requirement is replaced on merge here; Brigadier's merge keeps the old requirement and
        // takes only command and children.
        if (node.requirement != null) old.requirement = node.requirement;
        for (CommandNode<S> c : node.getChildren()) old.addChild(c);
    }
}
