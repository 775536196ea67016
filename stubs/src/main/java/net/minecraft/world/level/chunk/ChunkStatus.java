/* Stand-in host: not Minecraft's code. How far a chunk's generation has come. */
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    private static int count;

    /**
     * Only seven statuses exist here; Minecraft also has carver, light and spawn steps, so indexes
     * differ.
     */
    public static final ChunkStatus EMPTY = new ChunkStatus("empty");
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts");
    public static final ChunkStatus BIOMES = new ChunkStatus("biomes");
    public static final ChunkStatus NOISE = new ChunkStatus("noise");
    public static final ChunkStatus SURFACE = new ChunkStatus("surface");
    public static final ChunkStatus FEATURES = new ChunkStatus("features");
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");
    public static final ChunkStatus FULL = f_62326_;

    private final String name;
    private final int index;

    private ChunkStatus(String name) {
        this.name = name;
        this.index = count++;
    }

    public int getIndex() { return index; }
    public boolean isOrAfter(ChunkStatus s) { return index >= s.index; }

    @Override public String toString() { return name; }
}
