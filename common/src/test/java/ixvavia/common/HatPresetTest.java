/*
 * Tests HatPreset's normalising: how names are cleaned, cut and defaulted, how short, damaged or
 * legacy adjustment lists are filled out to 42 values, and when a preset counts as empty.
 */
package ixvavia.common;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HatPresetTest {
    @Test
    void namesAreCleanedCutAndDefaulted() {
        // The section sign, the DEL and the newline are removed and the ends trimmed, leaving ab;
        // names are cut to 32 characters, and blank or null names become Preset.
        assertEquals("ab", HatPreset.sanitizeName(" a\u00a7\u007f\nb "));
        assertEquals("x".repeat(32), HatPreset.sanitizeName("x".repeat(40)));
        assertEquals("Preset", HatPreset.sanitizeName("\t "));
        assertEquals("Preset", HatPreset.sanitizeName(null));
    }

    @Test
    void legacyThirtyNineValuesGainTheFourteenthField() {
        // Index 13 takes 1.0 while legacy 7.0 values stay on both sides of it, and the list grows
        // to 42 with 1.0 at index 41.
        List<Double> legacy = new ArrayList<>(Collections.nCopies(39, 7.0));
        HatPreset preset = new HatPreset("Old", null, legacy, null);
        assertEquals(42, preset.adjustments().size());
        assertEquals(7.0, preset.adjustments().get(12));
        assertEquals(1.0, preset.adjustments().get(13));
        assertEquals(7.0, preset.adjustments().get(14));
        assertEquals(1.0, preset.adjustments().get(41));
    }

    @Test
    void missingValuesTakeTheirDefaults() {
        // NaN and null adjustments take per-index defaults such as 0.0 at 1, 100.0 at 19 and 1.0
        // at 27; an empty hat list becomes 3 entries and the particle flags are padded with true.
        HatPreset preset = new HatPreset("P", List.of(), Arrays.asList(5.0, Double.NaN, null), List.of(false));
        assertEquals(3, preset.hats().size());
        assertEquals(5.0, preset.adjustments().get(0));
        assertEquals(0.0, preset.adjustments().get(1));
        assertEquals(100.0, preset.adjustments().get(19));
        assertEquals(1.0, preset.adjustments().get(27));
        assertEquals(List.of(false, true, true), preset.particles());
    }

    @Test
    void emptyOnlyWhileEverythingIsDefault() {
        // A single non-default value of any kind, whether particle flag, adjustment or hat, makes
        // the preset non-empty.
        assertTrue(HatPreset.empty(5).empty());
        assertEquals("Preset 6", HatPreset.empty(5).name());
        assertFalse(new HatPreset("P", null, null, List.of(false)).empty());
        assertFalse(new HatPreset("P", null, List.of(1.0), null).empty());
        assertFalse(new HatPreset("P", List.of(new StoredHat("simplehats:sunhat", 0, null)), null, null).empty());
    }
}
