// Stand-in for Fabric Loader's ModInitializer (Fabric is not rebuilt here).
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
