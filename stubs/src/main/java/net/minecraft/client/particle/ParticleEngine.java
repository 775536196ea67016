/* Stand-in host: not Minecraft's code. The client's particles: providers by type (sprite sets read
 * from the particle definitions, assets/NS/particles/NAME.json, and their textures), creation,
 * ticking and removal. */
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final TextureAtlasSprite MISSING = new TextureAtlasSprite(new ResourceLocation("missingno"), 16, 16);

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine() {
        // Only these four types get providers here; Minecraft's engine registers one for each of
        // its built-in particle types.
        register(ParticleTypes.f_123769_, new WaterDropParticle.Provider(1.0F));
        register(ParticleTypes.f_123804_, new WaterDropParticle.Provider(0.6F));
        register(ParticleTypes.RAIN, new WaterDropParticle.Provider(0.6F));
        register(ParticleTypes.f_175821_, new WaterDropParticle.Provider(0.05F));
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
    }

    /** The sprites the particle's definition names; an unreadable definition is reported. */
    private static SpriteSet sprites(ResourceLocation id) {
        List<TextureAtlasSprite> list = new ArrayList<>();
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) {
                LOGGER.error("Missing particle definition {} for {}", path, id);
            } else {
                JsonElement json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (JsonElement t : json.getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation tex = new ResourceLocation(t.getAsString());
                    var img = TextureManager.read(new ResourceLocation(tex.getNamespace(), "textures/particle/" + tex.getPath() + ".png"));
                    if (img != null) list.add(new TextureAtlasSprite(tex, img.getWidth(), img.getHeight()));
                }
            }
        } catch (Exception e) {
            LOGGER.error("Couldn't read particle definition {}", path, e);
        }
        return new SpriteSet() {
            @Override public TextureAtlasSprite get(int age, int lifetime) {
                // Age is spread over all sprites: with three sprites and lifetime 10, age 9 gives
                // 27/10 = 2, the last sprite. Minecraft uses age*(size-1)/lifetime, which gives
                // 18/10 = 1 and reaches the last sprite only at age = lifetime.
                return list.isEmpty() ? MISSING : list.get(Math.min(list.size() - 1, age * list.size() / Math.max(1, lifetime)));
            }
            @Override public TextureAtlasSprite get(RandomSource random) {
                return list.isEmpty() ? MISSING : list.get(random.m_188503_(list.size()));
            }
        };
    }

    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> p = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (p == null || level == null) return null;
        Particle particle = p.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            // Added at once; Minecraft queues new particles and adds them in its next tick, capped
            // per render type.
            particles.add(particle);
            types.put(particle, options.getType());
        }
        return particle;
    }

    private final Map<Particle, ParticleType<?>> types = new HashMap<>();

    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> {
            if (p.isAlive()) return false;
            types.remove(p);
            return true;
        });
    }

    public List<Particle> particles() { return particles; }

    /** Live particles, counted by type id. */
    public Map<String, Integer> countByType() {
        Map<String, Integer> out = new TreeMap<>();
        for (Particle p : particles) out.merge(String.valueOf(types.get(p)), 1, Integer::sum);
        return out;
    }
}
