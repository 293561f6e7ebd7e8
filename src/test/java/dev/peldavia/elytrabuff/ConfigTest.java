/*
 * Checks that the mod writes a commented properties file of default settings into the game's
 * config folder, follows later edits and deletion of it on the next tick, and fills in, clamps or
 * rejects bad values. It also checks that the config screen edits that same file. Each test starts
 * a game in a fresh temporary directory through start, which ticks once and drops the lines of
 * that tick, so later checks see only what follows. sent ticks once more and returns what was
 * logged in that tick, such as the FlightSettings line sent to Steve. press asserts that a widget
 * is active before pressing it.
 */
package dev.peldavia.elytrabuff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import standin.Game;

/** J3 and J9: the config file and the config screen. */
class ConfigTest {
	/**
	 * The settings block exactly as a fresh file ends, in this key order and with decimals such as
	 * 16.0. Tests compare file tails against it, so a change in key order or number format breaks
	 * them.
	 */
	private static final String DEFAULTS = """
			coldStart=true
			chargeTime=3.0
			launchHeight=16.0
			energyBonus=0.5
			wingFlaps=true
			flapStrength=0.04
			flapTime=3.0
			flapCooldown=5.0
			""";

	/**
	 * The defaults as sent to Steve: flapTime 3.0 and flapCooldown 5.0 arrive as 60 and 100 ticks,
	 * that is 20 ticks a second. coldStart, chargeTime and launchHeight are not part of this line.
	 */
	private static final String DEFAULT_SETTINGS =
			"-> Steve FlightSettings[energyBonus=0.5, wingFlaps=true, flapStrength=0.04, flapTicks=60, cooldownTicks=100]";

	@TempDir
	Path gameDir;
	/**
	 * Set by start and null until start has run.
	 */
	Path file;

	private Game start(String loader) throws Exception {
		Game game = Game.start(loader, gameDir);
		file = gameDir.resolve("config/elytrabuff.properties");
		// The first tick's lines, which include the first settings sync, are dropped so they
		// cannot satisfy a later contains check.
		game.tick();
		game.takeLines();
		return game;
	}

	private static List<String> sent(Game game) {
		game.tick();
		return game.takeLines();
	}

	@Test
	void fileIsWrittenAndFollowedWithoutRestart() throws Exception {
		Game game = start("fabric");
		String written = Files.readString(file);
		// A fresh file opens with a header and a help line per setting, then a blank line, then
		// DEFAULTS.
		assertTrue(written.startsWith("# Elytra Buff configuration\n"));
		assertTrue(written.contains("# launchHeight  How high a cold start throws the player, in blocks. 1 to 64.\n"));
		assertTrue(written.endsWith("\n\n" + DEFAULTS));

		// Whole numbers are accepted: energyBonus=1 is sent as 1.0.
		Files.writeString(file, written.replace("launchHeight=16.0", "launchHeight=30").replace("energyBonus=0.5", "energyBonus=1"));
		assertTrue(sent(game).contains("-> Steve FlightSettings[energyBonus=1.0, wingFlaps=true, flapStrength=0.04, flapTicks=60, cooldownTicks=100]"));
		// 60 crouched ticks is the default chargeTime of 3 seconds. Lines are drained every tick,
		// so nothing piles up.
		game.client.player.shiftKeyDown = true;
		for (int i = 0; i < 60; i++) {
			sent(game);
		}
		game.client.player.shiftKeyDown = false;
		// The highest y over 40 ticks after release. A peak of 30 shows the launch used the edited
		// launchHeight without a restart.
		double peak = 0;
		for (int i = 0; i < 40; i++) {
			game.tick();
			peak = Math.max(peak, game.client.player.y);
		}
		assertEquals(30.0, peak, 0.01);

		Files.delete(file);
		// Deleting the file brings back the defaults, and the file written again is identical to
		// the first one.
		assertTrue(sent(game).contains(DEFAULT_SETTINGS));
		assertEquals(written, Files.readString(file));
	}

	@Test
	void missingBadAndUnreadableSettingsFallBack() throws Exception {
		Game game = start("fabric");
		// Missing settings are added; the values there are kept.
		Files.writeString(file, "launchHeight=20\n");
		sent(game);
		// The file is filled out with the header and every key, and the 20 that was there is kept
		// as 20.0.
		assertTrue(Files.readString(file).endsWith("\n\n" + DEFAULTS.replace("launchHeight=16.0", "launchHeight=20.0")));

		// Out of range is clamped, a number that is none falls back with a warning; neither is rewritten.
		String bad = DEFAULTS.replace("energyBonus=0.5", "energyBonus=5").replace("flapStrength=0.04", "flapStrength=abc");
		Files.writeString(file, bad);
		// System.err goes to a buffer for this one tick so the warning can be read, and finally
		// puts it back even when the assertion fails.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			// energyBonus=5 is sent as 2.0, the top of its range, and flapStrength=abc leaves the
			// default 0.04.
			assertTrue(sent(game).contains(DEFAULT_SETTINGS.replace("energyBonus=0.5", "energyBonus=2.0")));
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("Invalid flapStrength 'abc'"));
		// Neither the clamp nor the fallback changes the file on disk.
		assertEquals(bad, Files.readString(file));

