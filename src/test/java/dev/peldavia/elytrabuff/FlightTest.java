/*
 * Starts a Fabric game with the local player Steve, whose entity id is 1, and a second modded
 * player, Alex. Tests set flight state by hand and check motion, sounds, payloads and elytra
 * rotations tick by tick. start runs before each test and drops the lines of the first tick. ticks
 * gathers every line over several ticks. glide puts a player in elytra flight high above ground at
 * a given motion. config rewrites one setting in the file, and the game takes it up on the next
 * tick, which is why tests call ticks(1) after it.
 */
package dev.peldavia.elytrabuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import standin.Game;

/** J5 to J8 on the started mod: cold start, energy bonus, wing flaps and wing animation. */
class FlightTest {
	/**
	 * The wing rotations at rest. Some checks compare exactly, so returning to rest must land on
	 * these floats and not only near them.
	 */
	private static final float REST_X = 0.2617994F, REST_Z = -0.2617994F;

	@TempDir
	Path gameDir;
	Game game;
	Player local;
	ServerPlayer alex;

	@BeforeEach
	void start() throws Exception {
		game = Game.start("fabric", gameDir);
		local = game.client.player;
		// true joins Alex as a modded client, so he is sent settings and flap payloads.
		alex = game.join("Alex", true);
		game.tick();
		game.takeLines();
	}

