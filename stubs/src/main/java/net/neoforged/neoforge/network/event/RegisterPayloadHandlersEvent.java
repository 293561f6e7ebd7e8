// Stand-in for NeoForge's RegisterPayloadHandlersEvent (NeoForge is not rebuilt here).
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
	/** Both ends run this mod, so its versions always match. */
	public PayloadRegistrar registrar(String version) {
		return new PayloadRegistrar();
	}
}
