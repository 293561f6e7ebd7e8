package dev.peldavia.elytrabuff;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * All tunable values.
 * The config is a plain properties file in the config directory, in English,
 * written on first start with comments explaining every setting and re-read
 * whenever it changes on disk, so tweaking needs no restart. Missing or invalid
 * settings fall back to defaults.
 */
public final class BuffConfig {
	/** Allowed range per numeric setting: values outside get clamped. */
	public static final Map<String, Range> RANGES = Map.of(
			"chargeTime", new Range(0.5, 30.0),
			"launchHeight", new Range(1.0, 64.0),
			"energyBonus", new Range(0.0, 2.0),
			"flapStrength", new Range(0.0, 0.5),
			"flapTime", new Range(0.5, 30.0),
			"flapCooldown", new Range(0.0, 60.0));

	/** Allowed values per text setting (none at the moment). */
	public static final Map<String, List<String>> CHOICES = Map.of();

	/** Crouch on the ground with an elytra on to charge a cold start, release crouch to launch. */
	public boolean coldStart = true;
	/** How long to crouch until the cold start is charged, in seconds (the air starts to stir after 1 second). */
	public double chargeTime = 3;
	/** How high a cold start throws the player, in blocks. */
	public double launchHeight = 16;
	/** Extra speed gained from losing height while flying, as a fraction of the energy that the descent gives in vanilla. */
	public double energyBonus = 0.5;
	/** Crouch while flying to flap the wings and speed up, like with a weak firework rocket. */
	public boolean wingFlaps = true;
	/** How much speed each tick of flapping adds, in blocks per tick. Less the faster the player already flies, flapping never gets faster than 1.5 blocks per tick (a firework rocket: about 1.7). */
	public double flapStrength = 0.04;
	/** How long the wings can flap at once, in seconds. */
	public double flapTime = 3;
	/** How long tired out wings take to recover before they can flap again, in seconds. Releasing crouch earlier lets them recover a part of that. */
	public double flapCooldown = 5;

	/**
	 * Each line is written prefixed with "# ", so the whole header becomes a comment block in the
	 * properties file.
	 */
	private static final String HEADER = """
			Elytra Buff configuration
			Changes are picked up automatically, no restart required.
			All settings are decided by the server (in multiplayer the server's values apply).

			coldStart     true = crouch on the ground with an elytra on to charge a cold start, release crouch to launch
			chargeTime    How long to crouch until the cold start is charged, in seconds. The air starts to stir after
			              1 second, drifting feathers and rustling wings show that it is charged. 0.5 to 30.
			launchHeight  How high a cold start throws the player, in blocks. 1 to 64.
			energyBonus   Extra speed gained from losing height while flying, as a fraction of the energy that the descent
			              gives in vanilla. 0.5 = 50 % more, enough to keep flying forever by diving and pulling up again.
			              0 = vanilla. 0 to 2. Only applies to players that have the mod installed on their client.
			wingFlaps     true = crouch while flying to flap the wings and speed up, like with a weak firework rocket.
			              Only applies to players that have the mod installed on their client.
			flapStrength  How much speed each tick of flapping adds, in blocks per tick. Less the faster the player already
			              flies, flapping never gets faster than 1.5 blocks per tick (a firework rocket: about 1.7). 0 to 0.5.
			flapTime      How long the wings can flap at once, in seconds. 0.5 to 30.
			flapCooldown  How long tired out wings take to recover before they can flap again, in seconds. Releasing
			              crouch earlier lets them recover a part of that. 0 to 60.""";

	private static Path file;
	private static FileTime loadedAt;
	/**
	 * Starts as the defaults, so get() works before init(); it then returns these without touching
	 * any file.
	 */
	private static BuffConfig current = new BuffConfig();

	public static synchronized void init(Path configDir) {
		file = configDir.resolve("elytrabuff.properties");
		reload();
	}

	/** The current config; re-reads the file first if it changed on disk. */
	public static synchronized BuffConfig get() {
		if (file != null) {
			try {
				FileTime modified = Files.exists(file) ? Files.getLastModifiedTime(file) : null;
				// A deleted file counts as changed, so the next call recreates it. If it also
				// can't be written, every call tries again.
				if (modified == null || !modified.equals(loadedAt)) {
					reload();
				}
			} catch (IOException e) {
				ElytraBuff.LOGGER.warn("Could not check config file {}", file, e);
			}
		}
		return current;
	}

