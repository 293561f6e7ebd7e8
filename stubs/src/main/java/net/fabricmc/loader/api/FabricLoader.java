// Stand-in for Fabric Loader (not rebuilt here): it reads fabric.mod.json from the class path, as the loader reads a mod's.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
	private static FabricLoader instance;
	private final Path gameDir;
	private final JsonObject mod;

	private FabricLoader(Path gameDir, JsonObject mod) {
		this.gameDir = gameDir;
		this.mod = mod;
	}

	/** Host: starts the loader in a game directory. */
	public static FabricLoader start(Path gameDir) throws IOException {
		try (Reader reader = new InputStreamReader(Objects.requireNonNull(
				ClassLoader.getSystemResourceAsStream("fabric.mod.json"), "no fabric.mod.json on the class path"),
				StandardCharsets.UTF_8)) {
			instance = new FabricLoader(gameDir, JsonParser.parseReader(reader).getAsJsonObject());
		}
		return instance;
	}

	public static FabricLoader getInstance() {
		return instance;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	/**
	 * Only the mod read from fabric.mod.json is known here. Fabric Loader knows every loaded mod.
	 */
	public Optional<ModContainer> getModContainer(String id) {
		String name = mod.get("name").getAsString();
		return mod.get("id").getAsString().equals(id) ? Optional.of(() -> () -> name) : Optional.empty();
	}

	/** Creates the classes the mod lists under this entry point. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
		List<T> entrypoints = new ArrayList<>();
		// A key the mod does not list throws NullPointerException here, where Fabric Loader
		// returns an empty list.
		for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
			entrypoints.add(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
		}
		return entrypoints;
	}
}
