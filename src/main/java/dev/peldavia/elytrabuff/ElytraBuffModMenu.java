/*
 * Gives Mod Menu a factory that opens ConfigScreen on elytrabuff.properties in the Fabric config
 * directory, titled with the mod's display name or else its id, with BuffConfig's defaults, ranges
 * and choices.
 */
package dev.peldavia.elytrabuff;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

/** The config screen, reachable from Mod Menu. */
public class ElytraBuffModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // A new screen for each opening, so the file is read afresh every time.
        return parent -> new ConfigScreen(parent,
            FabricLoader.getInstance().getConfigDir().resolve("elytrabuff.properties"),
            Component.literal(FabricLoader.getInstance().getModContainer(ElytraBuff.MOD_ID)
                .map(mod -> mod.getMetadata().getName()).orElse(ElytraBuff.MOD_ID)),
            BuffConfig.defaults(), BuffConfig.RANGES, BuffConfig.CHOICES);
    }
}
