// Stand-in for NeoForge's PayloadRegistrar (NeoForge is not rebuilt here).
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
	/** Clients without the mod may join; they have no channel for its payloads. */
	public PayloadRegistrar optional() {
		// Returns this registrar unchanged and keeps no flag; NeoForge's returns a copy marked
		// optional.
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
			StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		ServerGamePacketListenerImpl.CODECS.put(type, codec);
		// The context passed to the handler has no members here.
		ServerGamePacketListenerImpl.RECEIVERS.put(type, payload -> handler.handle((T) payload, new IPayloadContext() {
		}));
		return this;
	}
}
