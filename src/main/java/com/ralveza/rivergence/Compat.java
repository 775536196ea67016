/*
 * Answers, per mod id, whether certain other mods are loaded, caching each answer after its first
 * check, and looks up the wild rice block from one of them. Each Boolean field stays null until
 * its getter first runs, and the result is then kept for the rest of the run. report() reads the
 * same getters to log one line per mod found, so calling it also fills the caches.
 */
package com.ralveza.rivergence;

import net.minecraftforge.fml.ModList;

public final class Compat {
    private Compat() {}

    /**
     * Null means not yet checked; once set, the value is never recomputed.
     */
    private static Boolean tectonic;
    private static Boolean terralith;
    private static Boolean farmersDelight;
    private static Boolean streams;
    private static net.minecraft.world.level.block.Block wildRice;

    /**
     * Gives false when ModList.get() returns null, and the caller caches that false, so a getter
     * first called before the mod list exists keeps answering false.
     */
    private static boolean loaded(String id) {
        return ModList.get() != null && ModList.get().isLoaded(id);
    }

    public static boolean tectonic() {
        if (tectonic == null) tectonic = loaded("tectonic");
        return tectonic;
    }

    public static boolean terralith() {
        if (terralith == null) terralith = loaded("terralith");
        return terralith;
    }

    public static boolean farmersDelight() {
        if (farmersDelight == null) farmersDelight = loaded("farmersdelight");
        return farmersDelight;
    }

    public static boolean streams() {
        if (streams == null) streams = loaded("streams");
        return streams;
    }

    /** Farmer's Delight's wild rice, looked up lazily; null when the mod or the block is missing. */
    public static net.minecraft.world.level.block.Block wildRice() {
        // Without the mod installed the registry is never queried and nothing is cached here.
        if (!farmersDelight()) return null;
        if (wildRice == null) {
            var block = net.minecraftforge.registries.ForgeRegistries.BLOCKS
                    .getValue(new net.minecraft.resources.ResourceLocation("farmersdelight", "wild_rice"));
            // A missing block is stored as the sentinel f_50016_ rather than null, so a failed
            // lookup is cached instead of being repeated on every call.
            wildRice = block == null ? net.minecraft.world.level.block.Blocks.f_50016_ : block;
        }
        // The sentinel is turned back into null for callers, matching the documented contract.
        return wildRice == net.minecraft.world.level.block.Blocks.f_50016_ ? null : wildRice;
    }

    /** Logs one line per detected mod. */
    public static void report() {
        if (tectonic()) Rivergence.LOGGER.info("[Rivergence] Tectonic found: bays are off (Tectonic shapes the coasts). " +
                "If Tectonic's own rivers are on, consider turning them off in its config so the two don't both cut rivers.");
        if (terralith()) Rivergence.LOGGER.info("[Rivergence] Terralith found: its biomes get their own banks, beds and plants.");
        if (farmersDelight()) Rivergence.LOGGER.info("[Rivergence] Farmer's Delight found: wild rice grows in shallow, still water.");
        if (streams()) Rivergence.LOGGER.warn("[Rivergence] Streams is installed as well: both mods shape running water, " +
                "so expect them to fight. Use one or the other.");
    }
}
