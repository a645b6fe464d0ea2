// Stand-in for FML's mod discovery and construction: neoforge.mods.toml files, @Mod classes, mod buses; part of the stand-in game.
package standin.neoforge;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;

final class ModLoader {
    private record ModFile(String modId, URL toml, List<String> dependencies) {}

    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();

    // Finds the mods on the classpath, leaving out the ids given, and constructs their @Mod classes in dependency order.
    void load(Set<String> leftOut) throws Exception {
        List<ModFile> mods = new ArrayList<>();
        for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            mods.addAll(parse(toml));
        }
        mods.removeIf(mod -> leftOut.contains(mod.modId()));
        // These four ids count as loaded even when no neoforge.mods.toml names them, and they get
        // no mod bus or constructed class. FML lists only the mods it has discovered.
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge", "simplehats", "accessories"));
        mods.forEach(mod -> ids.add(mod.modId()));
        ModList.set(ids);
        List<ModFile> ordered = new ArrayList<>();
        while (ordered.size() < mods.size()) {
            for (ModFile mod : mods) {
                if (!ordered.contains(mod) && mods.stream().noneMatch(o -> !ordered.contains(o) && mod.dependencies().contains(o.modId()))) ordered.add(mod);
            }
        }
        for (ModFile mod : ordered) {
            Class<?> entry = findModClass(mod);
            IEventBus modBus = BusBuilder.builder().build();
            modBuses.put(mod.modId(), modBus);
            // Only a constructor taking the mod bus alone, or none at all, is tried. FML also
            // accepts constructors that take the mod container or the dist.
            try {
                entry.getConstructor(IEventBus.class).newInstance(modBus);
            } catch (NoSuchMethodException noBusArgument) {
                entry.getConstructor().newInstance();
            }
            Game.out("[loader] constructed " + mod.modId() + " (" + entry.getName() + ")");
        }
    }

    void postModBus(Event event) { modBuses.values().forEach(bus -> bus.post(event)); }

    // Reads [[mods]] modId and [[dependencies.id]] modId entries; a plain reading of the TOML lines used there.
    private static List<ModFile> parse(URL toml) throws IOException {
        List<ModFile> mods = new ArrayList<>();
        Map<String, List<String>> dependencies = new LinkedHashMap<>();
        String section = "";
        String dependent = null;
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                section = line.replace("[", "").replace("]", "").trim();
                dependent = section.startsWith("dependencies.") ? section.substring("dependencies.".length()) : null;
                continue;
            }
            int equals = line.indexOf('=');
            if (line.startsWith("#") || equals < 0) continue;
            String key = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim().replaceAll("^\"|\"$", "");
            // Only modId lines are read. Dependency type, version range and ordering are ignored,
            // and each listed dependency that is present is constructed first.
            if (key.equals("modId") && section.equals("mods")) mods.add(new ModFile(value, toml, new ArrayList<>()));
            if (key.equals("modId") && dependent != null) dependencies.computeIfAbsent(dependent, d -> new ArrayList<>()).add(value);
        }
        mods.replaceAll(mod -> new ModFile(mod.modId(), toml, dependencies.getOrDefault(mod.modId(), List.of())));
        return mods;
    }

    // Looks through the class files beside the TOML for one carrying @Mod with this id, loading only those that name @Mod.
    private static Class<?> findModClass(ModFile mod) throws Exception {
        byte[] marker = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
        for (String name : classNames(mod.toml())) {
            try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null || !contains(in.readAllBytes(), marker)) continue;
            }
            Class<?> candidate = Class.forName(name);
            Mod annotation = candidate.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(mod.modId())) return candidate;
        }
        throw new IllegalStateException("No @Mod class for " + mod.modId());
    }

    private static List<String> classNames(URL toml) throws Exception {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI()).toFile())) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && !n.contains("module-info"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String relative = root.relativize(p).toString();
                    names.add(relative.substring(0, relative.length() - 6).replace(java.io.File.separatorChar, '.'));
                });
            }
        }
        return names;
    }

    private static boolean contains(byte[] bytes, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= bytes.length; i++) {
            for (int j = 0; j < marker.length; j++) if (bytes[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }
}
