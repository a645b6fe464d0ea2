/*
 * Tests the two preset-wearing planners and CatalogueCounts: which source each requested hat is
 * drawn from, where already equipped hats end up, how matched, requested and missing are counted,
 * and how counts reject bad amounts and overflow.
 */
package ixvavia.common;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class PlannersTest {
    private static final CosmeticKey SUN = new CosmeticKey("simplehats:sunhat");
    private static final CosmeticKey BERET = new CosmeticKey("simplehats:beret");

    @Test
    void matchPlannerReusesEquippedAndKeepsUnmatchedSlots() {
        // Slot 2 asks for BERET, so the beret in slot 0 moves there; slot 0 takes the single
        // catalogue SUN, and slot 1 gets nothing once that count is used, so 2 of 3 match.
        MatchPlanner.Plan plan = MatchPlanner.plan(Arrays.asList(SUN, SUN, BERET), Arrays.asList(BERET, null, null), Map.of(new CosmeticKey("simplehats:sunhat"), 1));
        assertEquals(Arrays.asList(SUN, null, BERET), plan.equipment());
        assertEquals(2, plan.matched());
        assertEquals(3, plan.requested());
        assertTrue(plan.partial());
        // With nothing available and nothing matched the plan is not partial; request and
        // equipment lists of different lengths throw.
        assertFalse(MatchPlanner.plan(Arrays.asList(SUN, null), Arrays.asList(null, null), Map.of()).partial());
        assertThrows(IllegalArgumentException.class, () -> MatchPlanner.plan(List.of(SUN), List.of(), Map.of()));
        // An equipped hat that another slot asks for moves there instead of staying in both.
        assertEquals(Arrays.asList(null, BERET), MatchPlanner.plan(Arrays.asList(null, BERET), Arrays.asList(BERET, null), Map.of()).equipment());
        // BERET moves from slot 1 to slot 0, and slot 1 ends empty because no SUN is available,
        // rather than keeping the beret.
        assertEquals(Arrays.asList(BERET, null), MatchPlanner.plan(Arrays.asList(BERET, SUN), Arrays.asList(null, BERET), Map.of()).equipment());
    }

    @Test
    void exactPlannerTakesEquipmentThenInventoryThenCatalogue() {
        // Five targets, three SUN, one BERET and a null, against one equipped SUN, an inventory of
        // BERET then SUN, and one catalogue SUN.
        ExactMatchPlanner.Plan plan = ExactMatchPlanner.plan(Arrays.asList(SUN, SUN, SUN, BERET, null),
                List.of(SUN), List.of(BERET, SUN), List.of(new CosmeticKey("simplehats:sunhat")));
        List<ExactMatchPlanner.Source> targets = plan.targets();
        // SUN copies are drawn from equipment, then inventory, then catalogue; BERET takes
        // inventory slot 0, and the null target gives an empty source.
        assertEquals(new ExactMatchPlanner.Source(ExactMatchPlanner.SourceKind.EQUIPMENT, 0, SUN), targets.get(0));
        assertEquals(new ExactMatchPlanner.Source(ExactMatchPlanner.SourceKind.INVENTORY, 1, SUN), targets.get(1));
        assertEquals(new ExactMatchPlanner.Source(ExactMatchPlanner.SourceKind.CATALOGUE, 0, SUN), targets.get(2));
        assertEquals(new ExactMatchPlanner.Source(ExactMatchPlanner.SourceKind.INVENTORY, 0, BERET), targets.get(3));
        assertEquals(ExactMatchPlanner.Source.empty(), targets.get(4));
        assertEquals(4, plan.matched());
        assertEquals(0, plan.missing());
        // Inventory index 0 was used for BERET; index 5 is beyond the two-item inventory and
        // reports false.
        assertTrue(plan.inventoryUsed(0));
        assertFalse(plan.inventoryUsed(5));

        // With no source at all, the target becomes a missing entry that still names the wanted
        // key.
        ExactMatchPlanner.Plan short_ = ExactMatchPlanner.plan(List.of(BERET), List.of(), List.of(), List.of());
        assertEquals(ExactMatchPlanner.Source.missing(BERET), short_.targets().get(0));
        assertEquals(1, short_.missing());
    }

    @Test
    void countsRejectBadAmountsAndNeverGoBelowZero() {
        CatalogueCounts counts = new CatalogueCounts();
        counts.add(SUN, 2);
        // Removing more than is held fails and leaves the quantity at 2.
        assertFalse(counts.remove(SUN, 3));
        assertEquals(2, counts.quantity(SUN));
        // A separately built key with the same value finds the entry, and removing everything
        // leaves no entry in the snapshot.
        assertTrue(counts.remove(new CosmeticKey("simplehats:sunhat"), 2));
        assertEquals(Map.of(), counts.snapshot());
        counts.set(BERET, Integer.MAX_VALUE);
        // Adding past Integer.MAX_VALUE throws rather than wrapping; zero adds and negative sets
        // are rejected, while setting 0 is allowed.
        assertThrows(ArithmeticException.class, () -> counts.add(BERET, 1));
        assertThrows(IllegalArgumentException.class, () -> counts.add(SUN, 0));
        assertThrows(IllegalArgumentException.class, () -> counts.set(SUN, -1));
        counts.set(BERET, 0);
        assertEquals(0, counts.quantity(BERET));
    }
}
