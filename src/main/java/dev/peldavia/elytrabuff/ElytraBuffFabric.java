/*
 * Fabric's common entry point. It hands ElytraBuff the config directory and a Network backed by
 * ServerPlayNetworking, registers the three clientbound payload types with their codecs, and runs
 * ElytraBuff.onServerTick at the end of every server tick.
 */
package dev.peldavia.elytrabuff;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ElytraBuffFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ElytraBuff.init(FabricLoader.getInstance().getConfigDir(), new ElytraBuff.Network() {
            @Override
            public boolean canSend(ServerPlayer player) {
                // Checks only the settings channel; flap and cold-start events reach a player only
                // after settings were sent, through ElytraBuff's own check.
                return ServerPlayNetworking.canSend(player, FlightSettings.TYPE);
            }

            @Override
            public void send(ServerPlayer player, CustomPacketPayload payload) {
                ServerPlayNetworking.send(player, payload);
            }
        });

        // Each type must be registered with its codec before a payload of that type can be sent.
        PayloadTypeRegistry.clientboundPlay().register(FlightSettings.TYPE, FlightSettings.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FlapPayload.TYPE, FlapPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ColdStartPayload.TYPE, ColdStartPayload.CODEC);

        ServerTickEvents.END_SERVER_TICK.register(ElytraBuff::onServerTick);
    }
}
