/*
 * Counts how many of each cosmetic key are held, in a map that never keeps a zero entry: add and
 * set store only positive totals, and remove deletes a key once it hits zero. Absent keys read as
 * 0, and snapshot returns a read-only copy.
 */
package ixvavia.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Mutable in-memory stock model shared by storage and client preview logic.
 * Callers provide synchronization for any mutable multi-step state transaction.
 */
public final class CatalogueCounts {
    private final Map<CosmeticKey, Integer> quantities = new HashMap<>();

    public int quantity(CosmeticKey key) {
        return this.quantities.getOrDefault(key, 0);
    }

    public void add(CosmeticKey key, int amount) {
        if (amount <= 0) throw new IllegalArgumentException("amount must be positive");
        // Math.addExact makes a total past Integer.MAX_VALUE throw ArithmeticException, leaving
        // the old count in place.
        this.quantities.merge(key, amount, Math::addExact);
    }

    public boolean remove(CosmeticKey key, int amount) {
        if (amount <= 0) throw new IllegalArgumentException("amount must be positive");
        int current = quantity(key);
        // Refuses rather than going negative: with 3 held, remove(key, 5) returns false and keeps
        // 3.
        if (current < amount) return false;
        int next = current - amount;
        if (next == 0) this.quantities.remove(key);
        else this.quantities.put(key, next);
        return true;
    }

    public void set(CosmeticKey key, int amount) {
        if (amount < 0) throw new IllegalArgumentException("amount must be non-negative");
        if (amount == 0) this.quantities.remove(key);
        else this.quantities.put(key, amount);
    }

    public Map<CosmeticKey, Integer> snapshot() {
        return Collections.unmodifiableMap(new HashMap<>(this.quantities));
    }
}
