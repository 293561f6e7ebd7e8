// Stand-in for NeoForge's NeoForge class (NeoForge is not rebuilt here); the bus itself is NeoForge's real one.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
	/** The game's event bus; not final, so that each start of the host gets a fresh one. */
	public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
