/* Stand-in host: not Forge's code. Fired on each mod's bus once every mod is constructed and the
 * configs are loaded. */
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {}
