// Stand-in for Minecraft's SoundSource (Minecraft is not rebuilt here).
package net.minecraft.sounds;

public enum SoundSource {
	PLAYERS
}
