/*
 * Normalises a named preset into a fixed shape of three hat slots, 42 adjustment values (14 per
 * slot) and three particle switches, padding short input and ignoring anything past those counts.
 * The compact constructor migrates first and pads second, and every factory and copy method goes
 * back through it. The result is always re-sanitised and immutable. empty() reports whether a
 * preset still holds exactly what empty(int) builds, apart from the name.
 */
package ixvavia.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

/**
 * Three stand-slot hat descriptions and their render controls. Missing or
 * non-finite adjustments fall back to field defaults, and missing particle
 * switches default on.
 */
public record HatPreset(
        String name,
        List<StoredHat> hats,
        List<Double> adjustments,
        List<Boolean> particles
) {
    public static final int PRESET_COUNT = 24;
    public static final int SLOT_COUNT = 3;
    public static final int FIELD_COUNT = 14;

    public HatPreset {
        name = sanitizeName(name);
        List<StoredHat> safeHats = new ArrayList<>();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // A null or short list leaves the remaining slots null. Null entries are why this uses
            // unmodifiableList, since List.copyOf rejects null elements.
            safeHats.add(hats != null && slot < hats.size() ? hats.get(slot) : null);
        }
        hats = Collections.unmodifiableList(safeHats);
        // Migration must come before padding. Otherwise a 39-value list would be read
        // positionally, and old slot 1 field 0 at index 13 would land as slot 0 field 13.
        adjustments = migrateAdjustments(adjustments);
        List<Double> safeAdjustments = new ArrayList<>();
        for (int index = 0; index < SLOT_COUNT * FIELD_COUNT; index++) {
            Double value = adjustments != null && index < adjustments.size()
                    ? adjustments.get(index) : null;
            // The field is index modulo 14. For example, index 19 is slot 1 field 5, so it
            // defaults to 100.0.
            safeAdjustments.add(value == null || !Double.isFinite(value)
                    ? defaultValue(index % FIELD_COUNT) : value);
        }
        adjustments = List.copyOf(safeAdjustments);
        List<Boolean> safeParticles = new ArrayList<>();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // Only an explicit FALSE turns a switch off. Null entries and missing slots count as
            // on.
            safeParticles.add(particles == null || slot >= particles.size()
                    || !Boolean.FALSE.equals(particles.get(slot)));
        }
        particles = List.copyOf(safeParticles);
    }

    public static HatPreset empty(int index) {
        List<StoredHat> hats = new ArrayList<>();
        for (int i = 0; i < SLOT_COUNT; i++) hats.add(null);
        // The index is zero-based, so index 0 is named "Preset 1".
        return new HatPreset("Preset " + (index + 1), hats, List.of(), List.of());
    }

    public boolean empty() {
        // Uses Double.equals against each field's default, so any changed value, hat or disabled
        // particle makes the preset non-empty.
        return hats.stream().allMatch(Objects::isNull)
                && IntStream.range(0, adjustments.size()).allMatch(i ->
                adjustments.get(i).equals(defaultValue(i % FIELD_COUNT)))
                && particles.stream().allMatch(Boolean::booleanValue);
    }

    public HatPreset renamed(String value) {
        return new HatPreset(value, hats, adjustments, particles);
    }

    public static String sanitizeName(String value) {
        StringBuilder clean = new StringBuilder();
        if (value != null) {
            // At most 32 characters are kept, and skipped characters do not count toward that.
            // Trimming happens afterwards, so the result can be shorter.
            for (int i = 0; i < value.length() && clean.length() < 32; i++) {
                char ch = value.charAt(i);
                // Drops control characters below 32, DEL and the section sign.
                if (ch >= 32 && ch != 127 && ch != '§') clean.append(ch);
            }
        }
        String trimmed = clean.toString().trim();
        // Null, empty or all-whitespace input becomes "Preset".
        return trimmed.isEmpty() ? "Preset" : trimmed;
    }

    /** Older presets stored 13 fields per slot; the fourteenth field is filled with 1.0. */
    private static List<Double> migrateAdjustments(List<Double> source) {
        if (source == null) return List.of();
        // Only exactly 39 values are migrated. Any other size is passed on unchanged for padding
        // or truncation.
        if (source.size() != 39) return source;
        List<Double> migrated = new ArrayList<>(SLOT_COUNT * FIELD_COUNT);
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            for (int field = 0; field < 13; field++) migrated.add(source.get(slot * 13 + field));
            migrated.add(1.0);
        }
        return migrated;
    }

    public static double defaultValue(int field) {
        // Fields 5, 7 and 10 default to 100.0, field 13 to 1.0, and every other field to 0.0.
        return field == 5 || field == 7 || field == 10 ? 100.0 : field == 13 ? 1.0 : 0.0;
    }
}
