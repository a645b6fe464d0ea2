/*
 * Keeps three per-player maps in memory, keyed by UUID: stored hats as a list that may repeat
 * keys, favorite key strings, and preset lists padded to HatPreset.PRESET_COUNT. load replaces all
 * three from the JSON file and save writes them back, so changes made through deposit, take,
 * withdraw, setFavorite, setPreset or restore last only once save runs. A player whose hat list or
 * favorite set becomes empty is removed from that map, while presets are filled with defaults on
 * first read. The class does no locking of its own.
 */
package ixvavia.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Persists hats owned by players in one JSON file.
 *
 * <p>This class intentionally does not depend on Minecraft item types. The Minecraft-specific
 * caller decides whether a stored hat can be inserted into a player inventory.</p>
 */
public final class CatalogueRepository {
    /**
     * Stamped into every file that save writes.
     */
    public static final int DATA_VERSION = 5;

    /**
     * Pretty-printing instance used by save, encodePresets and decodePresets; load uses LOAD_GSON
     * instead.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Gson builds records through their constructors, so a hat that fails validation would make
     * the whole file fail; load reads such a hat as null instead and skips it.
     */
    private static final Gson LOAD_GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Declining every other type leaves Gson's normal adapters in charge of the rest of
            // the file.
            if (type.getRawType() != StoredHat.class) return null;
            // getDelegateAdapter skips this factory, so the wrapped adapter is the standard one
            // and reading does not recurse into this adapter.
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException { delegate.write(out, value); }

