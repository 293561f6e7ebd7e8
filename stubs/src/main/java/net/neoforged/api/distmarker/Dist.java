// Stand-in for NeoForge's Dist (NeoForge is not rebuilt here).
package net.neoforged.api.distmarker;

public enum Dist {
	CLIENT, DEDICATED_SERVER
}
