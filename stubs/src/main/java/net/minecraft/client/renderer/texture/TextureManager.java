/* Stand-in host: not Minecraft's code. Loads textures from the game's and the mods' assets on the
 * class path (assets/NAMESPACE/PATH); a missing one is reported and shows as the missing texture. */
package net.minecraft.client.renderer.texture;

import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final AbstractTexture MISSING = new AbstractTexture();

    private final Map<ResourceLocation, AbstractTexture> loaded = new HashMap<>();

    public AbstractTexture m_118506_(ResourceLocation id) {
        return loaded.computeIfAbsent(id, k -> read(k) == null ? MISSING : new AbstractTexture());
    }
    public AbstractTexture getTexture(ResourceLocation id) { return m_118506_(id); }

    /** The image of an asset, or null (reported) when it can't be read. */
    public static BufferedImage read(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) {
                LOGGER.warn("Failed to load texture: {} (missing {})", id, path);
                return null;
            }
            return ImageIO.read(in);
        } catch (Exception e) {
            LOGGER.warn("Failed to load texture: {}", id, e);
            return null;
        }
    }
}
