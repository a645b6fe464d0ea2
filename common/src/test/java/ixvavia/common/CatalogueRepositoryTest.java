/*
 * Tests CatalogueRepository against a fresh JUnit temp directory: saving and reloading the JSON
 * file, skipping damaged entries on load, taking and withdrawing stored hats, per-key counts,
 * favorites, the 24 preset slots and snapshot/restore. Each test builds its own repository under
 * the temp dir, so nothing carries over between tests. The round-trip test writes with one
 * instance and reads with a second, so only what actually reaches the file can pass.
 */
package ixvavia.common;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class CatalogueRepositoryTest {
    /**
     * Fixed UUIDs keep the hand-written JSON predictable, and two players let the tests check that
     * one player's data stays apart from the other's.
     */
    private static final UUID PLAYER = UUID.fromString("00000000-0000-0000-0000-000000000001");
    private static final UUID OTHER = UUID.fromString("00000000-0000-0000-0000-000000000002");

    /**
     * JUnit creates an empty directory for each test and injects it here.
     */
    @TempDir
    Path dir;

    /**
     * Points into a data subdirectory that the temp dir does not yet have, so the round-trip test
     * also depends on save creating that directory.
     */
    private CatalogueRepository repository() {
        return new CatalogueRepository(dir.resolve("data").resolve("catalogues.json"));
    }

    @Test
    void saveThenLoadKeepsHatsFavoritesAndPresets() throws Exception {
        CatalogueRepository saved = repository();
        saved.deposit(PLAYER, new StoredHat("simplehats:sunhat", 2, 0x112233));
        saved.deposit(OTHER, new StoredHat("simplehats:beret", 0, null));
        saved.setFavorite(PLAYER, "simplehats:sunhat", true);
        // Slot 3 is used so the round trip covers a preset other than the first.
        saved.setPreset(PLAYER, 3, HatPreset.empty(3).renamed("Beach"));
        saved.save();

        // The second instance shares no memory with the first, so these asserts pass only if the
        // values were written to the file and read back.
        CatalogueRepository loaded = repository();
        loaded.load();
        assertEquals(List.of(new StoredHat("simplehats:sunhat", 2, 0x112233)), loaded.storedHats(PLAYER));
        assertEquals(1, loaded.size(OTHER));
        assertTrue(loaded.isFavorite(PLAYER, "simplehats:sunhat"));
        assertEquals("Beach", loaded.preset(PLAYER, 3).name());
        // Saving must leave no catalogues.json.tmp beside the file.
        assertFalse(Files.exists(dir.resolve("data").resolve("catalogues.json.tmp")));
    }

    @Test
    void missingFileLoadsEmptyAndClearsEarlierState() throws Exception {
        CatalogueRepository repository = repository();
        repository.deposit(PLAYER, new StoredHat("simplehats:sunhat", 0, null));
        // No file exists at this path, so load has to drop the deposit made above rather than keep
        // it.
        repository.load();
        assertEquals(0, repository.size(PLAYER));
    }

    @Test
    void damagedPlayerIdIsSkippedWhileTheRestLoad() throws Exception {
        Path file = dir.resolve("catalogues.json");
        // The players map has one entry under a key that is not a UUID and one valid entry;
        // favorites has a bad key and, for PLAYER, an empty key beside a real one.
        Files.writeString(file, "{\"players\":{\"not-a-uuid\":[{\"key\":\"simplehats:beret\",\"modelVariant\":0}],"
                + "\"" + PLAYER + "\":[{\"key\":\"simplehats:sunhat\",\"modelVariant\":0}]},"
                + "\"favorites\":{\"bad\":[\"simplehats:sunhat\"],\"" + PLAYER + "\":[\"simplehats:sunhat\",\"\"]}}");
        CatalogueRepository repository = new CatalogueRepository(file);
        repository.load();
        // Only the valid player's single hat and the non-empty favorite survive, and the bad
        // entries do not make the whole load fail.
        assertEquals(1, repository.size(PLAYER));
        assertEquals(Set.of("simplehats:sunhat"), repository.favorites(PLAYER));
    }

    @Test
    void invalidHatRecordsAreSkippedWhileTheRestLoad() throws Exception {
        Path file = dir.resolve("catalogues.json");
        // Of the three records, the one with modelVariant -1 and the one with an empty key must be
        // skipped; the preset holds a hat with modelVariant -2.
        Files.writeString(file, "{\"players\":{\"" + PLAYER + "\":[{\"key\":\"simplehats:beret\",\"modelVariant\":-1},"
                + "{\"key\":\"\",\"modelVariant\":0},{\"key\":\"simplehats:sunhat\",\"modelVariant\":0}]},"
                + "\"presets\":{\"" + PLAYER + "\":[{\"name\":\"Kept\",\"hats\":[{\"key\":\"simplehats:sunhat\",\"modelVariant\":-2}]}]}}");
        CatalogueRepository repository = new CatalogueRepository(file);
        repository.load();
        // The kept record has no third field in the JSON and loads with null in that place.
        assertEquals(List.of(new StoredHat("simplehats:sunhat", 0, null)), repository.storedHats(PLAYER));
        // The preset's bad hat does not stop the preset itself, named Kept, from loading.
        assertEquals("Kept", repository.preset(PLAYER, 0).name());
    }

    @Test
    void takeRemovesTheFirstCopyOrTheExactCopy() {
        CatalogueRepository repository = repository();
        repository.deposit(PLAYER, new StoredHat("simplehats:sunhat", 1, null));
        repository.deposit(PLAYER, new StoredHat("simplehats:sunhat", 0, 0xFF0000));
        // No copy has variant 0 with a null third value, so the exact take finds nothing and
        // removes nothing.
        assertNull(repository.take(PLAYER, "simplehats:sunhat", 0, null));
        assertEquals(new StoredHat("simplehats:sunhat", 0, 0xFF0000), repository.take(PLAYER, "simplehats:sunhat", 0, 0xFF0000));
        // With the exact copy gone, the key-only take returns the remaining variant 1 copy.
        assertEquals(new StoredHat("simplehats:sunhat", 1, null), repository.take(PLAYER, "simplehats:sunhat"));
        assertNull(repository.take(PLAYER, "simplehats:sunhat"));
        // Once the last copy is taken the key has no entry at all, not a zero count.
        assertEquals(Map.of(), repository.counts(PLAYER));
    }

    @Test
    void withdrawReportsEachResult() {
        CatalogueRepository repository = repository();
        repository.deposit(PLAYER, new StoredHat("simplehats:sunhat", 0, null));
        // withdraw takes two predicates; NOT_OWNED is the result for a key with no stored copy.
        assertEquals(CatalogueRepository.WithdrawalResult.NOT_OWNED, repository.withdraw(PLAYER, "simplehats:beret", hat -> true, hat -> true));
        // A false first predicate gives NO_SPACE, and the size check shows the hat stays stored.
        assertEquals(CatalogueRepository.WithdrawalResult.NO_SPACE, repository.withdraw(PLAYER, "simplehats:sunhat", hat -> false, hat -> true));
        assertEquals(1, repository.size(PLAYER));
        // A false second predicate gives INSERT_FAILED, and the hat is still kept.
        assertEquals(CatalogueRepository.WithdrawalResult.INSERT_FAILED, repository.withdraw(PLAYER, "simplehats:sunhat", hat -> true, hat -> false));
        assertEquals(1, repository.size(PLAYER));
        assertEquals(CatalogueRepository.WithdrawalResult.SUCCESS, repository.withdraw(PLAYER, "simplehats:sunhat", hat -> true, hat -> true));
        assertEquals(0, repository.size(PLAYER));
    }

    @Test
    void countsAddUpCopiesPerKey() {
        CatalogueRepository repository = repository();
        repository.deposit(PLAYER, new StoredHat("simplehats:sunhat", 0, null));
        repository.deposit(PLAYER, new StoredHat("simplehats:sunhat", 3, 0x00FF00));
        repository.deposit(PLAYER, new StoredHat("simplehats:beret", 0, null));
        // Copies with a different variant or third value count under the same key, so sunhat
        // counts 2.
        assertEquals(Map.of("simplehats:sunhat", 2, "simplehats:beret", 1), repository.counts(PLAYER));
    }

    @Test
    void favoritesAreSetClearedAndValidated() {
        CatalogueRepository repository = repository();
        repository.setFavorite(PLAYER, "simplehats:sunhat", true);
        repository.setFavorite(PLAYER, "simplehats:sunhat", false);
        assertEquals(Set.of(), repository.favorites(PLAYER));
        // A blank key is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> repository.setFavorite(PLAYER, " ", true));
    }

    @Test
    void presetsAreTwentyFourSlotsThatSetClearAndRename() {
        CatalogueRepository repository = repository();
        assertEquals(24, repository.presets(PLAYER).size());
        HatPreset worn = new HatPreset("Worn", List.of(new StoredHat("simplehats:sunhat", 0, null)), List.of(), List.of());
        repository.setPreset(PLAYER, 23, worn);
        assertEquals(worn, repository.preset(PLAYER, 23));
        // The name goes through sanitizing: the section sign is removed and the spaces trimmed.
        repository.setPreset(PLAYER, 23, repository.preset(PLAYER, 23).renamed("  Sunny\u00a7 "));
        assertEquals("Sunny", repository.preset(PLAYER, 23).name());
        repository.clearPreset(PLAYER, 23);
        assertTrue(repository.preset(PLAYER, 23).empty());
        // Clearing puts back the default preset, named after the one-based slot, so slot 23 shows
        // Preset 24.
        assertEquals("Preset 24", repository.preset(PLAYER, 23).name());
        // Valid indices run 0 to 23; both 24 and -1 throw.
        assertThrows(IllegalArgumentException.class, () -> repository.preset(PLAYER, 24));
        assertThrows(IllegalArgumentException.class, () -> repository.setPreset(PLAYER, -1, worn));
    }

    @Test
    void presetEncodingPadsAndFallsBackOnBadJson() {
        HatPreset named = HatPreset.empty(0).renamed("One");
        // Encoding a one-element list and decoding it pads the result back to 24 presets, each
        // missing slot set to its empty default.
        List<HatPreset> decoded = CatalogueRepository.decodePresets(CatalogueRepository.encodePresets(List.of(named)));
        assertEquals(24, decoded.size());
        assertEquals(named, decoded.get(0));
        assertEquals(HatPreset.empty(1), decoded.get(1));
        // Malformed JSON does not throw; it decodes to the full default list.
        assertEquals(CatalogueRepository.defaultPresets(), CatalogueRepository.decodePresets("{not json"));
    }

    @Test
    void restoreReturnsToTheSnapshot() {
        CatalogueRepository repository = repository();
        repository.deposit(PLAYER, new StoredHat("simplehats:sunhat", 0, null));
        repository.setFavorite(PLAYER, "simplehats:sunhat", true);
        // The snapshot has to cover stored hats, favorites and presets, since all three change
        // below.
        CatalogueRepository.PlayerState before = repository.snapshot(PLAYER);
        repository.take(PLAYER, "simplehats:sunhat");
        repository.setFavorite(PLAYER, "simplehats:sunhat", false);
        repository.setPreset(PLAYER, 0, HatPreset.empty(0).renamed("Changed"));
        repository.restore(PLAYER, before);
        assertEquals(1, repository.size(PLAYER));
        assertTrue(repository.isFavorite(PLAYER, "simplehats:sunhat"));
        assertEquals("Preset 1", repository.preset(PLAYER, 0).name());
        // A state with null hats, null favorites and no presets is accepted, and the preset slots
        // are padded back to their defaults.
        repository.restore(PLAYER, new CatalogueRepository.PlayerState(null, null, List.of()));
        assertEquals("Preset 24", repository.preset(PLAYER, 23).name());
    }
}
