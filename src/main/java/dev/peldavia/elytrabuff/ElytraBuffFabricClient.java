/*
 * Fabric's client entry point, routing incoming packets. Settings replace the client's flight
 * settings, and flap and cold-start events go to WingAnimation. Disconnecting restores vanilla
 * settings, and each client tick advances the wing flap state.
 */
package dev.peldavia.elytrabuff;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class ElytraBuffFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(FlightSettings.TYPE,
            (payload, context) -> ElytraBuff.setClientSettings(payload));

        ClientPlayNetworking.registerGlobalReceiver(FlapPayload.TYPE,
            (payload, context) -> WingAnimation.onFlap(payload));

        ClientPlayNetworking.registerGlobalReceiver(ColdStartPayload.TYPE,
            (payload, context) -> WingAnimation.onColdStart(payload));

        // Leaving a server falls back to vanilla values until the next server sends its own.
        ClientPlayConnectionEvents.DISCONNECT.register(
            (handler, client) -> ElytraBuff.setClientSettings(FlightSettings.VANILLA));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // There is no player outside a world, for example on the title screen.
            if (client.player != null) {
                ElytraBuff.onClientTick(client.player);
            }
        });
    }
}
