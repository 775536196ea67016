package com.ralveza.rivergence.ripple.client;

import com.ralveza.rivergence.ripple.RippleConfig;
import com.ralveza.rivergence.ripple.sim.ShoreMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client driver for shore waves. Builds the shore map around the player a few rows per tick,
 *  then pauses before starting the next rebuild. */
@Mod.EventBusSubscriber(modid = "rivergence", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ShoreClient {

    /**
     * Ticks to wait after a finished rebuild before the next rebuild starts.
     */
    private static final int PAUSE_TICKS = 40;

    /**
     * current is what map() hands out and only ever holds a fully computed map. building is the
     * map being filled.
     */
    private static ShoreMap current;
    private static ShoreMap building;
    /**
     * Next row of building to classify.
     */
    private static int row;
    private static int pause;

    /** Map radius in blocks: the configured range (or the render distance when unset), capped at
     *  the render distance and clamped to 32..256 blocks. */
    public static int reach() {
        int set = RippleConfig.SHORE_RANGE.get();
        // Render distance in chunks times 16 blocks per chunk.
        int rd = Minecraft.m_91087_().f_91066_.m_193772_() * 16;
        // Example: 12 chunks gives 192. A setting of 100 gives 100, 300 gives 192, and 20 gives
        // 32. The floor of 32 wins over a shorter render distance.
        return Math.max(32, Math.min(256, set > 0 ? Math.min(set, rd) : rd));
    }

    public static ShoreMap map() {
        return current;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        // Dropping both maps means re-enabling starts a fresh build. pause is kept, so any
        // remaining wait still runs first.
        if (level == null || player == null || !RippleConfig.SHORE_WAVES.get()) {
            current = null;
            building = null;
            return;
        }
        // While paused, keep the current map and the build progress as they are.
        if (mc.m_91104_()) {
            return;
        }

        if (building == null) {
            if (pause > 0) {
                pause--;
                return;
            }
            int size = reach() * 2 + 17;
            // The origin is fixed at the player's position when the build starts, and moving
            // during the build does not shift it. Example: reach 64 gives side 145, with the
            // origin 72 blocks west and north of the player.
            building = new ShoreMap(size, player.m_20183_().m_123341_() - size / 2,
                    player.m_20183_().m_123343_() - size / 2);
            row = 0;
        }

        int side = building.size;
        // Each tick does at least 4 rows, or a sixteenth of the side. Side 145 does 9 rows a tick
        // and finishes in 17 ticks.
        int end = Math.min(side, row + Math.max(4, side / 16));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int j = row; j < end; j++) {
            for (int i = 0; i < side; i++) {
                classify(level, building, i, j, pos);
            }
        }
        row = end;
        if (row >= side) {
            // The map is swapped in only after compute, so map() never exposes a half-filled map.
            building.compute();
            current = building;
            building = null;
            pause = PAUSE_TICKS;
        }
    }

    private static void classify(ClientLevel level, ShoreMap map, int i, int j, BlockPos.MutableBlockPos pos) {
        int x = map.originX + i;
        int z = map.originZ + j;
        if (!level.m_7232_(x >> 4, z >> 4)) {
            return; // unloaded chunk: the column stays unclassified
        }
        // Topmost motion-blocking block of the column.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        pos.m_122178_(x, y, z);
        BlockState state = level.m_8055_(pos);
        // Row-major index. The renderer decodes it with % size and / size.
        int k = j * map.size + i;
        FluidState fluid = state.m_60819_();
        // Flowing water and water off sea level return here without a kind, so they are never read
        // as ground.
        if (fluid.m_205070_(FluidTags.f_13131_) && fluid.m_76170_()) {
            // Water source right at sea level in one of the tagged water biomes.
            if (y == level.m_5736_() - 1 && sea(level, pos)) {
                map.kind[k] = ShoreMap.WATER;
                map.top[k] = (short) y;
            }
            return;
        }
        // Air, blocks holding any fluid, and non-natural blocks stay unclassified.
        if (state.m_60795_() || !fluid.m_76178_() || !natural(state)) {
            return;
        }
        // Dry natural ground at most three blocks above sea level with a sturdy top face.
        if (y <= level.m_5736_() + 3 && state.m_60783_(level, pos, Direction.UP)) {
            // Kind 1 is sea water, 2 is absorbing ground and 3 is other natural ground. The
            // renderer draws kind 3 glossy.
            map.kind[k] = absorbsWater(state) ? ShoreMap.BEACH : ShoreMap.GLOSSY;
            map.top[k] = (short) y;
        }
    }

    /** Whether the biome at pos carries one of the water-body biome tags. */
    private static boolean sea(ClientLevel level, BlockPos pos) {
        Holder<Biome> biome = level.m_204166_(pos);
        return biome.m_203656_(BiomeTags.f_207603_) || biome.m_203656_(BiomeTags.f_207604_)
                || biome.m_203656_(BiomeTags.f_207602_);
    }

    /** Natural ground materials that can form a shore. */
    private static boolean natural(BlockState state) {
        return absorbsWater(state)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_60713_(Blocks.f_50062_)
                || state.m_60713_(Blocks.f_50394_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_152497_)
                || state.m_204336_(BlockTags.f_198156_)
                || state.m_60713_(Blocks.f_50440_)
                || state.m_60713_(Blocks.f_152544_)
                || state.m_60713_(Blocks.f_50652_)
                || state.m_60713_(Blocks.f_50079_);
    }

    /** Ground that soaks up water; such columns are classified as kind 2 instead of 3. */
    private static boolean absorbsWater(BlockState state) {
        return state.m_204336_(BlockTags.f_13029_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_204336_(BlockTags.f_144274_);
    }

}
