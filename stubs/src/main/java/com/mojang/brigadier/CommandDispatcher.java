// Stand-in for Brigadier (Mojang command library), not part of the mod: only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;

/** Command tree: parse a line against the nodes the source may use, then run the matched command. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> start = new CommandContextBuilder<>(source);
        // Unlike Brigadier, which leaves an unmatched or commandless line for execute to reject,
        // this stub already puts that error into the parse result.
        Attempt<S> best = parseNodes(root, new StringReader(command), start);
        return new ParseResults<>(best.context, best.reader, best.error);
    }

    private record Attempt<S>(CommandContextBuilder<S> context, StringReader reader, CommandSyntaxException error) {}

    /** Depth-first: literals before arguments; the first full match wins, otherwise the error that got furthest. */
    private Attempt<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        S source = context.getSource();
        Attempt<S> furthest = null;
        List<CommandNode<S>> children = new ArrayList<>();
        // Literals go first, and arguments are still tried after a literal path fails; Brigadier
        // tries only the literal named by the next word when one matches, and the arguments
        // otherwise.
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) children.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) children.add(c);
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            CommandContextBuilder<S> ctx = context.copy();
            Attempt<S> attempt;
            try {
                child.parse(r, ctx);
                if (r.canRead() && r.peek() != ' ')
                    throw CommandSyntaxException.at(r, "Expected whitespace to end one argument, but found trailing data");
                ctx.withCommand(child.getCommand());
                if (!r.canRead()) {
                    attempt = ctx.getCommand() != null ? new Attempt<>(ctx, r, null)
                        : new Attempt<>(ctx, r, CommandSyntaxException.at(r, "Unknown or incomplete command, see below for error"));
                } else {
                    r.skip();
                    attempt = parseNodes(child, r, ctx);
                }
            } catch (CommandSyntaxException e) {
                if (child instanceof LiteralCommandNode)
                    e = CommandSyntaxException.at(reader, node == root ? "Unknown command" : "Incorrect argument for command");
                attempt = new Attempt<>(ctx, r, e);
            }
            if (attempt.error == null) return attempt;
            if (furthest == null || errorCursor(attempt) > errorCursor(furthest)) furthest = attempt;
        }
        if (furthest == null) {
            String what = node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command";
            return new Attempt<>(context, reader, CommandSyntaxException.at(reader, what));
        }
        return furthest;
    }

    private static int errorCursor(Attempt<?> a) {
        return Math.max(a.error.getCursor(), a.reader.getCursor());
    }

    /** Runs a parsed command; throws the parse error when the line did not match. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        CommandContextBuilder<S> ctx = parse.getContext();
        return ctx.getCommand().run(ctx.build(parse.getReader().getString()));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Usage lines of every command under the node the source may use. */
    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        List<String> out = new ArrayList<>();
        usage(node, source, "", restricted, out);
        return out.toArray(new String[0]);
    }

    private void usage(CommandNode<S> node, S source, String prefix, boolean restricted, List<String> out) {
        if (restricted && !node.canUse(source)) return;
        // The start node's own usage text is included here unless it is the root; Brigadier lists
        // only the paths below the start node and leaves its text out.
        String here = node == root ? "" : (prefix.isEmpty() ? node.getUsageText() : prefix + " " + node.getUsageText());
        if (node != root && node.getCommand() != null) out.add(here);
        for (CommandNode<S> child : node.getChildren()) usage(child, source, here, restricted, out);
    }
}
