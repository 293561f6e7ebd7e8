// Stand-in for Fabric Loader's ModContainer (Fabric is not rebuilt here).
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

@FunctionalInterface
public interface ModContainer {
	ModMetadata getMetadata();
}
