/*
 * Client-only setup. Flight settings go back to vanilla on logout, ElytraBuff.onClientTick runs
 * after each client tick while a local player exists, and the mod list gets a config screen.
 */
package dev.peldavia.elytrabuff;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "elytrabuff", dist = Dist.CLIENT)
public class ElytraBuffNeoForgeClient {

	@SuppressWarnings("resource")
	public ElytraBuffNeoForgeClient(ModContainer container) {
		// Resetting on logout stops settings sent by one server from carrying into the next world
		// or server.
		NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) ->
			ElytraBuff.setClientSettings(FlightSettings.VANILLA));
		NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
			// The player is null outside a world, for example on the title screen, so the tick is
			// skipped.
			if (Minecraft.getInstance().player != null) ElytraBuff.onClientTick(Minecraft.getInstance().player);
		});

		// The screen edits elytrabuff.properties using BuffConfig's defaults, RANGES and CHOICES,
		// and is titled with the mod's display name.
		container.registerExtensionPoint(IConfigScreenFactory.class,
			(mod, parent) -> new ConfigScreen(parent,
				FMLPaths.CONFIGDIR.get().resolve("elytrabuff.properties"),
				Component.literal(mod.getModInfo().getDisplayName()),
				BuffConfig.defaults(), BuffConfig.RANGES, BuffConfig.CHOICES));
	}
}
