// Stand-in for NeoForge's IModInfo (NeoForge is not rebuilt here).
package net.neoforged.neoforgespi.language;

@FunctionalInterface
public interface IModInfo {
	String getDisplayName();
}
