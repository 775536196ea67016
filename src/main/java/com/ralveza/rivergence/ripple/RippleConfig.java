/*
 * Declares the ripple options as one Forge config spec under a "ripples" section: six on/off
 * switches and three bounded integers. The static block creates every value before building SPEC,
 * so each public field is set once the class has loaded. RippleClient reads these values each
 * tick, apart from MAX_PATCHES.
 */
package com.ralveza.rivergence.ripple;

import net.minecraftforge.common.ForgeConfigSpec;

/** Options for the water ripple effects. */
public class RippleConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENTERING_WATER;
    public static final ForgeConfigSpec.BooleanValue SPRAY;
    public static final ForgeConfigSpec.BooleanValue WAKES;
    public static final ForgeConfigSpec.BooleanValue ELYTRA;
    public static final ForgeConfigSpec.BooleanValue WATERFALLS;
    public static final ForgeConfigSpec.BooleanValue SHORE_WAVES;
    public static final ForgeConfigSpec.IntValue SHORE_RANGE;
    public static final ForgeConfigSpec.IntValue MAX_PATCHES;
    public static final ForgeConfigSpec.IntValue RANGE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("ripples");
        ENTERING_WATER = b.comment("Rings when something lands in water.")
                .define("entering_water", true);
        SPRAY = b.comment("Water thrown up when something drops into water, sized by the object.")
                .define("splash_spray", true);
        WAKES = b.comment("V-shaped wakes behind things moving through water, and boat paddle ripples.")
                .define("wakes", true);
        ELYTRA = b.comment("Wakes on the water below when flying low with an elytra.")
                .define("elytra", true);
        WATERFALLS = b.comment("Occasional ripples where a waterfall lands in water.")
                .define("waterfalls", true);
        SHORE_WAVES = b.comment("Wet sand and washing foam on beaches where land is level with the water.")
                .define("shore_waves", true);
        // Accepts 0 to 512; values outside are rejected by defineInRange.
        SHORE_RANGE = b.comment("How far away, in blocks, beaches show shore waves (0: as far as the render distance).")
                .defineInRange("shore_view", 0, 0, 512);
        // Read only when RippleClient creates a RippleWorld for a new level, so a change takes
        // effect after the next level switch or reset.
        MAX_PATCHES = b.comment("How many patches of simulated water can be active at once. Lower is cheaper.")
                .defineInRange("max_active_patches", 10, 1, 24);
        // RippleClient squares this and compares it with each entity's squared distance to the
        // player.
        RANGE = b.comment("Only things within this many blocks of you make ripples.")
                .defineInRange("entity_range", 32, 8, 96);
        b.pop();
        // Built after pop so every value sits inside the closed ripples section.
        SPEC = b.build();
    }
}
