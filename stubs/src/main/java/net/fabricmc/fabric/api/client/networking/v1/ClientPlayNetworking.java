// Stand-in for Fabric API's ClientPlayNetworking (Fabric is not rebuilt here).
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ClientPlayNetworking {
	private ClientPlayNetworking() {
	}

	/** Returns false when the type already had a receiver. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		// The Context given to handlers is empty here. Fabric API's Context offers the client, the
		// player and a response sender.
		return ServerGamePacketListenerImpl.RECEIVERS.putIfAbsent(type, payload -> handler.receive((T) payload, new Context() {
		})) == null;
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public interface Context {
	}
}
