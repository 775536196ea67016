package com.ralveza.rivergence.world;

import com.ralveza.rivergence.Compat;
import com.ralveza.rivergence.plan.Planner;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BigDripleafBlock;
import net.minecraft.world.level.block.BigDripleafStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.SmallDripleafBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Vegetation for river water surfaces, banks, wetland hummocks and overhangs.
 * Runs for any chunk that may hold water nearby. Density scales with biome
 * lushness. Placements are gated on the supporting block so nothing floats
 * or lands in an invalid spot.
 */
final class FloraDecor {
	private FloraDecor() {}

	static void run(WorldGenLevel level, ChunkPos cp) {
		Planner planner = WaterPlacer.planner(level);
		if (planner == null) return;
		int x0 = cp.m_45604_(), z0 = cp.m_45605_();
		Planner.Column c = new Planner.Column();
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		// Clear trees along the course first; this runs even for chunks that
		// the water check below skips.
		TreeClear.run(level, planner, cp);
		// Everything below needs water nearby, so bail before seeding the RNG.
		if (!planner.mayHaveWater(cp.f_45578_, cp.f_45579_)) return;
		// Per-chunk seed, so a chunk always decorates the same way for a given world seed.
		// Multiplication binds tighter than xor, so this is seed ^ (packed chunk pos * constant) ^
		// constant.
		RandomSource r = new WorldgenRandom(new XoroshiroRandomSource(level.m_7328_() ^ cp.m_45588_() * 0x5DEECE66DL ^ 0x2F7A1L));

		// Columns share one random stream, and each column draws a varying number of values.
		// Adding or removing a draw, or changing the loop order, shifts every later column's
		// placements.
		for (int px = 0; px < 16; px++) for (int pz = 0; pz < 16; pz++) {
			int x = x0 + px, z = z0 + pz;
			planner.column(x, z, c, true);
			if (c.plan == null) continue;
			// Oasis rings run regardless of nearby water.
			if (c.nearLevel == Integer.MIN_VALUE && !c.wet() && !c.wetland && c.oasis == null) continue;
			// Together with the check above, this means bank() is only reached with nearLevel set,
			// never Integer.MIN_VALUE.
			if (c.oasis != null && !c.wet()) { OasisDecor.ring(level, c, x, z, r, m); continue; }
			// Biome is sampled at the water or bank height, whichever is higher. A MIN_VALUE
			// nearLevel loses the max to c.water.
			BiomeProfile prof = BiomeProfile.of(level.m_204166_(m.m_122178_(x, Math.max(c.water, c.nearLevel), z)));
			BankDecor.Kind k = prof.kind;
			double lush = prof.lush;

			if (c.wet()) water(level, c, x, z, k, lush, r, m);
			else if (c.wetland) hummock(level, c, x, z, k, r, m);
			else bank(level, c, x, z, k, lush, prof, r, m);

			// Hanging vines under the river lip (water or the bank band only).
			if (k != BankDecor.Kind.COLD && k != BankDecor.Kind.SANDY && k != BankDecor.Kind.BADLANDS
					&& (c.wet() || c.edge < 4))
				overhang(level, c, x, z, r, m);
		}
	}

