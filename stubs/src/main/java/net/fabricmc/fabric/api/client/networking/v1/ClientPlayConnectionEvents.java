// Stand-in for Fabric API's ClientPlayConnectionEvents (Fabric is not rebuilt here).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
	public static final Event<Disconnect> DISCONNECT = new Event<>();

	private ClientPlayConnectionEvents() {
	}

	/** The handler is the client's connection, which this host does not model. */
	@FunctionalInterface
	public interface Disconnect {
		void onPlayDisconnect(Object handler, Minecraft client);
	}
}
