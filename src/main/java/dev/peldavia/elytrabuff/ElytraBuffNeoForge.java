/*
 * Connects the shared ElytraBuff logic to NeoForge. The constructor passes init the config
 * directory and a network adapter, adds payload registration to the mod bus, and runs
 * ElytraBuff.onServerTick after every server tick. Payloads reach the server player's connection
 * through that adapter.
 */
package dev.peldavia.elytrabuff;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod("elytrabuff")
public class ElytraBuffNeoForge {

	public ElytraBuffNeoForge(IEventBus modBus) {
		ElytraBuff.init(FMLPaths.CONFIGDIR.get(), new ElytraBuff.Network() {
			public boolean canSend(ServerPlayer player) {
				// Sending is allowed only if the client's connection reports the FlightSettings
				// channel. Because the registrar is optional, clients without these payloads can
				// still join.
				return player.connection.hasChannel(FlightSettings.TYPE);
			}

			@SuppressWarnings("resource")
			public void send(ServerPlayer player, CustomPacketPayload payload) {
				player.connection.send(payload);
			}
		});

		modBus.addListener(ElytraBuffNeoForge::registerPayloads);
		NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> ElytraBuff.onServerTick(event.getServer()));
	}

	private static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// Registers three client-bound payloads under version "1". Settings go to ElytraBuff, and
		// flap and cold-start events go to WingAnimation; the handlers ignore the context.
		event.registrar("1").optional()
			.playToClient(FlightSettings.TYPE, FlightSettings.CODEC,
				(payload, context) -> ElytraBuff.setClientSettings(payload))
			.playToClient(FlapPayload.TYPE, FlapPayload.CODEC,
				(payload, context) -> WingAnimation.onFlap(payload))
			.playToClient(ColdStartPayload.TYPE, ColdStartPayload.CODEC,
				(payload, context) -> WingAnimation.onColdStart(payload));
	}
}
