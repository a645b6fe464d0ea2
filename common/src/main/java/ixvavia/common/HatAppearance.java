package ixvavia.common;

/** Non-identity presentation state carried with an individual owned hat copy. */
public record HatAppearance(int modelVariant, Integer dyeRgb) {
    public static final HatAppearance DEFAULT = new HatAppearance(0, null);

    public HatAppearance {
        // Variant 0 with no dye is the default appearance.
        if (modelVariant < 0) throw new IllegalArgumentException("modelVariant must be non-negative");
        // Only 0x000000 to 0xFFFFFF is accepted; there is no alpha byte.
        if (dyeRgb != null && (dyeRgb < 0 || dyeRgb > 0xFFFFFF)) throw new IllegalArgumentException("dyeRgb must be a 24-bit RGB value");
    }
}
