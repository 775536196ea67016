/*
 * Defines the common config: nine boolean toggles in one general section, all defaulting to true,
 * built once into SPEC in the static block. The fields are package-private so the settings screen
 * can flip and save them directly. The rest of the mod reads them through the public getters,
 * which go through on(), so a read before the config is loaded returns the default instead of
 * throwing.
 */
package com.ralveza.rivergence;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RivergenceConfig {
    /**
     * Registered as the COMMON config by the mod constructor and saved when the settings screen
     * closes.
     */
    static final ForgeConfigSpec SPEC;

    static final ForgeConfigSpec.BooleanValue ENABLED;
    static final ForgeConfigSpec.BooleanValue STRUCTURES_AVOID;
    static final ForgeConfigSpec.BooleanValue REPLACE_RIVERS;
    static final ForgeConfigSpec.BooleanValue NO_SPRINGS;
    static final ForgeConfigSpec.BooleanValue FLORA;
    static final ForgeConfigSpec.BooleanValue FAUNA;
    static final ForgeConfigSpec.BooleanValue BAYS;
    static final ForgeConfigSpec.BooleanValue WEATHER;
    static final ForgeConfigSpec.BooleanValue CANALS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every key is defined inside the general section, so each sits under it in the file; push
        // and pop must stay paired before build.
        b.push("general");
        ENABLED = b.comment("Rivergence's water: streams, rivers and lakes in place of vanilla's." +
                        " Only affects terrain generated after the change.")
                .define("enabled", true);
        STRUCTURES_AVOID = b.comment("Villages, outposts, temples and huts aren't built on top of rivers and lakes" +
                        " (they're built elsewhere instead).")
                .define("structures_avoid_water", true);
        REPLACE_RIVERS = b.comment("Vanilla's river valleys are filled in, so the only rivers are Rivergence's" +
                        " (which follow the same valleys).")
                .define("replace_vanilla_rivers", true);
        NO_SPRINGS = b.comment("No vanilla water springs pouring out of cliffs and hillsides" +
                        " (Rivergence's streams rise from springs of their own).")
                .define("remove_vanilla_springs", true);
        FLORA = b.comment("Plants in and round the water: seagrass, kelp, lily pads, moss, dripleaf, azaleas," +
                        " glow berries and more.")
                .define("flora", true);
        FAUNA = b.comment("Fish in rivers and streams (salmon and cod), axolotls and fish in lakes, ponds," +
                        " springs and plunge pools.")
                .define("fauna", true);
        BAYS = b.comment("Bays and coves cut into low coasts, with beaches round them." +
                        " Switched off by itself when a terrain mod that reshapes coastlines (Tectonic) is installed.")
                .define("bays", true);
        CANALS = b.comment("Canals: straight stone-lined channels cut from a stream or river out toward a village's" +
                        " fields, planted with rice when Farmer's Delight is installed.")
                .define("canals", true);
        WEATHER = b.comment("Weather that belongs to the water (on your screen only): mist over lakes and rivers at" +
                        " dawn, fog settling in river valleys, spray at waterfalls, drizzle over wetlands and" +
                        " passing showers over big water.")
                .define("water_weather", true);
        b.pop();
        SPEC = b.build();
    }

    private RivergenceConfig() {}

    /** Reads a toggle, falling back to the default while the config isn't loaded yet. */
    static boolean on(ForgeConfigSpec.BooleanValue v, boolean d) {
        // get() throws IllegalStateException while the config is not loaded; that exception, and
        // only that one, yields the default d.
        try {
            return v.get();
        } catch (IllegalStateException e) {
            return d;
        }
    }

    /**
     * Every getter passes true as the fallback, matching the define defaults above, so early reads
     * behave like a fresh config.
     */
    public static boolean enabled() { return on(ENABLED, true); }
    public static boolean replaceVanillaRivers() { return on(REPLACE_RIVERS, true); }
    public static boolean removeVanillaSprings() { return on(NO_SPRINGS, true); }
    public static boolean flora() { return on(FLORA, true); }
    public static boolean fauna() { return on(FAUNA, true); }
    /** Forced off when Tectonic is installed. */
    public static boolean bays() { return !Compat.tectonic() && on(BAYS, true); }
    public static boolean canals() { return on(CANALS, true); }
    public static boolean weather() { return on(WEATHER, true); }
    public static boolean structuresAvoidWater() { return on(STRUCTURES_AVOID, true); }
}
