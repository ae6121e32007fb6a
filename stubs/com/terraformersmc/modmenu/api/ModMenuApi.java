package com.terraformersmc.modmenu.api;

/** Stand-in for Mod Menu's ModMenuApi: the "modmenu" entrypoint that supplies a mod's config screen. */
public interface ModMenuApi {
    /** The factory behind the Configure button; by default it makes no screen. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
