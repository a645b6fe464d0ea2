/*
 * Checks small shared rules with fixed inputs and expected outputs: how the catalogue and presets
 * shortcuts route on each screen, the layout arithmetic behind the catalogue grid, scroll and
 * scissor boxes, feedback defaults that never hold null, the one-shot preset open request, the
 * choice of equipment layout, and key and stored-hat validation.
 */
package ixvavia.common;

import org.junit.jupiter.api.Test;

import static ixvavia.common.MenuShortcutRouting.Action.*;
import static ixvavia.common.MenuShortcutRouting.ScreenState.*;
import static ixvavia.common.MenuShortcutRouting.Shortcut;
import static org.junit.jupiter.api.Assertions.*;

class CommonRulesTest {
    @Test
    void shortcutsRouteByScreen() {
        // A shortcut requests its page from GAMEPLAY or SHOH, closes the screen when pressed on
        // its own page, and switches page when pressed on the other one.
        assertEquals(REQUEST_CATALOGUE, MenuShortcutRouting.route(Shortcut.CATALOGUE, GAMEPLAY, true, false, true));
        assertEquals(REQUEST_PRESETS, MenuShortcutRouting.route(Shortcut.PRESETS, SHOH, true, false, true));
        assertEquals(CLOSE_ACQUIRED_TASTE, MenuShortcutRouting.route(Shortcut.CATALOGUE, CATALOGUE, true, false, true));
        assertEquals(CLOSE_ACQUIRED_TASTE, MenuShortcutRouting.route(Shortcut.PRESETS, PRESETS, true, false, true));
        assertEquals(SHOW_CATALOGUE, MenuShortcutRouting.route(Shortcut.CATALOGUE, PRESETS, true, false, true));
        assertEquals(SHOW_PRESETS, MenuShortcutRouting.route(Shortcut.PRESETS, CATALOGUE, true, false, true));
        // NONE comes back for a presets switch with the last flag false, for an OTHER screen, for
        // GAMEPLAY with the third flag false, and on CATALOGUE with the fourth flag true.
        assertEquals(NONE, MenuShortcutRouting.route(Shortcut.PRESETS, CATALOGUE, true, false, false));
        assertEquals(NONE, MenuShortcutRouting.route(Shortcut.CATALOGUE, OTHER, true, false, true));
        assertEquals(NONE, MenuShortcutRouting.route(Shortcut.CATALOGUE, GAMEPLAY, false, false, true));
        assertEquals(NONE, MenuShortcutRouting.route(Shortcut.CATALOGUE, CATALOGUE, true, true, true));
    }

    @Test
    void layoutMathScalesSnapsAndHitsCells() {
        // (2, 2.0) gives 1.5, and a NaN second value falls back to 1.0.
        assertEquals(1.5, CatalogueLayoutMath.virtualScaleFactor(2, 2.0));
        assertEquals(1.0, CatalogueLayoutMath.virtualScaleFactor(3, 1.0));
        assertEquals(1.0, CatalogueLayoutMath.virtualScaleFactor(1, Double.NaN));
        // 100 / 1.5 = 66.7 comes out as 67, a factor of 0.5 leaves 100 instead of doubling it, and
        // the coordinate 15 at 1.5 maps back to 10.
        assertEquals(67, CatalogueLayoutMath.virtualDimension(100, 1.5));
        assertEquals(100, CatalogueLayoutMath.virtualDimension(100, 0.5));
        assertEquals(10.0, CatalogueLayoutMath.virtualCoordinate(15, 1.5));
        // 7 × 2.1 = 14.7: the start rounds down to 14 and the end up to 15, so the clip covers
        // every native pixel the edge touches.
        assertEquals(14, CatalogueLayoutMath.scissorStart(7, 2.1));
        assertEquals(15, CatalogueLayoutMath.scissorEnd(7, 2.1));
        // 96 and 48 are whole multiples of 24, the CELL size in CatalogueScreen; a negative
        // request with a second argument of 2 still yields 48.
        assertEquals(96, CatalogueLayoutMath.snappedGridExtent(100, 1));
        assertEquals(48, CatalogueLayoutMath.snappedGridExtent(-5, 2));
        // 10 + (101 − 96) / 2 = 12.5, taken as 12.
        assertEquals(12, CatalogueLayoutMath.centeredGridStart(10, 101, 96));
        // Index 5 is row 1, column 1 of a 4-column grid; one scrolled row adds 4 to give 9, two
        // give 13, which is past the 10 entries and so -1, and x 96 lies outside the four columns.
        assertEquals(5, CatalogueLayoutMath.gridIndex(30, 24, 0, 0, 4, 2, 0, 10));
        assertEquals(9, CatalogueLayoutMath.gridIndex(30, 24, 0, 0, 4, 2, 1, 10));
        assertEquals(-1, CatalogueLayoutMath.gridIndex(30, 24, 0, 0, 4, 2, 2, 10));
        assertEquals(-1, CatalogueLayoutMath.gridIndex(96, 0, 0, 0, 4, 2, 0, 10));
        // 10 entries in 4 columns fill 3 rows, so with 2 visible the last scroll row is 1;
        // clamping raises -3 to 0 and lowers 9 to 1.
        assertEquals(1, CatalogueLayoutMath.maximumScrollRow(10, 4, 2));
        assertEquals(0, CatalogueLayoutMath.clampScrollRow(-3, 10, 4, 2));
        assertEquals(1, CatalogueLayoutMath.clampScrollRow(9, 10, 4, 2));
        assertEquals(32, CatalogueLayoutMath.equalButtonWidth(100, 3, 2, 10));
        // A zero second argument throws instead of producing a width.
        assertThrows(IllegalArgumentException.class, () -> CatalogueLayoutMath.equalButtonWidth(100, 0, 2, 10));
        assertEquals(88, CatalogueLayoutMath.statusBandY(100, 9));
        assertEquals(1, CatalogueLayoutMath.gridHeightBeforeStatus(50, 40, 3));
    }

