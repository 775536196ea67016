/* Stand-in host: not Minecraft's code. The game's sounds the mod plays. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_12541_ = new SoundEvent(new ResourceLocation("weather.rain"));
    public static final SoundEvent WEATHER_RAIN = f_12541_;
}
