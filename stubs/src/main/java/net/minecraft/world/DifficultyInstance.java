/* Stand-in host: not Minecraft's code. How hard the game is at a place. */
package net.minecraft.world;

public class DifficultyInstance {
    private final float effective;

    public DifficultyInstance(float effective) { this.effective = effective; }

    public float getEffectiveDifficulty() { return effective; }
}
