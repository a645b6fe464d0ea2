// Stand-in for FML's ModList: the ids of the mods the loader found; a plain stand-in.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> ids;

    private ModList(Set<String> ids) { this.ids = new LinkedHashSet<>(ids); }

    public static ModList get() { return instance; }
    public static void set(Set<String> ids) { instance = new ModList(ids); }

    public boolean isLoaded(String id) { return ids.contains(id); }
    public Set<String> ids() { return ids; }
}
