/*
 * Starts the mod under each loader and checks that settings reach modded clients only, are sent
 * once and sent again only after a change, and that the client keeps to vanilla flight until its
 * settings arrive. It also checks that each payload survives its codec: encoding then decoding
 * gives an equal value and uses up every byte.
 */
package dev.peldavia.elytrabuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;

import standin.Game;

/** J1, J2 and J4: the mod starts on each loader and syncs its settings to modded clients. */
class LoaderTest {
	@TempDir
	Path gameDir;

	@ParameterizedTest
	@ValueSource(strings = {"fabric", "neoforge"})
	void startsAndSyncsSettingsToModdedClients(String loader) throws Exception {
		Game game = Game.start(loader, gameDir);
		Path file = gameDir.resolve("config/elytrabuff.properties");
		// The config file exists right after start, before any tick.
		assertTrue(Files.readString(file).startsWith("# Elytra Buff configuration\n"));
		game.join("Alex", true);
		// false joins a client without the mod, so Vanilla is never sent settings.
		game.join("Vanilla", false);

		game.tick();
		FlightSettings defaults = FlightSettings.of(new BuffConfig());
		// FlightSettings.of(new BuffConfig()) is the default settings. They go to the two modded
		// players only, in join order.
		assertEquals(List.of("-> Steve " + defaults, "-> Alex " + defaults), game.takeLines());
		game.tick();
		// With no change on disk, the next tick sends nothing.
		assertEquals(List.of(), game.takeLines());

		// A change on disk is sent again on the next tick.
		Files.writeString(file, Files.readString(file).replace("energyBonus=0.5", "energyBonus=1"));
		game.tick();
		// 60 and 100 ticks are the 3 and 5 seconds of flapTime and flapCooldown.
		FlightSettings changed = new FlightSettings(1.0, true, 0.04, 60, 100);
		assertEquals(List.of("-> Steve " + changed, "-> Alex " + changed), game.takeLines());

		// Back in a world, the client flies vanilla until the server has sent its settings.
		game.disconnect();
		game.join("Steve", true);
		Player local = game.client.player;
		local.y = 50;
		local.onGround = false;
		local.fallFlying = true;
		local.shiftKeyDown = true;
		game.tick();
		// Crouched in flight on the first tick after rejoining, there is no flap sound because no
		// settings have come from the server yet. After the next tick the flap sounds.
		assertTrue(game.takeLines().stream().noneMatch(line -> line.startsWith("client sound")));
		game.tick();
		assertTrue(game.takeLines().contains("client sound entity.phantom.flap"));
	}

	@Test
	void payloadsSurviveTheirCodecs() throws Exception {
		// Started as the game starts the mod: ElytraBuff is initialised before the payloads.
		Game.start("fabric", gameDir);
		roundTrip(FlightSettings.CODEC, new FlightSettings(0.25, true, 0.125, 300, 7));
		// 70000 is above 65535, so an entity id written in two bytes would not come back equal.
		roundTrip(FlapPayload.CODEC, new FlapPayload(70000, true));
		roundTrip(ColdStartPayload.CODEC, new ColdStartPayload(3, ColdStartPayload.Phase.LAUNCH, 60));
	}

	private static <T> void roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
		FriendlyByteBuf buf = new FriendlyByteBuf();
		codec.encode(buf, payload);
		assertEquals(payload, codec.decode(buf));
		// No bytes are left over, so decode reads exactly what encode wrote.
		assertEquals(0, buf.readableBytes());
	}
}
