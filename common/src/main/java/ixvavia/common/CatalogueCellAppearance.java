package ixvavia.common;

/**
 * Client-only appearance facts shared by catalogue rendering; no Minecraft types belong here.
 */
public final class CatalogueCellAppearance {

    /**
     * Opaque dark gray in ARGB form; the high byte 0xFF keeps the fill fully opaque.
     */
    public static final int DISABLED_INNER_COLOR = 0xFF242424;

    private CatalogueCellAppearance() {}

    /**
     * A cell with neither a hat nor a hover key is only a fill-grid placeholder.
     */
    public static boolean isStructuralPadding(boolean hasHat, String hoverKey) {
        // An empty-string hover key still counts as content; only null marks padding.
        return !hasHat && hoverKey == null;
    }
}
