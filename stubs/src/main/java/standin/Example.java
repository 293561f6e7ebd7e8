/*
 * Drives a Game from a text script. main reads each line that is neither blank nor starts with "#"
 * and splits it on whitespace. run then moves the local or second player, sets the local pitch,
 * ticks the game, or works the config screen by row label and column. A tick batch prints the
 * game's collected lines, folding back-to-back repeats, then one status entry for each player in
 * the client level. Screen commands print the open screen's widgets, one line per row.
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;

/**
 * Host part: the README's example. Starts the game on a loader with a second, modded player beside
 * the local one, and plays a script of inputs, one command a line (see stubs/example.txt).
 * Usage: Example fabric|neoforge SCRIPT
 */
public final class Example {
	private final Game game;
	private final Player local;
	private final Player other;

	private Example(Game game) {
		this.game = game;
		this.local = game.client.player;
		// The second player joins once, when the Example is built, so every "other" command acts
		// on that same player.
		this.other = game.join("Alex", true);
	}

	public static void main(String[] args) throws Exception {
		Path gameDir = Files.createTempDirectory("elytrabuff-example");
		System.out.println("game directory " + gameDir + ", loader " + args[0]);
		// args[0] names the loader for Game.start and args[1] is the script path; with fewer
		// arguments main throws before any line runs.
		Example example = new Example(Game.start(args[0], gameDir));
		for (String line : Files.readAllLines(Path.of(args[1]))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				System.out.println("> " + line);
				example.run(line.trim().split("\\s+"));
			}
		}
	}

	private void run(String[] words) throws Exception {
		// The words after the command, joined with single spaces; for a one-word command
		// subList(1, 1) is empty, so rest is "".
		String rest = String.join(" ", List.of(words).subList(1, words.length));
		switch (words[0]) {
			case "sneak", "unsneak", "glide" -> input(local, words[0]);
			case "other" -> input(other, words[1]);
			case "look" -> local.xRot = Float.parseFloat(words[1]);
			case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
			case "config" -> {
				game.openConfigScreen();
				printScreen(true);
			}
			case "type" -> {
				((EditBox) game.rowWidget(rest.substring(0, rest.lastIndexOf(' ')), 1)).setValue(words[words.length - 1]);
				printScreen(false);
			}
			case "click" -> {
				// "click reset Max speed" presses column 2 of the "Max speed" row; any other text
				// is looked up whole as a widget's label.
				click(rest.startsWith("reset ") ? game.rowWidget(rest.substring(6), 2) : game.widget(rest));
				printScreen(false);
			}
			case "disconnect" -> game.disconnect();
			default -> throw new IllegalArgumentException("unknown command " + words[0]);
		}
	}

	private static void input(Player player, String input) {
		switch (input) {
			case "sneak" -> player.shiftKeyDown = true;
			case "unsneak" -> player.shiftKeyDown = false;
			// The elytra opens only in the air.
			case "glide" -> player.fallFlying = !player.onGround();
			default -> throw new IllegalArgumentException("unknown input " + input);
		}
	}

	private void tick(int count) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			game.tick();
			// Lines are taken after every tick, so they stay in tick order across the batch.
			lines.addAll(game.takeLines());
		}
		// Repeated lines are printed once, with their count.
		for (int i = 0; i < lines.size(); ) {
			int j = i;
			while (j < lines.size() && lines.get(j).equals(lines.get(i))) {
				j++;
			}
			System.out.println("  " + lines.get(i) + (j - i > 1 ? " (x" + (j - i) + ")" : ""));
			i = j;
		}
		StringBuilder status = new StringBuilder("  status:");
		for (Player player : game.client.level.players) {
			// Speed is the motion vector's length, sqrt(lengthSqr); for motion (0.3, -0.4, 0) it
			// is 0.500. Both elytra rotations are read at partial tick 1.
			status.append(String.format(" %s y=%.2f motion=%s speed=%.3f%s rotX=%.3f rotZ=%.3f;", player.name, player.getY(),
					player.getDeltaMovement(), Math.sqrt(player.getDeltaMovement().lengthSqr()), player.isFallFlying() ? " flying" : "",
					player.getElytraAnimationState().getRotX(1), player.getElytraAnimationState().getRotZ(1)));
		}
		System.out.println(status);
	}

	private static void click(AbstractWidget widget) {
		// An inactive widget is reported and not pressed, so the output shows that the click was
		// refused.
		if (!widget.active) {
			System.out.println("  (inactive)");
		} else {
			widget.onPress();
		}
	}

	/** One line a row: a label starts a new line. */
	private void printScreen(boolean tooltips) {
		Screen screen = game.client.gui.screen;
		if (screen == null) {
			System.out.println("  (screen closed)");
			return;
		}
		StringBuilder out = new StringBuilder("  " + screen.getTitle().getString() + ":");
		for (AbstractWidget widget : screen.children()) {
			String message = widget.getMessage().getString();
			if (widget instanceof StringWidget) {
				out.append("\n   ");
			}
			out.append(" | ").append(widget instanceof EditBox box
					? "[" + box.getValue() + "]" + String.format(" #%06X", box.getTextColor() & 0xFFFFFF) : message);
			if (!widget.active) {
				out.append(" (inactive)");
			}
			// && binds before ||: label tooltips appear only when tooltips is true (the config
			// command), while the Done button's tooltip appears every time. Newlines become " / "
			// so that a row stays on one line.
			if (widget.getTooltip() != null && (tooltips && widget instanceof StringWidget || message.equals("Done"))) {
				out.append(" {").append(widget.getTooltip().message().getString().replace("\n", " / ")).append("}");
			}
		}
		System.out.println(out);
	}
}
