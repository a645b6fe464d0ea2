// Stand-in for Minecraft 1.20.1 DefaultedRegistry (intermediary class_7922); a stand-in.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class class_7922<T> {
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_7922(class_2960 defaultId) { this.defaultId = defaultId; }

    /**
     * No frozen check here: the real registry refuses new entries once it is frozen after startup.
     */
    public <V extends T> V register(class_2960 id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }

    public T method_10223(class_2960 id) { return id != null && byId.containsKey(id) ? byId.get(id) : byId.get(defaultId); }

    public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(byId.get(id)); }

    public List<T> values() { return new ArrayList<>(byId.values()); }
}
