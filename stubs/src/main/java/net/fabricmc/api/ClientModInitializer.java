// Stand-in for Fabric Loader's ClientModInitializer (Fabric is not rebuilt here).
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
