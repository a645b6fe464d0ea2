/*
 * Chooses a key for each equipment slot so the stand's layout is reproduced from what the player
 * owns. The pool counts stored copies plus everything currently equipped. The first pass claims a
 * copy for each requested slot in slot order. The second pass lets every other slot keep its
 * current item only while a copy remains. The plan returns the slot list with match counts.
 */
package ixvavia.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MatchPlanner {
    private MatchPlanner() {
    }

    public static Plan plan(List<CosmeticKey> stand, List<CosmeticKey> equipped, Map<CosmeticKey, Integer> stored) {
        // Both lists are indexed by the same slot number.
        if (stand.size() != equipped.size()) {
            throw new IllegalArgumentException("slot counts differ");
        }
        // Copied, so the caller's stored counts are not changed.
        Map<CosmeticKey, Integer> pool = new HashMap<>(stored);
        for (CosmeticKey key : equipped) {
            if (key != null) {
                pool.merge(key, 1, Integer::sum);
            }
        }
        List<CosmeticKey> result = new ArrayList<>(equipped);
        boolean[] filled = new boolean[stand.size()];
        int requested = 0;
        int matched = 0;
        for (int slot = 0; slot < stand.size(); slot++) {
            CosmeticKey wanted = stand.get(slot);
            if (wanted == null) {
                continue;
            }
            requested++;
            // Earlier slots win when copies run short. For example, if slots 0 and 1 both want A
            // and one A exists, slot 0 gets it and slot 1 is counted as requested but unmatched.
            if (pool.getOrDefault(wanted, 0) > 0) {
                result.set(slot, wanted);
                pool.merge(wanted, -1, Integer::sum);
                matched++;
                filled[slot] = true;
            }
        }
        // A kept item stays only while a copy is left in the pool; one that another slot took is
        // cleared from its old slot, so no hat appears twice.
        for (int slot = 0; slot < result.size(); slot++) {
            CosmeticKey kept = result.get(slot);
            if (filled[slot] || kept == null) continue;
            if (pool.getOrDefault(kept, 0) > 0) pool.merge(kept, -1, Integer::sum);
            else result.set(slot, null);
        }
        return new Plan(Collections.unmodifiableList(new ArrayList<>(result)), matched, requested);
    }

    public record Plan(List<CosmeticKey> equipment, int matched, int requested) {
        public boolean partial() {
            // False when nothing matched or when every request matched.
            return matched > 0 && matched < requested;
        }
    }
}
