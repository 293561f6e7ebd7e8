// Stand-in for Minecraft's SoundEvent (Minecraft is not rebuilt here).
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
