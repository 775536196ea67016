/* Stand-in host: not Minecraft's code. The client's level. In this single-player stand-in it sees
 * the server's full chunks, time and weather, and its entities (with the client's own player in
 * place of the server's); particles and sounds are the client's. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTickAccess;

public class ClientLevel extends Level {
    /** A sound played on the client. */
    public record Sound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    private static final LevelTickAccess<Object> NO_TICKS = new LevelTickAccess<>() {
        @Override public void schedule(BlockPos pos, Object type, long triggerTick) {}
        @Override public boolean hasScheduledTick(BlockPos pos, Object type) { return false; }
    };

    private final ServerLevel server;
    private LocalPlayer player;
    private final List<Sound> sounds = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), server.m_6042_(), server.m_9598_(), true, server.m_7328_() ^ 0x5DEECE66DL);
        this.server = server;
    }

    public void setPlayer(LocalPlayer player) { this.player = player; }

    @Override public WorldData worldData() { return server.worldData(); }
    @Override protected ChunkAccess fullChunk(int cx, int cz) { return server.m_7726_().getChunkNow(cx, cz); }
    @Override public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) { return fullChunk(x, z); }
    @Override public boolean m_7232_(int x, int z) { return fullChunk(x, z) != null; }
    public boolean hasChunk(int x, int z) { return m_7232_(x, z); }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        ChunkAccess c = fullChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (c != null) return c.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
        return server.m_7726_().m_8481_().m_62218_().m_203407_(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2,
                server.m_7726_().m_214994_().m_224579_());
    }

    @SuppressWarnings("unchecked")
    @Override public LevelTickAccess<Block> m_183326_() { return (LevelTickAccess<Block>) (Object) NO_TICKS; }
    @SuppressWarnings("unchecked")
    @Override public LevelTickAccess<Fluid> m_183324_() { return (LevelTickAccess<Fluid>) (Object) NO_TICKS; }

    /** The entities drawn: the server's, with this client's player for the server's player. */
    public Iterable<Entity> m_104735_() {
        List<Entity> out = new ArrayList<>();
        // Entities are the server's own objects, not client copies as in Minecraft; removed ones
        // are skipped, and the server's player is replaced by this client's player.
        for (Entity e : server.getAllEntities()) if (!(e instanceof ServerPlayer) && !e.m_213877_()) out.add(e);
        if (player != null) out.add(player);
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_104735_())
            if (type.isInstance(e) && e.m_20191_().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    @Override public List<? extends Player> m_6907_() { return player == null ? List.of() : List.of(player); }

    /** How bright the sky makes things, 0.2 at night to 1 at noon, dimmed by rain and thunder. */
    public float m_104805_(float partialTick) {
        double t = Math.floorMod(m_46468_(), 24000L) / 24000.0;
        float day = (float) Math.max(0, Math.min(1, Math.cos((t - 0.25) * Math.PI * 2) * 2 + 0.5));
        // Rain and thunder each cut the day factor by 5/16 whenever they are on, and partialTick
        // is unused; Minecraft scales by their fading levels at partialTick.
        if (m_46471_()) day *= 1 - 5 / 16F;
        if (m_46470_()) day *= 1 - 5 / 16F;
        return 0.2F + day * 0.8F;
    }
    public float getSkyDarken(float partialTick) { return m_104805_(partialTick); }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Goes straight to the particle engine, without the distance and particle-setting checks
        // that Minecraft's level makes first.
        Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        // Recorded for takeSounds instead of played; the position and the delayed flag are
        // dropped.
        sounds.add(new Sound(sound, source, volume, pitch));
    }

    /** The sounds played since the last call. */
    public List<Sound> takeSounds() {
        List<Sound> out = List.copyOf(sounds);
        sounds.clear();
        return out;
    }
}
