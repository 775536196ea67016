/* Stand-in host: not Minecraft's code. Suggests the names that start with what was typed. */
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> m_82967_(String[] names, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Only names that start with the typed text match here. Minecraft also matches text that
        // follows an underscore.
        for (String n : names) if (n.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(n);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] names, SuggestionsBuilder builder) { return m_82967_(names, builder); }
}
