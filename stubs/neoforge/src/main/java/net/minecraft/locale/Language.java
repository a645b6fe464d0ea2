// Stand-in for Minecraft's Language: en_us.json lang files read from every assets folder on the classpath; a plain stand-in.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    private void load() {
        // Reads only en_us, and only for these fixed namespaces, whereas Minecraft's client loads
        // the selected language from every namespace in its resource packs.
        for (String namespace : new String[] {"minecraft", "simplehats", "simplehats_on_hats", "simplehats_acquired_taste"}) {
            try {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (var reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception unreadable) {
                throw new IllegalStateException("Could not read lang file for " + namespace, unreadable);
            }
        }
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
