/*
 * Plans where each wanted key for a preset comes from without moving anything. plan walks the
 * stand list in order; for each key it claims the first position not yet used in equipment, then
 * inventory, then catalogue, marks it in that source's flag array and records a Source. Null
 * entries become EMPTY and keys found nowhere become MISSING. The Plan holds one target per stand
 * position, the used flags and the matched and missing counts.
 */
package ixvavia.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pure cascading source planner for stand-to-body preset matching. Each wanted key is taken from
 * the first unused equipment slot, then inventory slot, then catalogue entry; otherwise it is missing.
 */
public final class ExactMatchPlanner {
    private ExactMatchPlanner() {}

    public enum SourceKind { EMPTY, EQUIPMENT, INVENTORY, CATALOGUE, MISSING }
    public record Source(SourceKind kind, int index, CosmeticKey key) {
        public static Source empty() { return new Source(SourceKind.EMPTY, -1, null); }
        public static Source missing(CosmeticKey key) { return new Source(SourceKind.MISSING, -1, key); }
    }
    public record Plan(List<Source> targets, boolean[] usedEquipment, boolean[] usedInventory, boolean[] usedCatalogue, int matched, int missing) {
        public Plan {
            targets = Collections.unmodifiableList(new ArrayList<>(targets));
            // The list and arrays are copied at construction, so later changes to the caller's
            // list or arrays do not reach the plan.
            usedEquipment = usedEquipment.clone(); usedInventory = usedInventory.clone(); usedCatalogue = usedCatalogue.clone();
        }
        /**
         * Out-of-range indices read as unused instead of throwing.
         */
        public boolean equipmentUsed(int index) { return index >= 0 && index < usedEquipment.length && usedEquipment[index]; }
        public boolean inventoryUsed(int index) { return index >= 0 && index < usedInventory.length && usedInventory[index]; }
    }

    public static Plan plan(List<CosmeticKey> stand, List<CosmeticKey> equipped, List<CosmeticKey> inventory, List<CosmeticKey> catalogue) {
        boolean[] equipmentUsed = new boolean[equipped.size()], inventoryUsed = new boolean[inventory.size()], catalogueUsed = new boolean[catalogue.size()];
        List<Source> targets = new ArrayList<>(stand.size());
        int matched = 0, missing = 0;
        // Example: stand [A, A, null] with equipped [A] and inventory [B, A] gives EQUIPMENT 0,
        // INVENTORY 1, EMPTY, with matched 2 and missing 0.
        for (CosmeticKey wanted : stand) {
            if (wanted == null) { targets.add(Source.empty()); continue; }
            Source source;
            int found = firstUnused(equipped, equipmentUsed, wanted);
            if (found >= 0) { equipmentUsed[found] = true; source = new Source(SourceKind.EQUIPMENT, found, wanted); matched++; }
            else if ((found = firstUnused(inventory, inventoryUsed, wanted)) >= 0) { inventoryUsed[found] = true; source = new Source(SourceKind.INVENTORY, found, wanted); matched++; }
            else if ((found = firstUnused(catalogue, catalogueUsed, wanted)) >= 0) { catalogueUsed[found] = true; source = new Source(SourceKind.CATALOGUE, found, wanted); matched++; }
            else { source = Source.missing(wanted); missing++; }
            targets.add(source);
        }
        return new Plan(targets, equipmentUsed, inventoryUsed, catalogueUsed, matched, missing);
    }

    private static int firstUnused(List<CosmeticKey> keys, boolean[] used, CosmeticKey wanted) {
        // Used flags make repeated wanted keys claim separate positions; used must be as long as
        // keys.
        for (int i = 0; i < keys.size(); i++) if (!used[i] && wanted.equals(keys.get(i))) return i; return -1;
    }
}
