/* Stand-in host: not Minecraft's code. A kind of entity: its id, size and how to make one. */
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Cod> f_20556_ = register("cod", Cod::new, 0.5F, 0.3F);
    public static final EntityType<Salmon> f_20519_ = register("salmon", Salmon::new, 0.7F, 0.4F);
    public static final EntityType<TropicalFish> f_20489_ = register("tropical_fish", TropicalFish::new, 0.5F, 0.4F);
    public static final EntityType<Axolotl> f_147039_ = register("axolotl", Axolotl::new, 0.75F, 0.42F);
    public static final EntityType<Frog> f_217012_ = register("frog", Frog::new, 0.5F, 0.5F);
    public static final EntityType<Boat> BOAT = register("boat", Boat::new, 1.375F, 0.5625F);
    /**
     * Items here are plain entities; the game's item type makes ItemEntity instances, which carry
     * their own item and pickup logic.
     */
    public static final EntityType<Entity> ITEM = register("item", Entity::new, 0.25F, 0.25F);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width, height;
    private String id;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> f, float w, float h) {
        EntityType<T> t = new EntityType<>(f, w, h);
        t.id = id;
        BuiltInRegistries.ENTITY_TYPE.register(ResourceKey.create(Registries.ENTITY_TYPE, new ResourceLocation(id)), t);
        return t;
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }
    public String m_147048_() { return id; }
    public float width() { return width; }
    public float height() { return height; }

    @Override public String toString() { return "entity.minecraft." + id; }
}
