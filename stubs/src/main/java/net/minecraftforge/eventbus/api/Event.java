/* Stand-in host: not Forge's code. Something posted on an event bus. */
package net.minecraftforge.eventbus.api;

public class Event {}
