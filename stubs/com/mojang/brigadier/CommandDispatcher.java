// Stand-in for Brigadier's CommandDispatcher: parses a line word by word down the literal tree and runs the last node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

	public void register(LiteralArgumentBuilder<S> command) {
		roots.put(command.literal, command);
	}

	/**
	 * Throws IllegalArgumentException here; Brigadier throws CommandSyntaxException for unknown or
	 * incomplete input.
	 */
	public int execute(String input, S source) {
		Map<String, LiteralArgumentBuilder<S>> next = roots;
		LiteralArgumentBuilder<S> node = null;
		for (String word : input.trim().split(" +")) {
			node = next.get(word);
			if (node == null) {
				throw new IllegalArgumentException("Unknown command: " + input);
			}
			next = node.children;
		}
		if (node.getCommand() == null) {
			throw new IllegalArgumentException("Incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source));
	}
}