    @Test
    void feedbackDefaultsNeverCarryNull() {
        // An empty literal equals none(), and an unknown id such as 99 maps to LITERAL.
        assertEquals(CatalogueFeedback.none(), CatalogueFeedback.literal(""));
        assertEquals(CatalogueFeedback.Kind.LITERAL, CatalogueFeedback.Kind.fromId(99));
        assertEquals(CatalogueFeedback.Kind.WITHDRAWN, CatalogueFeedback.Kind.fromId(7));
        // Null parts come back as empty strings, and a null tooltip falls back to the shown text.
        assertEquals("", new CatalogueFeedback(null, null, null).hatKey());
        assertEquals("Shown", new FeedbackPresentation("Shown", null).tooltip());
        assertEquals("", new FeedbackPresentation(null, null).tooltip());
    }

    @Test
    void presetOpenRequestWaitsForACatalogueSnapshot() {
        PresetOpenRequest request = new PresetOpenRequest();
        request.request();
        // The request waits until a call with true, is consumed there, and the next call returns
        // false.
        assertFalse(request.consumeForSnapshot(false));
        assertTrue(request.consumeForSnapshot(true));
        assertFalse(request.consumeForSnapshot(true));
    }

    @Test
    void equipmentLayoutDependsOnHatsOnHats() {
        // True selects the simplehat container with 3 slots, indices 0 to 2; false selects hat,
        // where index 1 is already outside. CatalogueScreen.equippedSlots picks the same two
        // container names.
        assertEquals(new EquipmentLayout("simplehat", 3), EquipmentLayout.forSimpleHatsOnHats(true));
        assertEquals("hat", EquipmentLayout.forSimpleHatsOnHats(false).slotName());
        assertTrue(EquipmentLayout.forSimpleHatsOnHats(true).contains(2));
        assertFalse(EquipmentLayout.forSimpleHatsOnHats(false).contains(1));
        assertFalse(EquipmentLayout.SIMPLE_HATS.contains(-1));
        assertThrows(IllegalArgumentException.class, () -> new EquipmentLayout(" ", 1));
    }

    @Test
    void cosmeticKeysRejectWhatCallersTreatAsInvalid() {
        assertEquals("simplehats:sunhat", new CosmeticKey("simplehats:sunhat").value());
        assertThrows(IllegalArgumentException.class, () -> new CosmeticKey(null));
        assertThrows(IllegalArgumentException.class, () -> new CosmeticKey("  "));
        // The key is MAX_KEY_LENGTH + 2 characters long and is rejected, as is a StoredHat third
        // value of 0x1000000.
        assertThrows(IllegalArgumentException.class, () -> new CosmeticKey("a:" + "b".repeat(CatalogueProtocol.MAX_KEY_LENGTH)));
        assertThrows(IllegalArgumentException.class, () -> new StoredHat("simplehats:sunhat", 0, 0x1000000));
    }
}
