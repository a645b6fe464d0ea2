package ixvavia.common;

/** Pure layout and scrolling rules for the 3D catalogue screen. */
public final class CatalogueLayoutMath {

    public static final int GRID_CELL = 24;

    private CatalogueLayoutMath() {}

    /**
     * GUI Scale 1 and 2 are too small for normal-sized controls, so the screen itself renders at a
     * virtual resolution matching an effective scale of 3. Other GUI scales stay actual-size.
     */
    public static double virtualScaleFactor(int configuredScale, double actualScale) {
        // Any other scale, or a non-finite or non-positive actual scale, renders unscaled.
        if (configuredScale != 1 && configuredScale != 2 || !Double.isFinite(actualScale) || actualScale <= 0.0D) {
            return 1.0D;
        }
        // Never shrinks below 1; for example an actual scale of 2 gives 1.5, and 4 gives 1.
        return Math.max(1.0D, 3.0D / actualScale);
    }

    /**
     * Converts a positive actual-pixel dimension into the smallest positive integer virtual
     * dimension whose native representation covers it. Rounding up keeps the final column or row
     * from being cut off at the container edge.
     */
    public static int virtualDimension(int nativeDimension, double scale) {
        // Scales at or below 1, or non-finite, act as 1. Example: 100 pixels at scale 1.5 gives
        // ceil(66.7) = 67.
        double safeScale = scale > 1.0D && Double.isFinite(scale) ? scale : 1.0D;
        return Math.max(1, (int) Math.ceil(Math.max(1, nativeDimension) / safeScale));
    }

    public static double virtualCoordinate(double nativeCoordinate, double scale) {
        return nativeCoordinate / (scale > 1.0D && Double.isFinite(scale) ? scale : 1.0D);
    }

    public static int scissorStart(int virtualCoordinate, double scale) {
        // Start floors and end ceils so the scissor rectangle covers every partly touched native
        // pixel.
        return (int) Math.floor(virtualCoordinate * (scale > 1.0D && Double.isFinite(scale) ? scale : 1.0D));
    }

    public static int scissorEnd(int virtualCoordinate, double scale) {
        return (int) Math.ceil(virtualCoordinate * (scale > 1.0D && Double.isFinite(scale) ? scale : 1.0D));
    }

    public static int gridCount(int availablePixels, int minimum) {
        // Negative space counts as zero, and the minimum wins even when it overflows the available
        // pixels. Example: 100 pixels gives 4 cells.
        return Math.max(minimum, Math.max(0, availablePixels) / GRID_CELL);
    }

    public static int snappedGridExtent(int availablePixels, int minimumCells) {
        return gridCount(availablePixels, minimumCells) * GRID_CELL;
    }

    public static int centeredGridStart(int availableStart, int availablePixels, int snappedExtent) {
        // Splits leftover pixels evenly, with any odd pixel going to the far side.
        return availableStart + Math.max(0, availablePixels - Math.max(0, snappedExtent)) / 2;
    }

    /**
     * A grid rectangle owns pixels from its top-left edge up to, but not including,
     * {@code gridX + columns * 24} and {@code gridY + rows * 24}.
     */
    public static boolean containsGridCoordinate(double x, double y, int gridX, int gridY, int columns,
            int rows) {
        return columns > 0 && rows > 0
                && x >= gridX && x < gridX + columns * GRID_CELL
                && y >= gridY && y < gridY + rows * GRID_CELL;
    }

    public static int gridIndex(double x, double y, int gridX, int gridY, int columns, int rows,
            int scrollRow, int entryCount) {
        if (!containsGridCoordinate(x, y, gridX, gridY, columns, rows)) return -1;
        int column = (int) ((x - gridX) / GRID_CELL);
        // Scrolled rows shift the index; a negative scroll is treated as zero.
        int row = (int) ((y - gridY) / GRID_CELL) + Math.max(0, scrollRow);
        int index = column + row * columns;
        // Cells past the last entry, such as padding on a final partial row, return -1.
        return index >= 0 && index < Math.max(0, entryCount) ? index : -1;
    }

    public static int maximumScrollRow(int entryCount, int columns, int visibleRows) {
        if (columns <= 0 || visibleRows <= 0) return 0;
        // Ceiling division: 10 entries in 4 columns needs 3 rows.
        int rows = (Math.max(0, entryCount) + columns - 1) / columns;
        return Math.max(0, rows - visibleRows);
    }

    public static int clampScrollRow(int row, int entryCount, int columns, int visibleRows) {
        // The max around the min keeps the result at 0 or more even when the row is negative.
        return Math.max(0, Math.min(row, maximumScrollRow(entryCount, columns, visibleRows)));
    }

    public static int equalButtonWidth(int availablePixels, int count, int gap, int minimum) {
        if (count <= 0) throw new IllegalArgumentException("count must be positive");
        // The minimum may make the buttons wider than the space. Example: 100 pixels, 3 buttons,
        // gap 2 gives 32.
        return Math.max(minimum, (availablePixels - Math.max(0, count - 1) * Math.max(0, gap)) / count);
    }

    /**
     * Places the status band one font height plus three pixels above the bottom slot row.
     */
    public static int statusBandY(int slotRowY, int fontHeight) {
        return slotRowY - Math.max(1, fontHeight) - 3;
    }

    public static int gridHeightBeforeStatus(int gridY, int statusY, int minimumRows) {
        int bandTop = statusY - 3;
        // minimumRows is not used; the height is at least 1 pixel.
        return Math.max(1, bandTop - gridY);
    }
}
