/*
 * Drives the find subcommand through the game's chat handler and reads back only the chat lines
 * each command added. One game with a fixed seed is started once for the class, so both tests
 * share its world, player and chat log. The second test lowers the player's permission and puts
 * level 4 back before it asserts, so a failing check still leaves the level restored.
 */
package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;

/** /rivergence find, as a player types it. */
class FindCommandTest {
    @TempDir static Path dir;
    static Main game;

    @BeforeAll
    static void start() throws Exception { game = Game.start(dir, 12345L); }

    /**
     * Returns the chat entries between the chat size before and after the line is handled, so
     * output from earlier commands never reaches a test.
     */
    static List<String> run(String line) {
        int before = game.chat().size();
        game.handle(line);
        return game.chat().subList(before, game.chat().size());
    }

    @Test
    void findListsUpToFiveNearestFirstWithClickableCoordinates() {
        List<String> out = run("/rivergence find lake");
        assertEquals("[CHAT] Nearest lakes:", out.get(0));
        // A header plus two to five result lines: more than 2 lines and at most 6 in all.
        assertTrue(out.size() > 2 && out.size() <= 6, out.toString());
        int last = -1;
        // The back-references \1 to \3 require the teleport suggestion to carry the same three
        // coordinates shown in brackets; group 4 is the distance.
        Pattern p = Pattern.compile("\\[(-?\\d+), (-?\\d+), (-?\\d+)\\]\\{click suggest_command \"/tp @s \\1 \\2 \\3\", "
                + "hover show_text \"Click to teleport\"\\} \\((\\d+) blocks away\\)");
        for (String line : out.subList(1, out.size())) {
            Matcher m = p.matcher(line);
            assertTrue(m.find(), line);
            int d = Integer.parseInt(m.group(4));
            // Distances must never fall, e.g. 40, 40, 95 passes and 95, 40 fails; last starts at
            // -1 so a first distance of 0 still passes.
            assertTrue(d >= last, out.toString());
            last = d;
        }
        var d = game.server().m_129892_().getDispatcher();
        var kinds = d.getCompletionSuggestions(d.parse("rivergence find ", CommandSourceStack.of(game.player()))).join().getList();
        // Completions after the trailing space are the feature kinds the command accepts, and
        // exactly 11 are expected.
        assertEquals(11, kinds.size());
    }

    @Test
    void unknownKindsMissingFeaturesAndLowPermissionsAreTurnedAway() {
        assertTrue(run("/rivergence find volcano").get(0).contains("Unknown feature. Try one of: spring, waterfall, lake"));
        assertTrue(run("/rivergence find old_dam").get(0).contains("No old dam found within the planned area"));
        // At permission 1 the rivergence command cannot be reached, so the only reply is one
        // unknown-command line.
        game.handle("permission 1");
        List<String> out = run("/rivergence find lake");
        game.handle("permission 4");
        assertTrue(out.size() == 1 && out.get(0).contains("Unknown command"), out.toString());
    }
}
