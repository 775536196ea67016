/* Stand-in host: not Minecraft's code. The blocks the mod and the host use, registered under their
 * ids, with the block tags they are in. */
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers a small set of blocks in the built-in registry at class load, then puts them in block
 * tags from code.
 */
public final class Blocks {
    private Blocks() {}

    private static Properties solid(MapColor c) { return Properties.of().mapColor(c); }
    private static Properties plant(MapColor c) { return Properties.of().noCollision().mapColor(c); }

    /** Ground that plants grow in. */
    static boolean soil(BlockState s) {
        // Clay counts as soil here and farmland doesn't, unlike Minecraft's BushBlock, which
        // accepts dirt blocks and farmland; every plant built with soil follows this.
        return s.m_204336_(BlockTags.f_144274_) || s.m_60713_(f_50129_);
    }

    private static Block register(String id, Block block) {
        Holder.Reference<Block> h = BuiltInRegistries.BLOCK.register(
                ResourceKey.create(Registries.BLOCK, new ResourceLocation(id)), block);
        block.bindHolder(h);
        return block;
    }

    @SafeVarargs
    private static void tag(TagKey<Block> tag, Block... blocks) {
        for (Block b : blocks) b.builtInRegistryHolder().tags().add(tag);
    }

    public static final Block f_50016_ = register("air", new Block(Properties.of().air()));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Properties.of().noCollision().replaceable().mapColor(MapColor.WATER)));
    public static final Block f_50114_ = register("allium", new BushBlock(plant(MapColor.FLOWER), Blocks::soil));
    public static final Block f_50334_ = register("andesite", new Block(solid(MapColor.STONE)));
    public static final Block f_152541_ = register("azalea", new BushBlock(plant(MapColor.PLANT), Blocks::soil));
    public static final Block f_152470_ = register("azalea_leaves", new LeavesBlock(Properties.of().noOcclusion().mapColor(MapColor.PLANT)));
    public static final Block f_50115_ = register("azure_bluet", new BushBlock(plant(MapColor.FLOWER), Blocks::soil));
    public static final Block f_50137_ = register("basalt", new RotatedPillarBlock(solid(MapColor.DEEPSLATE)));
    public static final Block BEDROCK = register("bedrock", new Block(solid(MapColor.STONE)));
    /**
     * A plain block here, with no facing, honey level or block entity as Minecraft's nest has.
     */
    public static final Block f_50717_ = register("bee_nest", new Block(solid(MapColor.WOOD)));
    public static final Block f_152545_ = register("big_dripleaf", new BigDripleafBlock(plant(MapColor.PLANT)));
    public static final Block f_152546_ = register("big_dripleaf_stem", new BigDripleafStemBlock(plant(MapColor.PLANT)));
    public static final Block f_50052_ = register("birch_leaves", new LeavesBlock(Properties.of().noOcclusion().mapColor(MapColor.PLANT)));
    public static final Block f_50730_ = register("blackstone", new Block(solid(MapColor.DEEPSLATE)));
    public static final Block f_50113_ = register("blue_orchid", new BushBlock(plant(MapColor.FLOWER), Blocks::soil));
    /**
     * Mushrooms stand on any solid block here at any light, while Minecraft's also need dim light
     * unless the block below is one they always grow on.
     */
    public static final Block f_50072_ = register("brown_mushroom", new BushBlock(plant(MapColor.DIRT), BlockState::isSolid));
    public static final Block f_152497_ = register("calcite", new Block(solid(MapColor.SNOW)));
    public static final Block f_152538_ = register("cave_vines", new CaveVinesBlock(plant(MapColor.PLANT), CaveVines.f_152949_, GrowingPlantHeadBlock.f_53924_));
    public static final Block f_152539_ = register("cave_vines_plant", new CaveVinesBlock(plant(MapColor.PLANT), CaveVines.f_152949_));
    public static final Block f_271115_ = register("cherry_leaves", new LeavesBlock(Properties.of().noOcclusion().mapColor(MapColor.PLANT)));
    public static final Block f_50129_ = register("clay", new Block(solid(MapColor.CLAY)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(solid(MapColor.DIRT)));
    public static final Block f_50652_ = register("cobblestone", new Block(solid(MapColor.STONE)));
    public static final Block f_50262_ = register("cocoa", new CocoaBlock(plant(MapColor.WOOD)));
    public static final Block f_50121_ = register("cornflower", new BushBlock(plant(MapColor.FLOWER), Blocks::soil));
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(solid(MapColor.STONE)));
    public static final Block f_50111_ = register("dandelion", new BushBlock(plant(MapColor.FLOWER), Blocks::soil));
    /**
     * Through soil this also accepts clay, which Minecraft's dead bush cannot stand on.
     */
    public static final Block f_50036_ = register("dead_bush", new BushBlock(plant(MapColor.WOOD).replaceable(), s -> soil(s) || s.m_204336_(BlockTags.f_13029_) || s.m_204336_(BlockTags.f_198156_)));
    public static final Block f_152550_ = register("deepslate", new RotatedPillarBlock(solid(MapColor.DEEPSLATE)));
    public static final Block f_50228_ = register("diorite", new Block(solid(MapColor.SNOW)));
    public static final Block f_50493_ = register("dirt", new Block(solid(MapColor.DIRT)));
    /**
     * A full solid cube here, while Minecraft's path block is a little lower than a full block.
     */
    public static final Block f_152481_ = register("dirt_path", new Block(solid(MapColor.DIRT)));
    public static final Block f_50035_ = register("fern", new BushBlock(plant(MapColor.PLANT).replaceable(), Blocks::soil));
    public static final Block f_152542_ = register("flowering_azalea", new BushBlock(plant(MapColor.PLANT), Blocks::soil));
    public static final Block f_152471_ = register("flowering_azalea_leaves", new LeavesBlock(Properties.of().noOcclusion().mapColor(MapColor.PLANT)));
    public static final Block f_50122_ = register("granite", new Block(solid(MapColor.DIRT)));
    public static final Block f_50034_ = register("grass", new BushBlock(plant(MapColor.PLANT).replaceable(), Blocks::soil));
    public static final Block f_50440_ = register("grass_block", new Block(solid(MapColor.GRASS)));
    public static final Block f_49994_ = register("gravel", new Block(solid(MapColor.STONE)));
    /**
     * The stained glasses here use the ice map colour, where Minecraft gives each glass its dye's
     * colour.
     */
    public static final Block f_50213_ = register("green_stained_glass", new Block(Properties.of().noOcclusion().mapColor(MapColor.ICE)));
    public static final Block f_50053_ = register("jungle_leaves", new LeavesBlock(Properties.of().noOcclusion().mapColor(MapColor.PLANT)));
    public static final Block f_50002_ = register("jungle_log", new RotatedPillarBlock(solid(MapColor.WOOD)));
    public static final Block f_50575_ = register("kelp", new KelpBlock(plant(MapColor.WATER)));
    public static final Block f_50576_ = register("kelp_plant", new WaterPlantBlock(plant(MapColor.WATER), s -> s.isSolid() || s.m_60734_() instanceof WaterPlantBlock || s.m_60734_() instanceof KelpBlock));
    /**
     * Given no collision here, though Minecraft's lantern has a small collision box.
     */
    public static final Block f_50681_ = register("lantern", new LanternBlock(Properties.of().noOcclusion().noCollision().mapColor(MapColor.GLOW)));
    public static final Block f_50360_ = register("large_fern", new DoublePlantBlock(plant(MapColor.PLANT).replaceable(), Blocks::soil));
    public static final Block f_50356_ = register("lilac", new DoublePlantBlock(plant(MapColor.FLOWER), Blocks::soil));
    public static final Block f_50071_ = register("lily_of_the_valley", new BushBlock(plant(MapColor.FLOWER), Blocks::soil));
    public static final Block f_50196_ = register("lily_pad", new BushBlock(plant(MapColor.PLANT), s -> s.m_60819_().m_76170_()));
    public static final Block f_50205_ = register("lime_stained_glass", new Block(Properties.of().noOcclusion().mapColor(MapColor.ICE)));
    public static final Block f_50099_ = register("lime_wool", new Block(solid(MapColor.GRASS)));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(solid(MapColor.STONE)));
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(solid(MapColor.STONE)));
    public static final Block f_152544_ = register("moss_block", new Block(solid(MapColor.PLANT)));
    public static final Block f_152543_ = register("moss_carpet", new BushBlock(plant(MapColor.PLANT), s -> !s.m_60795_()));
    /**
     * A full cube here, while Minecraft's mud is a little lower than a block, so entities sink
     * into it slightly.
     */
    public static final Block f_220864_ = register("mud", new Block(solid(MapColor.DIRT)));
    public static final Block f_220834_ = register("muddy_mangrove_roots", new RotatedPillarBlock(solid(MapColor.DIRT)));
    public static final Block f_220844_ = register("mud_bricks", new Block(solid(MapColor.DIRT)));
    public static final Block f_220849_ = register("mud_brick_slab", new Block(Properties.of().noOcclusion().mapColor(MapColor.DIRT), BlockStateProperties.f_61362_));
    public static final Block f_50195_ = register("mycelium", new Block(solid(MapColor.DIRT)));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(Properties.of().noOcclusion().mapColor(MapColor.PLANT)));
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(solid(MapColor.WOOD)));
    public static final Block f_50288_ = register("orange_terracotta", new Block(solid(MapColor.TERRACOTTA)));
    public static final Block f_50120_ = register("oxeye_daisy", new BushBlock(plant(MapColor.FLOWER), Blocks::soil));
    public static final Block f_50354_ = register("packed_ice", new Block(solid(MapColor.ICE)));
    public static final Block f_220843_ = register("packed_mud", new Block(solid(MapColor.DIRT)));
    public static final Block f_271445_ = register("pink_petals", new PinkPetalsBlock(plant(MapColor.FLOWER), Blocks::soil));
    public static final Block f_50206_ = register("pink_stained_glass", new Block(Properties.of().noOcclusion().mapColor(MapColor.ICE)));
    public static final Block f_50100_ = register("pink_wool", new Block(solid(MapColor.FLOWER)));
    public static final Block f_50599_ = register("podzol", new Block(solid(MapColor.DIRT)));
    public static final Block f_50175_ = register("polished_granite", new Block(solid(MapColor.DIRT)));
    public static final Block f_50112_ = register("poppy", new BushBlock(plant(MapColor.FLOWER), Blocks::soil));
    /**
     * Same light-free rule as the brown mushroom above.
     */
    public static final Block f_50073_ = register("red_mushroom", new BushBlock(plant(MapColor.TERRACOTTA), BlockState::isSolid));
    public static final Block f_49993_ = register("red_sand", new Block(solid(MapColor.TERRACOTTA)));
    public static final Block f_50394_ = register("red_sandstone", new Block(solid(MapColor.TERRACOTTA)));
    public static final Block f_50301_ = register("red_terracotta", new Block(solid(MapColor.TERRACOTTA)));
    public static final Block f_152549_ = register("rooted_dirt", new Block(solid(MapColor.DIRT)));
    public static final Block f_49992_ = register("sand", new Block(solid(MapColor.SAND)));
    public static final Block f_50062_ = register("sandstone", new Block(solid(MapColor.SAND)));
    public static final Block f_50037_ = register("seagrass", new WaterPlantBlock(plant(MapColor.WATER).replaceable(), BlockState::isSolid));
    public static final Block f_50386_ = register("sea_lantern", new Block(solid(MapColor.GLOW)));
    public static final Block f_50567_ = register("sea_pickle", new SeaPickleBlock(plant(MapColor.GRASS), BlockState::isSolid));
    public static final Block f_152547_ = register("small_dripleaf", new SmallDripleafBlock(plant(MapColor.PLANT), s -> soil(s) || s.m_60713_(f_50129_)));
    public static final Block f_152597_ = register("smooth_basalt", new Block(solid(MapColor.DEEPSLATE)));
    public static final Block f_50471_ = register("smooth_sandstone", new Block(solid(MapColor.SAND)));
    /**
     * Any solid block holds snow here, packed ice included, though Minecraft keeps snow layers off
     * ice and packed ice.
     */
    public static final Block f_50125_ = register("snow", new BushBlock(plant(MapColor.SNOW).replaceable(), BlockState::isSolid));
    public static final Block f_50127_ = register("snow_block", new Block(solid(MapColor.SNOW)));
    public static final Block f_50051_ = register("spruce_leaves", new LeavesBlock(Properties.of().noOcclusion().mapColor(MapColor.PLANT)));
    public static final Block f_50000_ = register("spruce_log", new RotatedPillarBlock(solid(MapColor.WOOD)));
    public static final Block f_50069_ = register("stone", new Block(solid(MapColor.STONE)));
    public static final Block f_50222_ = register("stone_bricks", new Block(solid(MapColor.STONE)));
    public static final Block f_50005_ = register("stripped_spruce_log", new RotatedPillarBlock(solid(MapColor.WOOD)));
    public static final Block f_50130_ = register("sugar_cane", new SugarCaneBlock(plant(MapColor.PLANT)));
    public static final Block f_50685_ = register("sweet_berry_bush", new SweetBerryBushBlock(plant(MapColor.PLANT), Blocks::soil));
    public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(plant(MapColor.PLANT).replaceable(), Blocks::soil));
    public static final Block f_50038_ = register("tall_seagrass", new TallSeagrassBlock(plant(MapColor.WATER).replaceable(), BlockState::isSolid));
    public static final Block f_50352_ = register("terracotta", new Block(solid(MapColor.TERRACOTTA)));
    public static final Block f_152496_ = register("tuff", new Block(solid(MapColor.DEEPSLATE)));
    public static final Block f_50191_ = register("vine", new VineBlock(plant(MapColor.PLANT).replaceable()));
    public static final Block f_50287_ = register("white_terracotta", new Block(solid(MapColor.SNOW)));
    public static final Block f_50291_ = register("yellow_terracotta", new Block(solid(MapColor.FLOWER)));

    public static final Block AIR = f_50016_;
    public static final Block WATER = f_49990_;
    public static final Block STONE = f_50069_;
    public static final Block DIRT = f_50493_;
    public static final Block GRASS_BLOCK = f_50440_;
    public static final Block SAND = f_49992_;
    public static final Block SANDSTONE = f_50062_;
    public static final Block GRAVEL = f_49994_;
    public static final Block DEEPSLATE = f_152550_;
    public static final Block SNOW_BLOCK = f_50127_;
    public static final Block OAK_LOG = f_49999_;
    public static final Block OAK_LEAVES = f_50050_;
    public static final Block SPRUCE_LOG = f_50000_;
    public static final Block SPRUCE_LEAVES = f_50051_;
    public static final Block BIRCH_LEAVES = f_50052_;
    public static final Block JUNGLE_LOG = f_50002_;
    public static final Block JUNGLE_LEAVES = f_50053_;
    public static final Block CLAY = f_50129_;
    public static final Block GRASS = f_50034_;
    public static final Block POPPY = f_50112_;
    public static final Block DANDELION = f_50111_;
    public static final Block RED_SAND = f_49993_;
    public static final Block TERRACOTTA = f_50352_;
    public static final Block MUD = f_220864_;

    static {
        tag(BlockTags.f_13029_, f_49992_, f_49993_);
        tag(BlockTags.f_13035_, f_152470_, f_50052_, f_271115_, f_152471_, f_50053_, f_50050_, f_50051_);
        tag(BlockTags.f_13041_, f_50114_, f_50115_, f_50113_, f_50121_, f_50111_, f_50071_, f_50120_, f_50112_, f_152542_, f_152471_, f_271445_, f_50356_);
        tag(BlockTags.f_13061_, f_50069_, f_50122_, f_50228_, f_50334_, f_152496_, f_152550_);
        tag(BlockTags.f_13106_, f_50002_, f_49999_, f_50000_, f_50005_);
        tag(BlockTags.f_144274_, f_50493_, f_50440_, f_50599_, f_50546_, f_50195_, f_152549_, f_152544_, f_220864_, f_220834_);
        tag(BlockTags.f_198156_, f_50352_, f_50287_, f_50288_, f_50301_, f_50291_);
    }
}
