// Stand-in for NeoForge FML's ModContainer (NeoForge is not rebuilt here): the mod's info and the extensions it registers.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
	private final IModInfo modInfo;
	private final Map<Class<?>, Object> extensions = new HashMap<>();

	public ModContainer(IModInfo modInfo) {
		this.modInfo = modInfo;
	}

	public IModInfo getModInfo() {
		return modInfo;
	}

	public <T> void registerExtensionPoint(Class<T> point, T extension) {
		extensions.put(point, extension);
	}

	public <T> Optional<T> getCustomExtension(Class<T> point) {
		return Optional.ofNullable(point.cast(extensions.get(point)));
	}
}
