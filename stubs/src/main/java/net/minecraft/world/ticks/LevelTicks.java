/* Stand-in host: not Minecraft's code. A level's scheduled ticks, run in order when they fall due,
 * in chunks that the tick check lets tick. */
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class LevelTicks<T> implements LevelTickAccess<T> {
    private record Scheduled<T>(BlockPos pos, T type, long trigger, long order) {}

    /** Whether the chunk (packed position) may run its ticks. */
    private final LongPredicate tickCheck;
    private final PriorityQueue<Scheduled<T>> queue = new PriorityQueue<>((a, b) ->
            a.trigger != b.trigger ? Long.compare(a.trigger, b.trigger) : Long.compare(a.order, b.order));
    private final Set<Long> pending = new HashSet<>();
    private long order;

    public LevelTicks(LongPredicate tickCheck) { this.tickCheck = tickCheck; }

    private static long key(BlockPos pos, Object type) { return pos.m_121878_() * 31 + System.identityHashCode(type); }

    @Override
    public synchronized void schedule(BlockPos pos, T type, long triggerTick) {
        if (pending.add(key(pos, type))) queue.add(new Scheduled<>(pos.m_7949_(), type, triggerTick, order++));
    }

    @Override
    public synchronized boolean hasScheduledTick(BlockPos pos, T type) { return pending.contains(key(pos, type)); }


    /** Runs up to {@code max} due ticks whose chunks may tick; the others wait. */
    public void tick(long gameTime, int max, BiConsumer<BlockPos, T> ticker) {
        List<Scheduled<T>> due = new ArrayList<>();
        List<Scheduled<T>> waiting = new ArrayList<>();
        synchronized (this) {
            while (!queue.isEmpty() && queue.peek().trigger <= gameTime && due.size() < max) {
                Scheduled<T> s = queue.poll();
                if (tickCheck.test(ChunkPos.m_45589_(s.pos.getX() >> 4, s.pos.getZ() >> 4))) {
                    due.add(s);
                    pending.remove(key(s.pos, s.type));
                } else {
                    waiting.add(s);
                }
            }
            queue.addAll(waiting);
        }
        for (Scheduled<T> s : due) ticker.accept(s.pos, s.type);
    }
}
