// Stand-in for Mod Menu's ModMenuApi (Mod Menu is not rebuilt here).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	/**
	 * Abstract here. In Mod Menu this is a default method whose factory gives no screen.
	 */
	ConfigScreenFactory<?> getModConfigScreenFactory();
}
