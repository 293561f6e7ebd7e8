// Stand-in for Fabric Loader's ModMetadata (Fabric is not rebuilt here).
package net.fabricmc.loader.api.metadata;

@FunctionalInterface
public interface ModMetadata {
	String getName();
}
