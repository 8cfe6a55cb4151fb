// Stand-in for Brigadier's CommandDispatcher: registers literal/argument trees and parses + runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", true, null, null, null);

    /**
     * Returns the stored child, which after a merge is the older node; Brigadier returns the newly
     * built one.
     */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    public CommandNode<S> getRoot() { return root; }

    /** Parses the whole input against the tree (literals tried before arguments) and runs the matched command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return parse(input, source).run();
    }

    /**
     * Brigadier's parse never throws and returns ParseResults; this one returns a ready Parsed or
     * throws the furthest-reaching error.
     */
    public Parsed<S> parse(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] best = {null};
        Parsed<S> p = walk(root, reader, source, new LinkedHashMap<>(), best);
        if (p != null) return p;
        if (best[0] != null) throw best[0];
        throw reader.error("Unknown or incomplete command");
    }

    private Parsed<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
            CommandSyntaxException[] best) {
        int start = reader.getCursor();
        // Arguments are still tried here after a matching literal fails deeper down, whereas
        // Brigadier never tries arguments once a literal equals the next word.
        for (int pass = 0; pass < 2; pass++) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() != (pass == 0) || !child.canUse(source)) continue;
                reader.setCursor(start);
                Map<String, Object> next = new LinkedHashMap<>(args);
                if (child.isLiteral()) {
                    String word = child.getName();
                    if (!reader.getString().startsWith(word, start)) continue;
                    reader.setCursor(start + word.length());
                } else {
                    try {
                        next.put(child.getName(), child.getType().parse(reader));
                    } catch (CommandSyntaxException e) {
                        keep(best, e);
                        continue;
                    }
                }
                if (!reader.canRead()) {
                    if (child.getCommand() != null)
                        return new Parsed<>(child.getCommand(), new CommandContext<>(source, reader.getString(), next));
                    keep(best, reader.error("Unknown or incomplete command"));
                    continue;
                }
                if (reader.peek() != ' ') {
                    if (!child.isLiteral()) keep(best, reader.error("Expected whitespace to end one argument, but found trailing data"));
                    continue;
                }
                reader.skip();
                int after = reader.getCursor();
                Parsed<S> p = walk(child, reader, source, next, best);
                if (p != null) return p;
                reader.setCursor(after);
                keep(best, reader.error(child.getChildren().isEmpty() ? "Incorrect argument for command" : "Unknown or incomplete command"));
            }
        }
        reader.setCursor(start);
        return null;
    }

    private static void keep(CommandSyntaxException[] best, CommandSyntaxException e) {
        if (best[0] == null || e.getCursor() > best[0].getCursor()) best[0] = e;
    }

    /** A matched command with its context, ready to run. */
    public static final class Parsed<S> {
        private final Command<S> command;
        private final CommandContext<S> context;

        Parsed(Command<S> command, CommandContext<S> context) { this.command = command; this.context = context; }

        public CommandContext<S> getContext() { return context; }
        public int run() throws CommandSyntaxException { return command.run(context); }
    }
}
