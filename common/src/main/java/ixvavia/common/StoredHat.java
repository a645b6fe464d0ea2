package ixvavia.common;

import java.util.Objects;

/** A saved cosmetic with its model variant and optional dye colour. */
public record StoredHat(String key, int modelVariant, Integer dyeRgb) {
    public StoredHat {
        // Built only for its validation, so an unacceptable key throws here before the other
        // checks.
        new CosmeticKey(key);
        if (modelVariant < 0) throw new IllegalArgumentException("modelVariant must be non-negative");
        // The colour must fit in 24 bits, 0 to 0xFFFFFF.
        if (dyeRgb != null && (dyeRgb < 0 || dyeRgb > 0xFFFFFF)) {
            throw new IllegalArgumentException("dyeRgb must be a 24-bit RGB value");
        }
        Objects.requireNonNull(key, "key");
    }
}