	private List<String> ticks(int count) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			game.tick();
			lines.addAll(game.takeLines());
		}
		return lines;
	}

	private static void glide(Player player, Vec3 motion) {
		// A height of 500 keeps the player from landing during a test.
		player.y = 500;
		player.onGround = false;
		player.fallFlying = true;
		player.motion = motion;
	}

	private void config(String setting, String value) throws Exception {
		Path file = gameDir.resolve("config/elytrabuff.properties");
		// (?m) makes ^ and $ match at each line, so only the line of this setting is replaced. The
		// setting name goes into the pattern as it is.
		Files.writeString(file, Files.readString(file).replaceAll("(?m)^" + setting + "=.*$", setting + "=" + value));
	}

	@Test
	void mixinsJoinTheFlightAndTheWings() {
		glide(local, new Vec3(0, -1, 0));
		// Falling at 1 block a tick, plain physics gives (1 + 0.08) * 0.98 = 1.0584. Anything
		// faster shows the mod's bonus ran inside the flight step.
		game.tick();
		// Plain gravity and drag alone give 1.0584 blocks a tick.
		assertTrue(Math.sqrt(local.motion.lengthSqr()) > 1.06);

		local.shiftKeyDown = true;
		game.tick();
		// Crouching while gliding flaps, which swings the wings past REST_Z.
		assertTrue(local.getElytraAnimationState().getRotZ(0.5F) < REST_Z);
	}

	@Test
	void coldStartThrowsToLaunchHeight() {
		local.shiftKeyDown = true;
		List<String> lines = ticks(60);
		// After 60 crouched ticks, the default 3 seconds, Steve is told the charge is complete.
		assertTrue(lines.contains("-> Steve ColdStartPayload[entityId=1, phase=CHARGE, chargeTicks=60]"));
		local.shiftKeyDown = false;
		lines = ticks(1);
		assertTrue(lines.contains("-> Steve ColdStartPayload[entityId=1, phase=LAUNCH, chargeTicks=0]"));
		// x stays 0, so the launch throws straight up.
		assertEquals(0.0, local.motion.x);
		double peak = 0;
		for (int i = 0; i < 40; i++) {
			game.tick();
			peak = Math.max(peak, local.y);
		}
		// The default launchHeight is 16 blocks.
		assertEquals(16.0, peak, 0.01);
	}

	@Test
	void coldStartNeedsAFullChargeAndReadiness() {
		local.shiftKeyDown = true;
		// One tick short of a full charge, so the release below cancels.
		ticks(59);
		local.shiftKeyDown = false;
		List<String> lines = ticks(1);
		assertTrue(lines.contains("-> Steve ColdStartPayload[entityId=1, phase=CANCEL, chargeTicks=0]"));
		assertTrue(lines.stream().noneMatch(line -> line.contains("motion") || line.contains("LAUNCH")));

		// Without a glider, in water or in flight nothing charges.
		local.shiftKeyDown = true;
		local.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
		assertEquals(List.of(), ticks(3));
		// Alex's glider is put back on the local player.
		local.setItemSlot(EquipmentSlot.CHEST, alex.getItemBySlot(EquipmentSlot.CHEST));
		local.inWater = true;
		assertEquals(List.of(), ticks(3));
		local.inWater = false;
		glide(local, new Vec3(0, 0, 0));
		// The crouch is released for a tick so the next crouch is a fresh one. While gliding, that
		// crouch flaps and never charges a cold start.
		local.shiftKeyDown = false;
		ticks(1);
		local.shiftKeyDown = true;
		assertTrue(ticks(3).stream().noneMatch(line -> line.contains("ColdStart")));
	}

	@Test
	void divingGainsEnergyOnBothSides() throws Exception {
		// A 45 degree dive, with energy gained on the way down.
		Vec3 dive = new Vec3(0, -0.5, 0.5);
		glide(local, dive);
		glide(alex, dive);
		ticks(5);
		double localSpeed = local.motion.lengthSqr(), alexSpeed = alex.motion.lengthSqr();
		// The client-side local player and the server-side Alex gain the same speed, so the bonus
		// runs alike on both sides.
		assertEquals(localSpeed, alexSpeed, 1e-9);

		config("energyBonus", "0");
		ticks(1);
		glide(local, dive);
		glide(alex, dive);
		ticks(5);
		assertTrue(local.motion.lengthSqr() < localSpeed);
		assertTrue(alex.motion.lengthSqr() < alexSpeed);

		// Climbing gains nothing, even with a bonus: plain gravity and drag.
		config("energyBonus", "2");
		ticks(1);
		glide(local, new Vec3(0, 1, 1));
		ticks(1);
		// Climbing, y goes (1 - 0.08) * 0.98 = 0.9016 and z only loses drag, 1 * 0.99 = 0.99.
		assertEquals((1 - 0.08) * 0.98, local.motion.y, 1e-12);
		assertEquals(0.99, local.motion.z, 1e-12);
	}

	@Test
	void flappingPushesBeatsAndTellsTheOthers() {
		glide(local, new Vec3(0, 0, 0));
		local.shiftKeyDown = true;
		List<String> lines = ticks(9);
		assertTrue(local.motion.z > 0.2);
		// Nine ticks hold two beats, each played on the client and sent to Alex. The FlapPayload
		// goes to Alex once, when flapping starts.
		assertEquals(List.of("client sound entity.phantom.flap", "sound entity.phantom.flap to [Alex]",
				"-> Alex FlapPayload[entityId=1, flapping=true]",
				"client sound entity.phantom.flap", "sound entity.phantom.flap to [Alex]"), lines);
		local.shiftKeyDown = false;
		// Letting go sends flapping=false once and plays no further beat.
		assertEquals(List.of("-> Alex FlapPayload[entityId=1, flapping=false]"), ticks(1));
	}

	@Test
	void flapPushFadesTowardMaxSpeed() throws Exception {
		config("energyBonus", "0");
		ticks(1);
		glide(local, new Vec3(0, 0, 0));
		local.shiftKeyDown = true;
		ticks(1);
		game.tick();
		// With no energy bonus, motion.z after two crouched ticks from rest is exactly the default
		// flapStrength of 0.04.
		assertEquals(0.04, local.motion.z, 1e-12);
		// Chosen so that horizontal drag of 0.99 alone leaves 1.5. Landing on exactly 1.5 shows
		// the flap adds nothing at that speed.
		local.motion = new Vec3(0, 0, 1.5 / 0.99);
		game.tick();
		assertEquals(1.5, local.motion.z, 1e-12);
	}

	@Test
	void wingsTireAfterFlapTimeAndRestForFlapCooldown() throws Exception {
		// flapTime 1 and flapCooldown 2 become 20 and 40 ticks.
		config("flapTime", "1");
		config("flapCooldown", "2");
		ticks(1);
		glide(alex, new Vec3(0, 0, 0));
		alex.shiftKeyDown = true;
		List<Integer> changes = new ArrayList<>();
		for (int tick = 1; tick <= 70; tick++) {
			// Alex is held at 500 each tick so he never lands.
			alex.y = 500;
			game.tick();
			// A tick is recorded when Steve is sent a change in Alex's flapping.
			if (game.takeLines().stream().anyMatch(line -> line.startsWith("-> Steve FlapPayload"))) {
				changes.add(tick);
			}
		}
		// Flapping starts at once, stops after 20 ticks and starts again after 40 ticks of rest.
		assertEquals(List.of(1, 21, 61), changes);
	}

	@Test
	void flappingBeatsTheWingsOfEachModdedPlayer() {
		// Alex as Steve's client sees him, for checking wings on another player.
		Player alexOnClient = game.clientCopy(alex);
		glide(local, new Vec3(0, 0, 0));
		glide(alex, new Vec3(0, 0, 0));
		local.shiftKeyDown = true;
		alex.shiftKeyDown = true;
		ticks(2);
		assertTrue(local.getElytraAnimationState().getRotZ(0.5F) < REST_Z);
		assertTrue(alexOnClient.getElytraAnimationState().getRotZ(0.5F) < REST_Z);
		// A beat also moves the X rotation, not only Z.
		assertTrue(alexOnClient.getElytraAnimationState().getRotX(0.5F) != REST_X);

		local.shiftKeyDown = false;
		alex.shiftKeyDown = false;
		ticks(6);
		// Six ticks after letting go, both players' wings are back exactly at rest.
		assertEquals(REST_Z, local.getElytraAnimationState().getRotZ(0.5F));
		assertEquals(REST_Z, alexOnClient.getElytraAnimationState().getRotZ(0.5F));
	}

	@Test
	void coldStartPosesTheWings() {
		local.shiftKeyDown = true;
		ticks(62);
		// Raised to the charged hold, quivering.
		assertEquals(0.04, Math.abs(local.getElytraAnimationState().getRotZ(1) + 2.5F), 1e-5);
		local.shiftKeyDown = false;
		ticks(4);
		// The launch stroke, then back to the resting pose.
		assertEquals(-0.2F, local.getElytraAnimationState().getRotZ(1), 1e-6);
		ticks(7);
		assertEquals(REST_Z, local.getElytraAnimationState().getRotZ(1));
		assertEquals(REST_X, local.getElytraAnimationState().getRotX(1));

		ticks(60);
		local.shiftKeyDown = true;
		// Ten ticks is far short of a full charge, so this release cancels.
		ticks(10);
		local.shiftKeyDown = false;
		ticks(2);
		assertTrue(local.getElytraAnimationState().getRotZ(1) < REST_Z);
		// A cancel fades the hold out.
		ticks(3);
		assertEquals(REST_Z, local.getElytraAnimationState().getRotZ(1));
	}
}
