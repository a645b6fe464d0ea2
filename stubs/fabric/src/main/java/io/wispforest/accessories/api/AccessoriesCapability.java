// Stand-in for Accessories' AccessoriesCapability: per-entity containers, "hat" (1) from Simple Hats and "simplehat" (3) from SHOH; a stand-in.
package io.wispforest.accessories.api;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

public final class AccessoriesCapability {
    private static final Map<class_1309, AccessoriesCapability> CAPABILITIES = new WeakHashMap<>();
    private final Map<String, AccessoriesContainer> containers = new LinkedHashMap<>();

    private AccessoriesCapability() {
        containers.put("hat", new AccessoriesContainer(1));
        if (FabricLoader.getInstance().isModLoaded("simplehats_on_hats")) containers.put("simplehat", new AccessoriesContainer(3));
    }

    public static AccessoriesCapability get(class_1309 entity) {
        if (!(entity instanceof class_1657) && !(entity instanceof HatDisplay)) return null;
        return CAPABILITIES.computeIfAbsent(entity, ignored -> new AccessoriesCapability());
    }

    // The stand-in game gives a client-side or respawned player the containers the server holds.
    public static void share(class_1309 from, class_1309 to) { CAPABILITIES.put(to, get(from)); }

    public Map<String, AccessoriesContainer> getContainers() { return containers; }
}