	/** Submerged / floating plants on the water surface. */
	private static void water(WorldGenLevel level, Planner.Column c, int x, int z,
							  BankDecor.Kind k, double lush, RandomSource r, BlockPos.MutableBlockPos m) {
		// Surface plants and bed growth both start from the planned water level. A column whose
		// surface block is not water is skipped.
		int top = c.water;
		if (!level.m_6425_(m.m_122178_(x, top, z)).m_205070_(FluidTags.f_13131_)) return;

		// Depth from the water surface down to the bed.
		int bed = top;
		while (bed > top - 16 && level.m_6425_(m.m_122178_(x, bed, z)).m_205070_(FluidTags.f_13131_)) bed--;
		// The scan stops at the first non-water block or after 16 steps, so depth is the water
		// height, at most 16. For example, water at top, top-1 and top-2 over a solid block gives
		// depth 3.
		int depth = top - bed;
		if (depth < 1) return;
		// Any one of these flags makes the water count as calm.
		boolean still = c.lake || c.poolQ < 1f || c.springQ < 1f || c.wetland || c.oasis != null || c.bay; // calm / enclosed vs fast flow
		// The override applies to both the bed and the surface plants below.
		if (c.oasis != null) lush = 1.2; // an oasis pool is always lush
		boolean wide = c.channel && c.hw >= 3.5;
		// Underwater plants only on soft beds.
		BlockState bedSt = level.m_8055_(m.m_122178_(x, bed, z));
		boolean soft = bedSt.m_204336_(BlockTags.f_144274_) || bedSt.m_60713_(Blocks.f_49994_) || bedSt.m_204336_(BlockTags.f_13029_) || bedSt.m_60713_(Blocks.f_50129_) || bedSt.m_60713_(Blocks.f_220864_) || bedSt.m_60713_(Blocks.f_152544_);
		// Meadow factor: smooth noise, so some runs of river are carpeted in
		// water grass and others bare, in long beds rather than a uniform speckle.
		double meadow = (Planner.valueNoise(x / 6.0, z / 6.0, 91) + 1) / 2;
		// One roll drives the bed replacement, the canal branch and the whole underwater cascade.
		// Thresholds there are cumulative, so each branch gets the gap above the previous one.
		double f = r.m_188500_();
		BlockPos above = new BlockPos(x, bed + 1, z);

		// Rarely replace the solid bed of calm water at least two deep.
		if (still && f < (c.poolQ < 1f ? 0.025 : c.springQ < 1f ? 0.02 : 0.0035) && depth >= 2
				&& bedSt.m_60804_(level, m)) {
			// m still holds the bed position from the read above, so the solidity test is on the
			// bed itself.
			level.m_7731_(m.m_122178_(x, bed, z), Blocks.f_50386_.m_49966_(), 2);
			return;
		}

		// Paddy water: sand and gravel beds become mud.
		if (c.paddy) {
			if (bedSt.m_204336_(BlockTags.f_13029_) || bedSt.m_60713_(Blocks.f_49994_))
				level.m_7731_(m.m_122178_(x, bed, z), Blocks.f_220864_.m_49966_(), 2);
			// Neighbouring rim blocks turn to grass (open above) or dirt.
			for (int d = 0; d < 4; d++) for (int y = top - 1; y <= top + 2; y++) {
				// d = 0..3 picks +x, -x, +z, -z. y covers one block below the surface to two
				// above.
				m.m_122178_(x + (d == 0 ? 1 : d == 1 ? -1 : 0), y, z + (d == 2 ? 1 : d == 3 ? -1 : 0));
				BlockState n = level.m_8055_(m);
				if (n.m_204336_(BlockTags.f_13029_) || n.m_60713_(Blocks.f_50062_) || n.m_60713_(Blocks.f_49994_))
					level.m_7731_(m, level.m_8055_(m.m_7494_()).m_60795_()
							? Blocks.f_50440_.m_49966_() : Blocks.f_50493_.m_49966_(), 2);
			}
		}

		// Canal and paddy water get only wild rice or seagrass.
		if ((c.canal || c.paddy) && level.m_8055_(above).m_60713_(Blocks.f_49990_)) {
			// Wild rice only when the compat block is available.
			if (depth == 1 && f < (c.paddy ? 0.7 : 0.45) && wildRice(level, above, r)) return;
			// Wild rice needs a higher roll than this, so seagrass also covers rolls where rice
			// was tried but could not be planted.
			if (f < 0.3) level.m_7731_(above, Blocks.f_50037_.m_49966_(), 2);
			return;
		}

		// Underwater growth.
		if (soft && level.m_8055_(above).m_60713_(Blocks.f_49990_)) {
			// With still water, meadow 0.5 and lush 1, this gives 0.14 + 0.225 = 0.365. Flowing
			// water with hw below 1.4 gets no grass.
			double grass = (still ? 0.14 + 0.45 * meadow : (c.hw < 1.4 ? 0.0 : 0.04 + 0.2 * meadow)) * lush;
			double kelp = (still ? 0.05 : (wide ? 0.02 : 0.0)) * lush;
			if (f < kelp && depth >= 3) {
				// Kelp stalk: body blocks topped with a fully grown head; the
				// height leaves at least one block of water above.
				int h = 1 + r.m_188503_(Math.min(3, depth - 1));
				for (int i = 1; i <= h; i++)
					level.m_7731_(m.m_122178_(x, bed + i, z),
							i == h ? Blocks.f_50575_.m_49966_().m_61124_(KelpBlock.f_53924_, 25) : Blocks.f_50576_.m_49966_(), 2);
			} else if (f < kelp + grass) {
				// Both halves of tall seagrass must be underwater, hence depth ≥ 2.
				if (depth >= 2 && r.m_188501_() < 0.3) {
					level.m_7731_(above, Blocks.f_50038_.m_49966_().m_61124_(TallSeagrassBlock.f_154740_, DoubleBlockHalf.LOWER), 2);
					level.m_7731_(above.m_7494_(), Blocks.f_50038_.m_49966_().m_61124_(TallSeagrassBlock.f_154740_, DoubleBlockHalf.UPPER), 2);
				} else level.m_7731_(above, Blocks.f_50037_.m_49966_(), 2);
			} else if (still && depth >= 2 && f < kelp + grass + 0.012 * lush) {
				// A small cluster of sea pickles on the bed.
				level.m_7731_(above, Blocks.f_50567_.m_49966_()
						.m_61124_(SeaPickleBlock.f_56074_, 1 + r.m_188503_(3)), 2);
			} else if ((depth == 1 && (still || c.dist > c.hw * 0.6) && k != BankDecor.Kind.COLD && k != BankDecor.Kind.SANDY
					&& f < kelp + grass + 0.05 * lush && wildRice(level, above, r))) {
				// Wild rice planted in shallow water.
			} else if ((still || c.hw < 2.5) && depth <= 2 && f < kelp + grass + 0.03 * lush && k != BankDecor.Kind.COLD) {
				smallDripleaf(level, above, r);
			}
		}

		// Surface flora: needs a source block with free air above.
		BlockPos surf = new BlockPos(x, top, z), air = surf.m_7494_();
		// Floating plants need a water source at the surface and air directly above it.
		if (!level.m_8055_(air).m_60795_() || !level.m_6425_(surf).m_76170_()) return;
		boolean calm = still || (wide && c.dist > c.hw * 0.7);
		// The lake value is clamped to 0..1. The channel ratio is not clamped, so water
		// mid-channel can exceed 1; with hw 4 and dist 2 it is 0.5.
		double nearShore = c.lake ? Math.max(0f, 1f - c.lakeSd / 10f)
				: c.channel ? c.dist / Math.max(1f, c.hw) : 0.5;
		// Drawn before the lantern roll, so lily and leaf chances do not depend on whether a
		// lantern was tried.
		float g = r.m_188501_();
		// A hanging lantern now and then, where cherry trees are close.
		if ((still || (c.channel && c.dist < c.hw * 0.8 + 0.3))
				&& r.m_188501_() < 0.006 && nearCherry(level, x, top, z)) {
			lantern(level, x, top, z, r);
		}
		// Lily pad density: damped on beaver ponds, wetlands, pools and springs,
		// and patchy by noise.
		double damp = c.beaver ? 0.35 : c.wetland ? 0.45
				: (c.poolQ < 1f || c.springQ < 1f) ? 0.3 : 1.0;
		double patch = (Planner.valueNoise(x / 7.0, z / 7.0, 93) + 1) / 2;
		// patch below 0.25 gives no pads. With lush 1, nearShore 0.5, damp 1 and patch 0.75: 0.07
		// × 0.8 × 1.0 = 0.056.
		double lily = 0.07 * lush * (0.3 + nearShore) * damp * Math.max(0, patch * 2 - 0.5);
		// Lily pads on calm, non-cold water, never more than one neighbour;
		// otherwise waterlogged leaves along a shore.
		if (calm && !c.bay && k != BankDecor.Kind.COLD && g < lily && padsBeside(level, air) < 2)
			level.m_7731_(air, Blocks.f_50196_.m_49966_(), 2);
		else if (edgeOfWater(level, surf) && g < 0.09 * lush)
			level.m_7731_(surf, leaves(k, r).m_61124_(LeavesBlock.f_221367_, true), 2);
	}

