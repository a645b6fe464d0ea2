// Stand-in for Fabric Loader's FabricLoader: which mods the loader found; a stand-in.
package net.fabricmc.loader.api;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> loaded = new HashSet<>();

    private FabricLoader() { }

    public static FabricLoader getInstance() { return INSTANCE; }

    public boolean isModLoaded(String id) { return loaded.contains(id); }

    public void setLoadedMods(Collection<String> ids) {
        loaded.clear();
        loaded.addAll(ids);
    }
}