                @Override
                public T read(JsonReader in) {
                    try {
                        // Parsing the whole element into a tree first moves the reader past the
                        // hat even when conversion fails, so the surrounding array carries on with
                        // the next element.
                        return delegate.fromJsonTree(JsonParser.parseReader(in));
                    } catch (RuntimeException invalid) {
                        // The null lands in the player's list, and load's copy loop skips it
                        // because hat.key() on null throws.
                        return null;
                    }
                }
            };
        }
    }).create();

    private final Path file;
    /**
     * Each list stays non-empty: take and replaceStoredHats drop the player when the list would
     * empty, and load never stores an empty one.
     */
    private final Map<UUID, List<StoredHat>> players = new HashMap<>();
    /**
     * Empty sets are likewise dropped by setFavorite, restore and load.
     */
    private final Map<UUID, Set<String>> favorites = new HashMap<>();
    /**
     * Lists come from defaultPresets, so each holds PRESET_COUNT slots that setPreset replaces in
     * place.
     */
    private final Map<UUID, List<HatPreset>> presets = new HashMap<>();

    public CatalogueRepository(Path file) {
        this.file = file;
    }

    /**
     * Reloads the repository completely from its backing file. A missing file means no hats are
     * stored yet, so the repository stays empty instead of failing. Invalid entries are skipped so
     * one damaged record does not make the whole file unloadable.
     */
    public void load() throws IOException {
        // Clearing first makes load a full replacement: a missing or empty file leaves the
        // repository empty instead of keeping older in-memory data.
        players.clear();
        favorites.clear();
        presets.clear();
        if (!Files.isRegularFile(file)) return;

        FileData data;
        try (Reader reader = Files.newBufferedReader(file)) {
            // JSON that is malformed as a whole still throws here with the maps already cleared;
            // only single hats are tolerated by the adapter.
            data = LOAD_GSON.fromJson(reader, FileData.class);
        }
        // Gson returns null for an empty file.
        if (data == null) return;

        if (data.players != null) {
            for (Map.Entry<String, List<StoredHat>> entry : data.players.entrySet()) {
                try {
                    // A key that is not a UUID throws, and the catch below drops that whole
                    // player.
                    UUID uuid = UUID.fromString(entry.getKey());
                    List<StoredHat> valid = new ArrayList<>();
                    if (entry.getValue() != null) {
                        for (StoredHat hat : entry.getValue()) {
                            try {
                                // Rebuilding through the constructor runs its checks again; a null
                                // left by the adapter throws on hat.key(), and either way only
                                // that hat is skipped.
                                valid.add(new StoredHat(hat.key(), hat.modelVariant(), hat.dyeRgb()));
                            } catch (RuntimeException ignored) {
                                // Skip an invalid hat while preserving the player's valid
                                // storage entries.
                            }
                        }
                    }
                    if (!valid.isEmpty()) players.put(uuid, valid);
                } catch (RuntimeException ignored) {
                    // Skip corrupt player ids.
                }
            }
        }

        if (data.favorites != null) {
            for (Map.Entry<String, List<String>> entry : data.favorites.entrySet()) {
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    Set<String> valid = new HashSet<>();
                    if (entry.getValue() != null) {
                        for (String key : entry.getValue()) {
                            try {
                                // A key the CosmeticKey constructor rejects throws and is skipped;
                                // the set stores the value() string of each accepted key.
                                valid.add(new CosmeticKey(key).value());
                            } catch (RuntimeException ignored) {
                                // Removing one invalid key should not discard the player's
                                // other valid favorites.
                            }
                        }
                    }
                    if (!valid.isEmpty()) favorites.put(uuid, valid);
                } catch (RuntimeException ignored) {
                    // Skip a damaged player id without discarding other valid players.
                }
            }
        }
        if (data.presets != null) {
            for (Map.Entry<String, List<HatPreset>> entry : data.presets.entrySet()) {
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    // Starting from defaults keeps missing or null slots as empty presets and
                    // ignores entries past PRESET_COUNT; a saved list of 3 fills slots 0 to 2 and
                    // the rest stay default.
                    List<HatPreset> safe = defaultPresets();
                    if (entry.getValue() != null) {
                        for (int i = 0; i < Math.min(HatPreset.PRESET_COUNT, entry.getValue().size()); i++) {
                            HatPreset preset = entry.getValue().get(i);
                            // If HatPreset's constructor throws here, the outer catch skips all of
                            // this player's presets, not just this slot.
                            if (preset != null) safe.set(i, new HatPreset(preset.name(), preset.hats(), preset.adjustments(), preset.particles()));
                        }
                    }
                    presets.put(uuid, safe);
                } catch (RuntimeException ignored) {
                    // One damaged preset record must not prevent the rest from loading.
                }
            }
        }
    }

    /**
     * Writes the current repository to a temporary sibling file and then renames it over the real
     * file. A failed write therefore leaves the previous catalogue untouched.
     */
    public void save() throws IOException {
        Files.createDirectories(file.getParent());
        // The temporary file sits beside the target so the rename stays on one file system, which
        // ATOMIC_MOVE needs.
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        Map<String, List<StoredHat>> serialized = new LinkedHashMap<>();
        // Sorting players by UUID, and favorites by key below, makes the same data always produce
        // the same file.
        players.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> serialized.put(entry.getKey().toString(), List.copyOf(entry.getValue())));

        Map<String, List<String>> serializedFavorites = new LinkedHashMap<>();
        favorites.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    List<String> keys = new ArrayList<>(entry.getValue());
                    Collections.sort(keys);
                    // A player with no favorites is left out of the file.
                    if (!keys.isEmpty()) serializedFavorites.put(entry.getKey().toString(), List.copyOf(keys));
                });

        try (Writer writer = Files.newBufferedWriter(temporary)) {
            Map<String, List<HatPreset>> serializedPresets = new LinkedHashMap<>();
            presets.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> serializedPresets.put(entry.getKey().toString(), List.copyOf(entry.getValue())));
            GSON.toJson(new FileData(DATA_VERSION, serialized, serializedFavorites, serializedPresets), writer);
        }
        try {
            // ATOMIC_MOVE lets readers see only the old or the new file; if the move throws, it is
            // retried as a plain replacing move.
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicMoveUnavailable) {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Appends, so one key can be held many times and the list keeps deposit order.
     */
    public void deposit(UUID player, StoredHat hat) {
        players.computeIfAbsent(player, ignored -> new ArrayList<>()).add(hat);
    }

    /**
     * Removes the earliest copy of the key whatever its model variant or dye; emptying the list
     * removes the player entry.
     */
    public StoredHat take(UUID player, String key) {
        List<StoredHat> hats = players.get(player);
        if (hats == null) return null;
        for (int index = 0; index < hats.size(); index++) {
            if (hats.get(index).key().equals(key)) {
                StoredHat removed = hats.remove(index);
                if (hats.isEmpty()) players.remove(player);
                return removed;
            }
        }
        return null;
    }

    /** Removes the first stored hat matching the key, model variant and dye exactly. */
    public StoredHat take(UUID player, String key, int modelVariant, Integer dyeRgb) {
        List<StoredHat> hats = players.get(player);
        if (hats == null) return null;
        for (int i = 0; i < hats.size(); i++) {
            StoredHat hat = hats.get(i);
            // Objects.equals lets a null dye match only a null dye.
            if (hat.key().equals(key) && hat.modelVariant() == modelVariant && Objects.equals(hat.dyeRgb(), dyeRgb)) {
                StoredHat removed = hats.remove(i);
                if (hats.isEmpty()) players.remove(player);
                return removed;
            }
        }
        return null;
    }

    /**
     * Finds the same hat that take(player, key) would remove, but leaves it stored.
     */
    public StoredHat peek(UUID player, String key) {
        List<StoredHat> hats = players.get(player);
        if (hats == null) return null;
        for (StoredHat hat : hats) {
            if (hat.key().equals(key)) return hat;
        }
        return null;
    }

    /**
     * Checks for space before removing a hat from the catalogue. If insertion then fails, the
     * removed hat is deposited back.
     */
    public WithdrawalResult withdraw(UUID player, String key, Predicate<StoredHat> hasSpace,
                                     Predicate<StoredHat> insert) {
        StoredHat owned = peek(player, key);
        if (owned == null) return WithdrawalResult.NOT_OWNED;
        if (!hasSpace.test(owned)) return WithdrawalResult.NO_SPACE;

        // hasSpace runs caller code between peek and take, so take's result is checked again.
        StoredHat removed = take(player, key);
        if (removed == null) return WithdrawalResult.NOT_OWNED;
        // Example: hasSpace passes but insert fails, so the hat is deposited back at the end of
        // the list and INSERT_FAILED is returned.
        if (!insert.test(removed)) {
            deposit(player, removed);
            return WithdrawalResult.INSERT_FAILED;
        }
        return WithdrawalResult.SUCCESS;
    }

    /**
     * Tallies copies per key: hats [a, b, a] give {a=2, b=1}, and an unknown player gives an empty
     * map.
     */
    public Map<String, Integer> counts(UUID player) {
        Map<String, Integer> result = new HashMap<>();
        for (StoredHat hat : players.getOrDefault(player, List.of())) {
            result.merge(hat.key(), 1, Integer::sum);
        }
        return Collections.unmodifiableMap(result);
    }

    public int size(UUID player) {
        return players.getOrDefault(player, List.of()).size();
    }

    /**
     * An immutable copy, so callers cannot change storage through it.
     */
    public List<StoredHat> storedHats(UUID player) {
        return List.copyOf(players.getOrDefault(player, List.of()));
    }

    /**
     * Captures stored hats, favorites and presets for one player so they can be restored later.
     */
    public PlayerState snapshot(UUID player) {
        // Calling presets here stores a default preset list if the player had none.
        return new PlayerState(storedHats(player), favorites(player), presets(player));
    }

    public void restore(UUID player, PlayerState state) {
        if (state == null) throw new IllegalArgumentException("state");
        replaceStoredHats(player, state.hats());
        if (state.favorites().isEmpty()) favorites.remove(player);
        else favorites.put(player, new HashSet<>(state.favorites()));
        // Presets are padded to 24 slots; extra entries are dropped.
        List<HatPreset> padded = defaultPresets();
        for (int i = 0; i < Math.min(HatPreset.PRESET_COUNT, state.presets().size()); i++) padded.set(i, state.presets().get(i));
        presets.put(player, padded);
    }

    /** Replaces one player's stored-hat list; an empty or missing list removes the player. */
    public void replaceStoredHats(UUID player, List<StoredHat> hats) {
        if (hats == null || hats.isEmpty()) players.remove(player);
        else players.put(player, new ArrayList<>(hats));
    }
    public Set<String> favorites(UUID player) {
        return Collections.unmodifiableSet(new HashSet<>(favorites.getOrDefault(player, Set.of())));
    }

    public boolean isFavorite(UUID player, String key) {
        return favorites.getOrDefault(player, Set.of()).contains(key);
    }

    public void setFavorite(UUID player, String key, boolean favorite) {
        // Rejects invalid keys before touching the favorites.
        new CosmeticKey(key);
        // Adding goes into a set, so marking a favorite twice has no extra effect; removing the
        // last one drops the player's entry.
        if (favorite) {
            favorites.computeIfAbsent(player, ignored -> new HashSet<>()).add(key);
        } else {
            Set<String> keys = favorites.get(player);
            if (keys != null) {
                keys.remove(key);
                if (keys.isEmpty()) favorites.remove(player);
            }
        }
    }
    /**
     * computeIfAbsent stores a default list on the first call, so just reading a player's presets
     * makes save write them.
     */
    public List<HatPreset> presets(UUID player) { return List.copyOf(presets.computeIfAbsent(player, ignored -> defaultPresets())); }
    public HatPreset preset(UUID player, int index) {
        // The index must lie in 0 to PRESET_COUNT - 1 and is checked before any list is created.
        if (index < 0 || index >= HatPreset.PRESET_COUNT) throw new IllegalArgumentException("preset index"); return presets(player).get(index);
    }
    /**
     * A null preset is rejected, so every slot always holds a preset.
     */
    public void setPreset(UUID player, int index, HatPreset preset) { if (index < 0 || index >= HatPreset.PRESET_COUNT || preset == null) throw new IllegalArgumentException("preset"); presets.computeIfAbsent(player, ignored -> defaultPresets()).set(index, preset); }
    /**
     * Clearing stores HatPreset.empty(index), the same value defaultPresets puts in that slot.
     */
    public void clearPreset(UUID player, int index) { setPreset(player, index, HatPreset.empty(index)); }
    public static String encodePresets(List<HatPreset> value) { return GSON.toJson(value); }
    /**
     * Always returns PRESET_COUNT immutable entries: null or short arrays are padded with
     * defaults, and any parse or validation failure gives all defaults.
     */
    public static List<HatPreset> decodePresets(String json) {
        try {
            HatPreset[] decoded = GSON.fromJson(json, HatPreset[].class); List<HatPreset> presets = defaultPresets();
            if (decoded != null) for (int i = 0; i < Math.min(HatPreset.PRESET_COUNT, decoded.length); i++) if (decoded[i] != null) presets.set(i, new HatPreset(decoded[i].name(), decoded[i].hats(), decoded[i].adjustments(), decoded[i].particles()));
            return List.copyOf(presets);
        } catch (RuntimeException ignored) { return List.copyOf(defaultPresets()); }
    }
    /**
     * Returns a fresh mutable list on each call so callers can set slots.
     */
    public static List<HatPreset> defaultPresets() { List<HatPreset> presets = new ArrayList<>(); for (int i = 0; i < HatPreset.PRESET_COUNT; i++) presets.add(HatPreset.empty(i)); return presets; }

    public enum WithdrawalResult {
        SUCCESS,
        NOT_OWNED,
        NO_SPACE,
        INSERT_FAILED
    }

    /**
     * Null parts become empty collections or default presets, and each is copied into an immutable
     * collection; restore pads presets again.
     */
    public record PlayerState(List<StoredHat> hats, Set<String> favorites, List<HatPreset> presets) {
        public PlayerState {
            hats = hats == null ? List.of() : List.copyOf(hats);
            favorites = favorites == null ? Set.of() : Set.copyOf(favorites);
            presets = presets == null ? List.copyOf(CatalogueRepository.defaultPresets()) : List.copyOf(presets);
        }
    }

    /**
     * The field names are the JSON property names that save writes and load reads, so renaming one
     * changes the file format.
     */
    private static final class FileData {
        int dataVersion;
        Map<String, List<StoredHat>> players;
        Map<String, List<String>> favorites;
        Map<String, List<HatPreset>> presets;

        FileData(int dataVersion, Map<String, List<StoredHat>> players, Map<String, List<String>> favorites, Map<String, List<HatPreset>> presets) {
            this.dataVersion = dataVersion;
            this.players = players;
            this.favorites = favorites;
            this.presets = presets;
        }
    }
}