	/** Attempt wild rice on a floor column. Returns true when planted. */
	private static boolean wildRice(WorldGenLevel level, BlockPos at, RandomSource r) {
		Block rice = Compat.wildRice();
		// Only the block above is checked. Callers pass a water block as at.
		if (rice == null || !level.m_8055_(at.m_7494_()).m_60795_()) return false;
		BlockState lower = rice.m_49966_(), upper = rice.m_49966_();
		// Blocks without a half property get the same default state for both halves.
		if (lower.m_61138_(DoublePlantBlock.f_52858_)) {
			lower = lower.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER);
			upper = upper.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER);
		}
		// Only the lower half is waterlogged; it sits in the water.
		if (lower.m_61138_(BlockStateProperties.f_61362_))
			lower = lower.m_61124_(BlockStateProperties.f_61362_, true);
		level.m_7731_(at, lower, 2);
		level.m_7731_(at.m_7494_(), upper, 2);
		return true;
	}

	/** Number of lily pads horizontally next to p. */
	private static int padsBeside(WorldGenLevel level, BlockPos p) {
		int n = 0;
		for (Direction d : Direction.Plane.HORIZONTAL)
			if (level.m_8055_(p.m_121945_(d)).m_60713_(Blocks.f_50196_)) n++;
		return n;
	}

	/** A cherry biome within ~24 blocks, or cherry leaves close by. */
	private static boolean nearCherry(WorldGenLevel level, int x, int y, int z) {
		// A 5×5 grid of biome samples, 12 blocks apart, covering ±24.
		for (int dx = -24; dx <= 24; dx += 12) for (int dz = -24; dz <= 24; dz += 12)
			if (BiomeProfile.cherry(level.m_204166_(new BlockPos(x + dx, y, z + dz)))) return true;
		// A planted tree counts too: real cherry leaves close by.
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		// Every other block over ±8 horizontally and at 5 heights from 1 to 9 above: 405 reads.
		for (int dx = -8; dx <= 8; dx += 2) for (int dz = -8; dz <= 8; dz += 2) for (int k = 1; k <= 10; k += 2)
			if (level.m_8055_(m.m_122178_(x + dx, y + k, z + dz)).m_60713_(Blocks.f_271115_)) return true;
		return false;
	}

	/** A block with a hanging lantern under it, a few blocks above the surface;
	 *  placed only when the whole column up to it is clear. */
	private static void lantern(WorldGenLevel level, int x, int top, int z, RandomSource r) {
		// The hanging block ends up 3..9 above the surface, with the lantern one below it.
		int y = top + 3 + r.m_188503_(7);
		BlockPos glass = new BlockPos(x, y, z), lamp = glass.m_7495_();
		// The clear run goes one block past the hanging block as well.
		for (int i = top + 1; i <= y + 1; i++) if (!level.m_8055_(new BlockPos(x, i, z)).m_60795_()) return;
		float f = r.m_188501_();
		Block g = f < 0.5f ? Blocks.f_50206_ : f < 0.8f ? Blocks.f_50205_ : Blocks.f_50213_;
		level.m_7731_(glass, g.m_49966_(), 2);
		level.m_7731_(lamp, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true), 2);
	}

	/** True when a horizontal neighbour is a dry, solid block. */
	private static boolean edgeOfWater(WorldGenLevel level, BlockPos p) {
		for (Direction d : Direction.Plane.HORIZONTAL) {
			BlockState st = level.m_8055_(p.m_121945_(d));
			if (st.m_60819_().m_76178_() && st.m_60804_(level, p.m_121945_(d))) return true;
		}
		return false;
	}

	/** Persistent leaves picked by bank kind. */
	private static BlockState leaves(BankDecor.Kind k, RandomSource r) {
		Block b = switch (k) {
			case COLD -> Blocks.f_50051_;
			case WET -> r.m_188501_() < 0.5 ? Blocks.f_152470_
					: (r.m_188501_() < 0.5 ? Blocks.f_152471_ : Blocks.f_50053_);
			case FOREST -> (r.m_188501_() < 0.4 ? Blocks.f_50050_
					: r.m_188501_() < 0.5 ? Blocks.f_152470_ : Blocks.f_50052_);
			default -> (r.m_188501_() < 0.5 ? Blocks.f_152470_
					: r.m_188501_() < 0.6 ? Blocks.f_50050_ : Blocks.f_152471_);
		};
		// Persistent, so the leaves do not decay with no log nearby.
		return b.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
	}

	/** Dry bank: flowers, reeds, moss, the odd bush or tree. */
	private static void bank(WorldGenLevel level, Planner.Column c, int x, int z, BankDecor.Kind k, double lush,
							 BiomeProfile prof, RandomSource r, BlockPos.MutableBlockPos m) {
		// The bank band widens with the nearby river.
		double reach = 3 + Math.min(5.0, c.nearWidth * 0.4);
		// Nothing beyond the band, near springs, or by pools.
		if (c.edge > reach || c.springQ < 1.9 || (c.pool != null && c.poolQ < 1)) return;
		int y = c.nearLevel + 4;
		BlockState g = null;
		// Finds the first block that is neither air nor replaceable, between nearLevel+4 and
		// nearLevel-1. If none is found, y ends at nearLevel-2 and the column is skipped.
		for (; y >= c.nearLevel - 1; y--) {
			g = level.m_8055_(m.m_122178_(x, y, z));
			if (!g.m_60795_() && !g.m_247087_()) break;
		}
		// The ground must hold no fluid.
		if (y < c.nearLevel - 1 || g == null || !g.m_60819_().m_76178_()) return;
		BlockPos ground = new BlockPos(x, y, z), at = ground.m_7494_();
		if (!level.m_8055_(at).m_60795_()) return;
		// Classify the ground and its closeness to the water.
		boolean soil = g.m_60713_(Blocks.f_50440_) || g.m_204336_(BlockTags.f_144274_) || g.m_60713_(Blocks.f_152544_)
				|| g.m_60713_(Blocks.f_220864_) || g.m_60713_(Blocks.f_50129_);
		boolean sand = g.m_204336_(BlockTags.f_13029_);
		// Equals 1 right at the edge and falls to 0 at the band's outer limit.
		double near = 1 - Math.min(1, c.edge / reach);
		boolean wetSide = waterBeside(level, ground) || waterBeside(level, at);
		double f = r.m_188500_();

		/* Desert and badlands banks: sparse cane by the water, the odd plant on sand. */
		if (k == BankDecor.Kind.SANDY || k == BankDecor.Kind.BADLANDS) {
			// Cane only on the wet side.
			if ((sand || soil) && wetSide && f < 0.35) cane(level, at, r);
			else if (sand && f < 0.04) level.m_7731_(at, Blocks.f_50036_.m_49966_(), 2);
			return;
		}
		if (!soil) {
			if (sand && wetSide && k != BankDecor.Kind.COLD && f < 0.25) cane(level, at, r);
			return;
		}
		// Cold banks get only sparse grass and ferns.
		if (k == BankDecor.Kind.COLD) {
			if (f < 0.12 * near) level.m_7731_(at, (r.m_188499_() ? Blocks.f_50035_ : Blocks.f_50034_).m_49966_(), 2);
			return;
		}
		// With near 1 and lush 1 the flower chance is 0.07 × 1.4 = 0.098.
		if (prof.flowers.length > 0 && f < 0.07 * (0.4 + near) * Math.min(1.3, lush) && g.m_60713_(Blocks.f_50440_)) {
			Block fl = prof.flowers[r.m_188503_(prof.flowers.length)];
			// This entry goes through doublePlant, so it needs two free blocks. Petals get 1–4 in
			// a random facing.
			if (fl == Blocks.f_50356_) doublePlant(level, at, fl);
			else if (fl == Blocks.f_271445_)
				level.m_7731_(at, fl.m_49966_()
						.m_61124_(PinkPetalsBlock.f_271373_, 1 + r.m_188503_(4))
						.m_61124_(PinkPetalsBlock.f_271347_, Direction.Plane.HORIZONTAL.m_235690_(r)), 2);
			else if (fl.m_49966_().m_60710_(level, at)) level.m_7731_(at, fl.m_49966_(), 2);
			return;
		}
		// Noise-driven mossy strips rather than a uniform mossy carpet.
		double mossy = (Planner.valueNoise(x / 4.0, z / 4.0, 92) + 1) / 2;
		// With near 1 and lush 1 the grass threshold drops to 0.47. g is updated so the moss
		// carpet branch below sees the new ground.
		if ((mossy > 0.62 - 0.15 * near * lush && g.m_60713_(Blocks.f_50440_)) || (g.m_60713_(Blocks.f_50493_) && mossy > 0.5))
			{ level.m_7731_(ground, Blocks.f_152544_.m_49966_(), 2); g = Blocks.f_152544_.m_49966_(); }
		// p: the roll scaled by lushness.
		double p = f / lush;
		// Thresholds are cumulative. With lush 1 on the wet side: big dripleaf 10%, small dripleaf
		// 6%, cane 4%.
		if (wetSide && p < 0.10) bigDripleaf(level, at, r);
		else if (wetSide && p < 0.16) smallDripleaf(level, at, r);
		else if (wetSide && k != BankDecor.Kind.FOREST && p < 0.20) cane(level, at, r); // cane by the water (never in woodland)
		else if (p < 0.004 * (1 + near)) azaleaTree(level, at, r);   // rare azalea tree on the bank
		else if (p < 0.035 * (0.5 + near)) level.m_7731_(at, (r.m_188501_() < 0.3 ? Blocks.f_152542_ : Blocks.f_152541_).m_49966_(), 2);
		else if (g.m_60713_(Blocks.f_152544_) && p < 0.30) level.m_7731_(at, Blocks.f_152543_.m_49966_(), 2);
		else if (p < 0.38 * (0.4 + near)) doublePlant(level, at, r.m_188501_() < 0.6 ? Blocks.f_50359_ : Blocks.f_50360_);
		else if (p < 0.55 * (0.4 + near)) level.m_7731_(at, (r.m_188501_() < 0.55 ? Blocks.f_50035_ : Blocks.f_50034_).m_49966_(), 2);
	}

	/** Horizontally adjacent to water at this level. */
	private static boolean waterBeside(WorldGenLevel level, BlockPos p) {
		for (Direction d : Direction.Plane.HORIZONTAL)
			if (level.m_6425_(p.m_121945_(d)).m_205070_(FluidTags.f_13131_)) return true;
		return false;
	}

	/** Sugar cane on a base it can actually grow from. */
	private static void cane(WorldGenLevel level, BlockPos at, RandomSource r) {
		if (!Blocks.f_50130_.m_49966_().m_60710_(level, at)) return;
		int h = 1 + r.m_188503_(3);
		// Growth stops at the first non-air block, so cane can be shorter than h.
		for (int i = 0; i < h && level.m_8055_(at.m_6630_(i)).m_60795_(); i++)
			level.m_7731_(at.m_6630_(i), Blocks.f_50130_.m_49966_(), 2);
	}

	/** A rooted two-block plant, placed only when both halves fit and the
	 *  base can hold it. */
	private static void doublePlant(WorldGenLevel level, BlockPos at, Block b) {
		if (!level.m_8055_(at.m_7494_()).m_60795_() || !b.m_49966_().m_60710_(level, at)) return;
		level.m_7731_(at, b.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER), 2);
		level.m_7731_(at.m_7494_(), b.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 2);
	}

	/** A small dripleaf, waterlogged when planted in water (which then needs
	 *  free air above); placed only where it can survive. */
	private static void smallDripleaf(WorldGenLevel level, BlockPos at, RandomSource r) {
		if (!level.m_8055_(at.m_7494_()).m_60795_() && !level.m_8055_(at.m_7494_()).m_60713_(Blocks.f_49990_)) return;
		boolean wet = level.m_6425_(at).m_205070_(FluidTags.f_13131_);
		// In water the upper half would stand in water too, so it needs air above.
		if (wet && !level.m_8055_(at.m_7494_()).m_60795_()) return;
		Direction f = Direction.Plane.HORIZONTAL.m_235690_(r);
		BlockState lower = Blocks.f_152547_.m_49966_()
				.m_61124_(SmallDripleafBlock.f_52858_, DoubleBlockHalf.LOWER)
				.m_61124_(BlockStateProperties.f_61374_, f)
				.m_61124_(BlockStateProperties.f_61362_, wet);
		if (!lower.m_60710_(level, at)) return;
		level.m_7731_(at, lower, 2);
		// The upper half is never waterlogged.
		level.m_7731_(at.m_7494_(), lower.m_61124_(SmallDripleafBlock.f_52858_, DoubleBlockHalf.UPPER).m_61124_(BlockStateProperties.f_61362_, false), 2);
	}

	/** A big dripleaf of 0–2 stem blocks plus a leaf, placed only when the
	 *  ground holds it and the whole column is free. */
	private static void bigDripleaf(WorldGenLevel level, BlockPos at, RandomSource r) {
		Direction f = Direction.Plane.HORIZONTAL.m_235690_(r);
		// Only the leaf's survival is tested at the base, including when stems go under it.
		if (!Blocks.f_152545_.m_49966_().m_60710_(level, at)) return;   // ground must hold the leaf
		int h = r.m_188503_(3); // 0–2 stem blocks
		// h = 0 puts the leaf straight on the ground.
		for (int i = 0; i <= h; i++) if (!level.m_8055_(at.m_6630_(i)).m_60795_()) return; // needs free room through the stem
		for (int i = 0; i < h; i++) level.m_7731_(at.m_6630_(i), Blocks.f_152546_.m_49966_().m_61124_(BigDripleafStemBlock.f_54117_, f), 2);
		level.m_7731_(at.m_6630_(h), Blocks.f_152545_.m_49966_().m_61124_(BigDripleafBlock.f_54117_, f), 2);
	}

	/** Places a configured tree feature; only inside a generation region. */
	private static void tree(WorldGenLevel level, BlockPos at, RandomSource r,
							 ResourceKey<ConfiguredFeature<?, ?>> key) {
		// Feature placement needs the chunk generator, reached through the region's server level.
		if (!(level instanceof WorldGenRegion region)) return;
		Optional<Holder.Reference<ConfiguredFeature<?, ?>>> feature =
				level.m_9598_().m_175515_(Registries.f_256911_).m_203636_(key);
		feature.ifPresent(f -> f.m_203334_().m_224953_(level, region.m_6018_().m_7726_().m_8481_(), r, at));
	}

	/** An azalea tree on the bank, only on dirt, grass or moss. */
	private static void azaleaTree(WorldGenLevel level, BlockPos at, RandomSource r) {
		if (!(level instanceof WorldGenRegion region)) return;
		Optional<Holder.Reference<ConfiguredFeature<?, ?>>> feature =
				level.m_9598_().m_175515_(Registries.f_256911_).m_203636_(TreeFeatures.f_195139_);
		if (feature.isEmpty()) return;
		BlockState below = level.m_8055_(at.m_7495_());
		if (!below.m_204336_(BlockTags.f_144274_) && !below.m_60713_(Blocks.f_50440_) && !below.m_60713_(Blocks.f_152544_)) return;
		feature.get().m_203334_().m_224953_(level, region.m_6018_().m_7726_().m_8481_(), r, at);
	}

	/** A hummock on wetland flats: a ground mosaic plus plants, cane and the
	 *  odd tree or berry bush. */
	private static void hummock(WorldGenLevel level, Planner.Column c, int x, int z,
								 BankDecor.Kind k, RandomSource r, BlockPos.MutableBlockPos m) {
		// The wetland top is a plane, so look for the ground right around it.
		int wetlandY = c.wetlandLevel;
		int y = wetlandY + 3;
		BlockState g = null;
		for (; y >= wetlandY - 1; y--) {
			g = level.m_8055_(m.m_122178_(x, y, z));
			if (!g.m_60795_() && !g.m_247087_()) break;
		}
		// Same ground scan as bank(), three blocks above the wetland plane down to one below.
		if (y < wetlandY - 1 || g == null || !g.m_60819_().m_76178_()) return;
		if (!(g.m_60713_(Blocks.f_50440_) || g.m_204336_(BlockTags.f_144274_) || g.m_204336_(BlockTags.f_13029_)
				|| g.m_60713_(Blocks.f_49994_) || g.m_60713_(Blocks.f_50127_) || g.m_60713_(Blocks.f_220864_)
				|| g.m_60713_(Blocks.f_50129_) || g.m_204336_(BlockTags.f_13061_))) return;
		BlockPos ground = new BlockPos(x, y, z), at = ground.m_7494_();
		BankDecor.hash(x, y, z, 0x51L);
		// Smooth noise patches across the flats.
		double patch = (Planner.valueNoise(x / 3.0, z / 3.0, 82) + 1) / 2;
		// Ground mosaic by region: bog, swamp, or the default kit.
		boolean bog = k == BankDecor.Kind.COLD;
		boolean swamp = k == BankDecor.Kind.WET;
		Block top = bog
				? (patch < 0.45 ? Blocks.f_152544_ : patch < 0.65 ? Blocks.f_50599_ : patch < 0.80 ? Blocks.f_50546_ : Blocks.f_220864_)
				: swamp
					? (patch < 0.45 ? Blocks.f_220864_ : patch < 0.75 ? Blocks.f_50440_ : patch < 0.88 ? Blocks.f_152544_ : Blocks.f_220843_)
					: (patch < 0.55 ? Blocks.f_50440_ : patch < 0.78 ? Blocks.f_220864_
						: patch < 0.9 ? Blocks.f_152549_ : Blocks.f_50129_);
		// Resurface only where the block above is free.
		if (!level.m_8055_(at).m_60795_()) return;
		level.m_7731_(ground, top.m_49966_(), 2);
		boolean wetSide = waterBeside(level, ground) || waterBeside(level, at);
		double f = r.m_188500_();
		if (bog) {
			// Berry bush age is 0..3.
			if (f < 0.07) { if (Blocks.f_50685_.m_49966_().m_60710_(level, at)) level.m_7731_(at, Blocks.f_50685_.m_49966_().m_61124_(SweetBerryBushBlock.f_57244_, r.m_188503_(4)), 2); }
			else if (f < 0.32 && top == Blocks.f_152544_) level.m_7731_(at, Blocks.f_152543_.m_49966_(), 2);
			else if (f < 0.45) level.m_7731_(at, (r.m_188501_() < 0.7 ? Blocks.f_50035_ : Blocks.f_50034_).m_49966_(), 2);
			else if (f < 0.50) doublePlant(level, at, Blocks.f_50360_);
		} else {
			// Rare swamp trees on the hummock.
			if (swamp && f < 0.006) { tree(level, at, r, TreeFeatures.f_236762_); return; }
			if (wetSide && f < 0.30) { cane(level, at, r); return; }        // cane right on the wetland edge
			if (wetSide && f < 0.35) { bigDripleaf(level, at, r); return; } // big dripleaf on the wet side
			// On the wet side, every roll below 0.35 has already returned, so this branch only
			// fires on dry hummocks.
			if (f < (swamp ? 0.27 : 0.24)) { if (Blocks.f_50113_.m_49966_().m_60710_(level, at)) level.m_7731_(at, Blocks.f_50113_.m_49966_(), 2); }
			else if (f < 0.55) doublePlant(level, at, r.m_188501_() < 0.85 ? Blocks.f_50359_ : Blocks.f_50360_);
			else if (f < 0.70) level.m_7731_(at, Blocks.f_50034_.m_49966_(), 2);
		}
	}

	/** Cave vines hanging from the first roof above the water or bank level. */
	private static void overhang(WorldGenLevel level, Planner.Column c, int x, int z, RandomSource r, BlockPos.MutableBlockPos m) {
		int base = c.wet() ? c.water : c.nearLevel;
		for (int y = base + 1; y < base + 12; y++) {
			BlockState st = level.m_8055_(m.m_122178_(x, y, z));
			// The climb must pass only through air until it reaches the roof.
			if (!st.m_60795_()) return;                       // solid before any roof — no hang room
			BlockState up = level.m_8055_(m.m_122178_(x, y + 1, z));
			if (up.m_60795_()) continue;                      // more air above — keep climbing to the roof
			if (!(up.m_204336_(BlockTags.f_13061_) || up.m_204336_(BlockTags.f_144274_)
					|| up.m_60713_(Blocks.f_50440_) || up.m_60713_(Blocks.f_152544_))) return; // not a roof vines hang from
			// 35% of roofed columns get vines.
			if (r.m_188501_() > 0.35) return;
			// y-base is the number of air blocks under the roof, so vines never reach the base
			// level. A roof at base+3 gives a length of 1–2.
			int len = 1 + r.m_188503_(Math.min(5, y - base));
			for (int i = 0; i < len; i++) {
				BlockPos p = new BlockPos(x, y - i, z);
				if (!level.m_8055_(p).m_60795_()) break;
				// The tip block goes at the last position or where the block below is not air.
				boolean end = i == len - 1 || !level.m_8055_(p.m_7495_()).m_60795_();
				boolean berries = r.m_188501_() < 0.45;
				level.m_7731_(p, (end ? Blocks.f_152538_ : Blocks.f_152539_).m_49966_()
						.m_61124_(CaveVines.f_152949_, berries), 2);
				if (end) break;
			}
			return; // first roof only
		}
	}
}
