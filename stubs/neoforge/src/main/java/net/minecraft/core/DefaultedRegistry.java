// Stand-in for Minecraft's DefaultedRegistry: ids to entries with a default entry for unknown ids; a plain stand-in.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();

    public DefaultedRegistry(String defaultKey) { this.defaultKey = ResourceLocation.parse(defaultKey); }

    /**
     * Never frozen and only keys are checked: Minecraft also rejects a repeated value, whereas
     * here the later key wins in getKey.
     */
    public <V extends T> V register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
        byKey.put(key, value);
        keys.put(value, key);
        return value;
    }

    public ResourceLocation getKey(T value) { return keys.getOrDefault(value, defaultKey); }
    public T get(ResourceLocation key) { return key != null && byKey.containsKey(key) ? byKey.get(key) : byKey.get(defaultKey); }
    public Optional<T> getOptional(ResourceLocation key) { return Optional.ofNullable(byKey.get(key)); }
    public boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }
}
