/*
 * Hands Mod Menu this mod's settings screen builder. The full package name is needed because the
 * imported Mod Menu interface has the same simple name.
 */
package com.belvelin.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return com.belvelin.config.ConfigScreenFactory::create;
    }
}