	private static void reload() {
		BuffConfig config = new BuffConfig();
		Properties props = new Properties();
		boolean complete = false;
		// A missing file leaves complete false, so the defaults are written out as a new file.
		if (Files.exists(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				props.load(reader);
				complete = config.read(props);
			} catch (IOException | RuntimeException e) {
				ElytraBuff.LOGGER.error("Could not read config file {}, using defaults", file, e);
				// The broken file is not rewritten and loadedAt keeps its old value, so the next
				// get() tries the file again once its time differs.
				current = config;
				return;
			}
		}
		// Write a complete file (creates it on first start, adds missing
		// settings).
		if (!complete) {
			try {
				Files.createDirectories(file.getParent());
				try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
					config.write(writer);
				}
			} catch (IOException e) {
				ElytraBuff.LOGGER.error("Could not write config file {}", file, e);
			}
		}
		try {
			// Taken after writing, so our own write does not look like an external change and
			// trigger another reload.
			loadedAt = Files.exists(file) ? Files.getLastModifiedTime(file) : null;
		} catch (IOException e) {
			loadedAt = null;
		}
		current = config;
	}

	/** Sanitizes what is read (returns false if a setting was missing). */
	private boolean read(Properties props) {
		String value = props.getProperty("coldStart");
		if (value != null) {
			// Anything but "true" (any case) reads as false, so a typo like "yes" turns the
			// feature off rather than falling back.
			coldStart = Boolean.parseBoolean(value.trim());
		}
		chargeTime = readNumber(props, "chargeTime", chargeTime);
		launchHeight = readNumber(props, "launchHeight", launchHeight);
		energyBonus = readNumber(props, "energyBonus", energyBonus);
		value = props.getProperty("wingFlaps");
		if (value != null) {
			wingFlaps = Boolean.parseBoolean(value.trim());
		}
		flapStrength = readNumber(props, "flapStrength", flapStrength);
		flapTime = readNumber(props, "flapTime", flapTime);
		flapCooldown = readNumber(props, "flapCooldown", flapCooldown);
		// Only key names are compared: invalid or clamped values don't cause a rewrite, and extra
		// keys are ignored.
		return props.keySet().containsAll(toProperties().keySet());
	}

	private static double readNumber(Properties props, String key, double fallback) {
		String value = props.getProperty(key);
		if (value == null) {
			return fallback;
		}
		try {
			double parsed = Double.parseDouble(value.trim());
			// NaN is rejected here because clamp would pass it through. Infinity parses and is
			// clamped to the maximum.
			if (!Double.isNaN(parsed)) {
				// Every key read as a number needs a RANGES entry. Without one this throws, and
				// reload() falls back to all defaults.
				return RANGES.get(key).clamp(parsed);
			}
		} catch (NumberFormatException ignored) {
		}
		ElytraBuff.LOGGER.warn("Invalid {} '{}' in {}, using {}", key, value.trim(), file, fallback);
		return fallback;
	}

	private void write(Writer writer) throws IOException {
		for (String line : HEADER.split("\n")) {
			// stripTrailing keeps empty header lines as a bare "#" with no trailing space.
			writer.write(("# " + line).stripTrailing() + "\n");
		}
		writer.write("\n");
		for (Map.Entry<String, String> entry : toProperties().entrySet()) {
			// Booleans and doubles need no escaping. Doubles are written as, for example, "3.0".
			writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
		}
	}

	/** The default values of all settings, as written to a fresh config file. */
	public static Map<String, String> defaults() {
		return new BuffConfig().toProperties();
	}

	private Map<String, String> toProperties() {
		// Insertion order fixes the order of the settings in the written file.
		Map<String, String> props = new LinkedHashMap<>();
		props.put("coldStart", String.valueOf(coldStart));
		props.put("chargeTime", String.valueOf(chargeTime));
		props.put("launchHeight", String.valueOf(launchHeight));
		props.put("energyBonus", String.valueOf(energyBonus));
		props.put("wingFlaps", String.valueOf(wingFlaps));
		props.put("flapStrength", String.valueOf(flapStrength));
		props.put("flapTime", String.valueOf(flapTime));
		props.put("flapCooldown", String.valueOf(flapCooldown));
		return props;
	}

	public record Range(double min, double max) {
		public double clamp(double value) {
			// Math.clamp throws if min > max, so every Range needs min <= max.
			return Math.clamp(value, min, max);
		}

		public boolean contains(double value) {
			return value >= min && value <= max;
		}
	}
}
