// Stand-in for Accessories' AccessoriesCapability: an entity's containers for every registered slot type; a plain stand-in.
package io.wispforest.accessories.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public final class AccessoriesCapability {
    private static final Map<String, Integer> SLOT_TYPES = new LinkedHashMap<>();
    private final Map<String, AccessoriesContainer> containers = new LinkedHashMap<>();

    private AccessoriesCapability() {
        SLOT_TYPES.forEach((name, size) -> containers.put(name, new AccessoriesContainer(size)));
    }

    public static void registerSlotType(String name, int size) { SLOT_TYPES.put(name, size); }

    public static AccessoriesCapability get(LivingEntity entity) {
        if (entity == null) return null;
        if (entity.accessories == null) entity.accessories = new AccessoriesCapability();
        return (AccessoriesCapability) entity.accessories;
    }

    public Map<String, AccessoriesContainer> getContainers() { return Collections.unmodifiableMap(containers); }
}