		// A file that cannot be read at all leaves the defaults in force, and is not rewritten.
		Files.writeString(file, "energyBonus=\\uZZZZ\n");
		assertTrue(sent(game).contains(DEFAULT_SETTINGS));
		assertEquals("energyBonus=\\uZZZZ\n", Files.readString(file));
	}

	@ParameterizedTest
	@ValueSource(strings = {"fabric", "neoforge"})
	void screenEditsTheFileLineByLine(String loader) throws Exception {
		Game game = start(loader);
		// A comment and an unknown key that the save must carry over untouched, as the final
		// comparison with before shows.
		Files.writeString(file, Files.readString(file) + "# my note\nextra=1\n");
		String before = Files.readString(file);
		Screen screen = game.openConfigScreen();
		assertEquals("Elytra Buff", screen.getTitle().getString());
		// The title and Reset all come first, then a label, a value widget and a ↺ reset button
		// per setting, then Cancel, Done and the page controls. An EditBox shows its text and
		// other widgets show their message. Seven rows fill page 1, so Flap cooldown is on page 2.
		assertEquals(List.of("Elytra Buff", "Reset all", "Cold start", "ON", "↺", "Charge time", "3.0", "↺", "Launch height", "16.0", "↺",
				"Energy bonus", "0.5", "↺", "Wing flaps", "ON", "↺", "Flap strength", "0.04", "↺", "Flap time", "3.0", "↺",
				"Cancel", "Done", "<", ">", "1 / 2"),
				screen.children().stream().map(w -> w instanceof EditBox box ? box.getValue() : w.getMessage().getString()).toList());
		// A tooltip holds the key, the help text, a blank line and the default value.
		assertEquals("chargeTime\nHow long to crouch until the cold start is charged, in seconds. The air starts to stir after\n"
				+ "1 second, drifting feathers and rustling wings show that it is charged. 0.5 to 30.\n\nDefault: 3.0",
				game.widget("Charge time").getTooltip().message().getString());

		// In a row, index 1 is the value widget after the label and index 2 is its ↺ button.
		press(game.rowWidget("Cold start", 1));
		((EditBox) game.rowWidget("Energy bonus", 1)).setValue("1");
		press(game.widget("Done"));
		assertNull(game.client.gui.screen);
		// Only the two changed lines differ. energyBonus is stored as typed, 1, and only the sent
		// settings show 1.0.
		assertEquals(before.replace("coldStart=true", "coldStart=false").replace("energyBonus=0.5", "energyBonus=1"),
				Files.readString(file));
		assertTrue(sent(game).contains(DEFAULT_SETTINGS.replace("energyBonus=0.5", "energyBonus=1.0")));
	}

	@Test
	void screenChecksResetsTurnsPagesAndCancels() throws Exception {
		Game game = start("fabric");
		String before = Files.readString(file);
		game.openConfigScreen();
		EditBox launchHeight = (EditBox) game.rowWidget("Launch height", 1);
		// The colour of valid text, kept to check the invalid marking and its removal.
		int normal = launchHeight.getTextColor();
		launchHeight.setValue("100");
		((EditBox) game.rowWidget("Charge time", 1)).setValue("abc");
		Button done = (Button) game.widget("Done");
		assertFalse(done.active);
		// Invalid rows are listed in screen order, so Charge time comes first although it was set
		// second.
		assertEquals("Invalid values:\nCharge time: 0.5 to 30\nLaunch height: 1 to 64", done.getTooltip().message().getString());
		assertTrue(launchHeight.getTextColor() != normal);

		press(game.rowWidget("Launch height", 2));
		// The widget is looked up again after the reset, so the check holds whether the reset
		// edits the box or replaces it.
		launchHeight = (EditBox) game.rowWidget("Launch height", 1);
		assertEquals("16.0", launchHeight.getValue());
		assertEquals(normal, launchHeight.getTextColor());
		// Done stays disabled because Charge time still holds abc.
		assertFalse(((Button) game.widget("Done")).active);
		press(game.rowWidget("Wing flaps", 1));
		// Wing flaps was turned OFF just before this, so the ON afterwards shows that Reset all
		// covers toggles as well as text boxes.
		press(game.widget("Reset all"));
		assertEquals("3.0", ((EditBox) game.rowWidget("Charge time", 1)).getValue());
		assertEquals("ON", game.rowWidget("Wing flaps", 1).getMessage().getString());
		assertTrue(((Button) game.widget("Done")).active);

		press(game.widget(">"));
		// The second page holds the last row.
		assertEquals("5.0", ((EditBox) game.rowWidget("Flap cooldown", 1)).getValue());
		// Page 2 is the last page, so > is inactive.
		assertFalse(game.widget(">").active);
		press(game.widget("<"));
		((EditBox) game.rowWidget("Flap time", 1)).setValue("9");
		press(game.widget("Cancel"));
		assertNull(game.client.gui.screen);
		// Cancel keeps the file as it was, including the edit made on page 1.
		assertEquals(before, Files.readString(file));
	}

	@Test
	void screenLeavesAFileItCannotReadAsItIs() throws Exception {
		Game game = start("fabric");
		// ISO-8859-1 writes é as a single byte that is not valid UTF-8, so the file cannot be read
		// as UTF-8. Done must then leave the bytes exactly as they were.
		byte[] latin1 = (Files.readString(file) + "# caf\u00e9\n").getBytes(StandardCharsets.ISO_8859_1);
		Files.write(file, latin1);
		game.openConfigScreen();
		press(game.widget("Done"));
		assertNull(game.client.gui.screen);
		assertArrayEquals(latin1, Files.readAllBytes(file));
	}

	/**
	 * Asserting active first keeps a test from pressing a control that a user could not click.
	 */
	private static void press(AbstractWidget widget) {
		assertTrue(widget.active);
		widget.onPress();
	}
}
