/*
 * Client-side hat catalogue screen with two pages: a filterable, sortable grid of every registered
 * hat beside a rotatable 3D preview of the selected hat, and a page of saved hat presets.
 * method_25426 rebuilds all controls from the geometry that layout() derives from the virtual
 * canvas, and presetPage picks which page is built. Action buttons call send or presetAction,
 * which set pending and pass the request to AcquiredTasteFabricClient. That turns off the buttons'
 * field_22763 flags until refresh(...) clears pending. Counts, favorites, sort mode and presets
 * are read from CatalogueClientState on every frame, so the grid always reflects the latest shared
 * state. Mouse coordinates go through toVirtual before any hit test, and rendering scales the pose
 * by virtualScale.
 */
package ixvavia.fabric;

import com.mojang.blaze3d.systems.RenderSystem;

import fonnymunkey.simplehats.SimpleHatsCommon;
import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.common.item.HatItemDyeable;
import fonnymunkey.simplehats.util.HatEntry;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import net.minecraft.class_7923;
import net.minecraft.class_898;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import ixvavia.common.CatalogueCellAppearance;
import ixvavia.common.CatalogueLayoutMath;
import ixvavia.common.CatalogueProtocol;
import ixvavia.common.HatPreset;

@Environment(EnvType.CLIENT)
public final class CatalogueScreen extends class_437 {
    /**
     * Degrees of yaw and pitch per virtual pixel of drag in the catalogue preview, so a 10-pixel
     * drag turns the hat 7.5 degrees.
     */
    private static final double PREVIEW_DRAG_SENSITIVITY = 0.75D;
    /**
     * Exponential decay rate per second for flick momentum: velocity is multiplied by exp(-6 *
     * seconds), so about 55% of it remains after 0.1 s.
     */
    private static final double PREVIEW_MOMENTUM_DAMPING = 6.0D;
    /**
     * Speed in degrees per second below which a momentum component is zeroed; momentum ends once
     * both components are zero.
     */
    private static final double PREVIEW_MOMENTUM_STOP_SPEED = 1.0D;
    /**
     * Cap in degrees per second on each velocity sample taken during a drag, so a one-frame jerk
     * cannot start a wild spin.
     */
    private static final double PREVIEW_MAX_FLICK_SPEED = 720.0D;
    /**
     * Colours are ARGB ints, as passed to the fill and text calls below.
     */
    private static final int PANEL = 0xE9261D17;
    private static final int PANEL_INSET = 0xFF3B2C22;
    private static final int ACCENT = 0xFFD2A66F;
    private static final int GOLD = 0xFFFFD54A;
    /**
     * Base cell size in virtual pixels; item icons are scaled by gridCell / CELL, which stays 1
     * because layout sets gridCell to CELL.
     */
    private static final int CELL = 24;
    private class_342 search;
    private class_4185 sortButton;
    private class_4185 favoriteButton;
    private class_4185 viewButton;
    private class_4185 equipButton;
    private class_4185 storeButton;
    private class_4185 withdrawButton;
    private class_4185 pageButton;
    private class_4185 previousPresetPage;
    private class_4185 nextPresetPage;
    /**
     * One name field per visible preset card, in card order; refresh and presetAction reach a
     * card's field at index - presetFirst.
     */
    private final List<class_342> presetNames = new ArrayList<>();
    /**
     * Three buttons per visible card in the order Save, Wear, Clear, so button i belongs to card i
     * / 3 and its action is i % 3.
     */
    private final List<class_4185> presetButtons = new ArrayList<>();
    private boolean presetPage;
    /**
     * When null, presetsAvailable is false, so the preset page and its controls are never built.
     */
    private final PresetPreviewBridge presetPreviewBridge = PresetPreviewBridge.load();
    private final CataloguePreviewBridge cataloguePreviewBridge = CataloguePreviewBridge.load();
    /**
     * The preset grid geometry below is set by initPresetPageResponsive and reused by hit tests
     * and drawing, which repeat the same card formula with a 6-pixel gap.
     */
    private int presetColumns;
    private int presetRows;
    private int presetsPerPage;
    private int presetPageIndex;
    private int presetFirst;
    private int presetCardW;
    private int presetCardH;
    private int presetAreaX;
    private int presetAreaY;
    private String presetHeaderTitle = "Saved Hat Presets";
    private int presetHeaderButtonX;
    private int presetHeaderButtonWidth;
    /**
     * Two-click confirmation state: the absolute preset index and action code armed by a first
     * click, and the epoch millisecond at which the arming lapses; -1 means nothing is armed.
     */
    private int confirmingPreset = -1;
    private int confirmingAction = -1;
    private long confirmUntil;
    private final List<class_4185> filters = new ArrayList<>();
    private final List<class_4185> slots = new ArrayList<>();
    private final List<class_4185> previewButtons = new ArrayList<>();
    private Filter filter = Filter.ALL;
    /**
     * First visible grid row; render clamps it through clampScrollRow every frame, because
     * filtering or searching can shrink the list.
     */
    private int scrollRow;
    /**
     * Index of the equipped-hat slot that Equip and Store target; method_25426 keeps it below the
     * number of slot buttons.
     */
    private int selectedSlot;
    /**
     * Registry id string of the selected hat, or null when the grid has no hats.
     */
    private String selectedKey;
    /**
     * Key of the grid cell under the mouse; together with hoverStarted it delays hat and category
     * tooltips by 700 ms.
     */
    private String hoveredKey;
    private String message = "";
    private String messageTooltip = "";
    private long hoverStarted;
    /**
     * True from send or presetAction until refresh; while set, action buttons get field_22763 =
     * false and send refuses further requests.
     */
    private boolean pending;
    /**
     * dragging tracks a left-button drag on the catalogue preview; draggingPresetIndex holds the
     * absolute index of the preset card being dragged, or -1.
     */
    private boolean dragging;
    private int draggingPresetIndex = -1;
    private double lastX;
    /**
     * Preview orientation in degrees; pitch stays within ±90 and wrapDegrees keeps yaw within
     * [-180, 180).
     */
    private double yaw = -40.0D;
    private double pitch = -15.0D;
    /**
     * currentZoom eases toward targetZoom in updatePreviewZoom; both multiply the adaptive preview
     * scale.
     */
    private double currentZoom = 2.0D;
    private double targetZoom = 2.0D;
    /**
     * Despite the axis names, previewVelocityX holds the pitch rate and previewVelocityY the yaw
     * rate, both in degrees per second.
     */
    private double previewVelocityX;
    private double previewVelocityY;
    /**
     * Clock for drag velocity sampling and for momentum integration; a zero
     * lastPreviewUpdateMillis means no update has happened yet.
     */
    private long lastPreviewDragSampleMillis;
    private long lastPreviewUpdateMillis;
    private boolean previewMomentumActive;
    private long lastZoomUpdate;
    /**
     * Preview entity, created once a world exists and reused; previewKey is the signature of the
     * last configuration, and null forces updatePreview to reconfigure.
     */
    private HatDisplay preview;
    private String previewKey;
    private boolean playerPreviewMode;
    /**
     * Left panel rectangle, set by layout.
     */
    private int lx;
    private int ly;
    private int lw;
    private int lh;
    /**
     * Right panel rectangle, set by layout.
     */
    private int rx;
    private int ry;
    private int rw;
    private int rh;
    /**
     * Clipped grid rectangle inside the right panel, set by layout from CatalogueLayoutMath.
     */
    private int gx;
    private int gy;
    private int gw;
    private int gh;
    /**
     * columns and gridRows give the visible grid size in cells; previewTop is the top of the
     * catalogue preview box, which moves down when the preset button drops a row.
     */
    private int columns;
    private int gridCell;
    private int gridRows;
    private int previewTop;
    /**
     * Ratio between the virtual canvas and native window coordinates; render scales the pose by it
     * and input converts back through toVirtual.
     */
    private double virtualScale = 1D;
    private int nativeWidth;
    private int nativeHeight;

    public CatalogueScreen() {
        super(class_2561.method_43471("screen.simplehats_acquired_taste.title"));
    }

    /**
     * Rebuilds every control from scratch, whenever the page is opened, switched or paged.
     * updateVirtualCanvas and layout run first because every position below derives from the panel
     * fields. The search text is read before method_37067 and written into the new field, so
     * typing survives a rebuild. On the preset page, building hands off to
     * initPresetPageResponsive and nothing of the catalogue page is created.
     */
    @Override
    protected void method_25426() {
        updateVirtualCanvas();
        layout();
        if (presetPreviewBridge != null) presetPreviewBridge.resetInteraction();
        String query = search == null ? "" : search.method_1882();
        method_37067();
        filters.clear();
        slots.clear();
        previewButtons.clear();
        presetNames.clear();
        presetButtons.clear();
        // If preset support went away, fall back to the catalogue page rather than build a page
        // with no data.
        if (!presetsAvailable()) presetPage = false;
        if (presetPage) {
            initPresetPageResponsive();
            return;
        }
        // The preset button is 48 to 100 pixels wide and sits at the top right of the left panel.
        // If that would overlap the "Selected hat" title, it drops to a second row. For example,
        // lw 104 gives width 84 at presetX = lx + 10, which always overlaps, so it moves to ly +
        // 29. layout repeats this test to push previewTop down to ly + 52, so the two must stay in
        // step.
        int presetButtonWidth = Math.min(100, Math.max(48, lw - 20));
        int presetX = lx + lw - presetButtonWidth - 10;
        int presetY = ly + 5;
        // Falls back to the short label when the full text would not fit inside the button minus 6
        // pixels of padding.
        String presetLabel = field_22793.method_27525(class_2561.method_43470("Saved Presets")) <= presetButtonWidth - 6 ? "Saved Presets" : "Presets";
        if (presetX < lx + 10 + field_22793.method_27525(class_2561.method_43470("Selected hat")) + 6) {
            presetX = lx + 10;
            presetY = ly + 29;
        }
        // pageButton stays null without preset support; applyCatalogueTooltips and
        // updatePresetButtons check for that.
        pageButton = presetsAvailable() ? method_37063(class_4185.method_46430(class_2561.method_43470(presetLabel), b -> {
            presetPage = true;
            resetPresetConfirmation();
            method_25426();
        }).method_46434(presetX, presetY, presetButtonWidth, 20).method_46431()) : null;
        if (presetsAvailable()) method_37063(class_4185.method_46430(class_2561.method_43470("Tweak Hats"), b -> presetPreviewBridge.openPlayerTweaks())
                .method_46436(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.tweak")))
                .method_46434(rx + rw - 88, ry + 5, 78, 20)
                .method_46431());
        // The search field is at least 80 wide and leaves 125 pixels on the right for the 98-wide
        // sort button and its gaps.
        search = method_37063(new class_342(field_22793, rx + 10, ry + 30, Math.max(80, rw - 125), 20, class_2561.method_43470("Search hats")));
        search.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.search")));
        search.method_47404(class_2561.method_43470("Search hats..."));
        search.method_1852(query);
        // Every edit resets scrolling and revalidates the selection, so the selected hat is always
        // one the new filter still shows.
        search.method_1863(v -> {
            scrollRow = 0;
            ensureSelection();
        });
        sortButton = method_37063(class_4185.method_46430(class_2561.method_43470("Sort"), b -> cycleSort())
                .method_46434(rx + rw - 108, ry + 30, 98, 20)
                .method_46431());
        // Four filter tabs share the panel width with 3-pixel gaps; for example rw 400 gives
        // 92-pixel tabs spanning 377 pixels from rx + 10. The minimum of 38 can make them overrun
        // a narrow panel.
        int tab = Math.max(38, (rw - 29) / 4);
        for (int i = 0; i < Filter.values().length; i++) {
            Filter f = Filter.values()[i];
            // f is a fresh variable on each pass, so each lambda sets its own filter.
            filters.add(method_37063(class_4185.method_46430(class_2561.method_43470(label(f)), b -> {
                filter = f;
                scrollRow = 0;
                ensureSelection();
            }).method_46434(rx + 10 + i * (tab + 3), ry + 54, tab, 20).method_46431()));
        }
        // Three slot buttons only when the bridge supports player preview, otherwise one.
        // selectedSlot is clamped so a rebuild with fewer slots cannot leave it out of range.
        int slotCount = cataloguePreviewBridge.supportsPlayerPreview() ? 3 : 1;
        selectedSlot = Math.min(selectedSlot, slotCount - 1);
        // Slot buttons split the panel width minus 20 with 4-pixel gaps, at least 50 each; e.g. rw
        // 296 with three slots gives (296 - 20 - 8) / 3 = 89.
        int sw = Math.max(50, (rw - 20 - (slotCount - 1) * 4) / slotCount);
        for (int i = 0; i < slotCount; i++) {
            // Copied into a final local so each lambda captures its own slot number.
            int slot = i;
            slots.add(method_37063(class_4185.method_46430(class_2561.method_43470("Hat " + (i + 1)), b -> {
                selectedSlot = slot;
                updateControls();
            }).method_46434(rx + 10 + i * (sw + 4), ry + rh - 47, sw, 22).method_46431()));
        }
        // The bottom action row holds three equal buttons, each a third of the panel width minus
        // two 4-pixel gaps, at least 32.
        int actionY = ry + rh - 23;
        int actionGap = 4;
        int actionWidth = Math.max(32, (rw - 20 - actionGap * 2) / 3);
        int actionX = rx + 10;
        equipButton = method_37063(class_4185.method_46430(class_2561.method_43470("Equip"), b -> send(CatalogueProtocol.EQUIP, selectedSlot, selectedKey))
                .method_46434(actionX, actionY, actionWidth, 20)
                .method_46431());
        // send drops calls whose key is null, so Store passes an empty string rather than null;
        // Withdraw always sends slot 0.
        storeButton = method_37063(class_4185.method_46430(class_2561.method_43470("Store"), b -> send(CatalogueProtocol.STORE_EQUIPPED, selectedSlot, ""))
                .method_46434(actionX + actionWidth + actionGap, actionY, actionWidth, 20)
                .method_46431());
        withdrawButton = method_37063(class_4185.method_46430(class_2561.method_43470("Withdraw"), b -> send(CatalogueProtocol.WITHDRAW, 0, selectedKey))
                .method_46434(actionX + (actionWidth + actionGap) * 2, actionY, actionWidth, 20)
                .method_46431());
        int previewButtonY = ly + lh - 40;
        int previewButtonGap = 4;
        // With player preview the bottom row of the left panel is split between Favorite and View;
        // otherwise Favorite takes the full width.
        int previewButtonWidth = cataloguePreviewBridge.supportsPlayerPreview()
                ? Math.max(20, (lw - 20 - previewButtonGap) / 2)
                : lw - 20;
        favoriteButton = method_37063(class_4185.method_46430(class_2561.method_43470("Favorite"), b -> toggleFavorite())
                .method_46434(lx + 10, previewButtonY, previewButtonWidth, 20)
                .method_46431());
        if (cataloguePreviewBridge.supportsPlayerPreview()) {
            viewButton = method_37063(class_4185.method_46430(class_2561.method_43470("View: Hat"), b -> {
                        // Clearing previewKey makes updatePreview reconfigure the entity on the
                        // next frame in the new mode.
                        playerPreviewMode = !playerPreviewMode;
                        previewKey = null;
                        updateControls();
                    })
                    .method_46436(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.player_preview")))
                    .method_46434(lx + 10 + previewButtonWidth + previewButtonGap, previewButtonY, previewButtonWidth, 20)
                    .method_46431());
        } else {
            playerPreviewMode = false;
            viewButton = null;
        }
        // addPreviewButton keeps only actions -2 and 2 and computes its own position, so these
        // calls yield just a minus and a plus zoom button.
        addPreviewButton("L", -1, lx + 8, ly + lh - 70);
        addPreviewButton("R", 1, lx + 38, ly + lh - 70);
        addPreviewButton("0", 0, lx + 68, ly + lh - 70);
        addPreviewButton("−", -2, lx + lw - 88, ly + lh - 70);
        addPreviewButton("+", 2, lx + lw - 58, ly + lh - 70);
        addPreviewButton("0", 3, lx + lw - 28, ly + lh - 70);
        // Selection is settled before updateControls, because the button flags depend on
        // selectedKey.
        applyCatalogueTooltips();
        ensureSelection();
        updateControls();
        updatePresetButtons();
    }

    /**
     * Builds the preset page: a header with title, Catalogue button, Tweak Hats button and page
     * arrows, above a fixed 3 by 2 grid of cards. When the span from the title to the panel's
     * right edge is under 430 pixels, the header becomes compact and the buttons and cards move
     * down by one row. Each card gets a name field and Save, Wear and Clear buttons. The card
     * geometry is kept in fields that the hit tests and drawing repeat.
     */
    private void initPresetPageResponsive() {
        int panelRight = rx + rw;
        // Left edge of the "<" arrow, which sits 126 pixels from the right edge; the title and
        // header button must fit left of it.
        int headerNavLeft = panelRight - 126;

        int titleX = lx + 10;
        // uiDensity is fixed at 1, so this evaluates to 90.
        int buttonWidth = Math.min(100, Math.max(48,
                (int) Math.round(90 * uiDensity())));

        int fullTitleWidth = field_22793.method_27525(class_2561.method_43470("Saved Hat Presets"));
        int shortTitleWidth = field_22793.method_27525(class_2561.method_43470("Presets"));

        // Room left for the title once the header button and 16 pixels of gaps are reserved; the
        // long title is used only if it fits in full.
        int availableTitleWidth = headerNavLeft - titleX - buttonWidth - 16;

        boolean compactHeader =
                panelRight - titleX < 430;

        presetHeaderTitle =
                availableTitleWidth >= fullTitleWidth
                        ? "Saved Hat Presets"
                        : "Presets";

        int titleWidth =
                presetHeaderTitle.equals("Saved Hat Presets")
                        ? fullTitleWidth
                        : shortTitleWidth;

        // The header button fills the space between the title end plus 8 and the arrows, never
        // wider than buttonWidth and never narrower than 48. The minimum of 48 wins even when less
        // room is left.
        presetHeaderButtonWidth = Math.min(
                buttonWidth,
                Math.max(
                        48,
                        headerNavLeft - titleX - titleWidth - 8
                )
        );

        presetHeaderButtonX =
                titleX + titleWidth + 8;

        pageButton = method_37063(class_4185.method_46430(
                        class_2561.method_43470("Catalogue"),
                        b -> {
                            presetPage = false;
                            resetPresetConfirmation();
                            method_25426();
                        }
                )
                .method_46434(
                        presetHeaderButtonX,
                        ly + (compactHeader ? 29 : 5),
                        presetHeaderButtonWidth,
                        20
                )
                .method_46431());

        if (presetsAvailable()) {
            method_37063(class_4185.method_46430(
                            class_2561.method_43470("Tweak Hats"),
                            b -> presetPreviewBridge.openPlayerTweaks()
                    )
                    .method_46436(class_7919.method_47407(class_2561.method_43471(
                            "tooltip.simplehats_acquired_taste.tweak")))
                    .method_46434(
                            compactHeader
                                    ? panelRight - 90
                                    : panelRight - 210,
                            ly + (compactHeader ? 29 : 7),
                            78,
                            18
                    )
                    .method_46431());
        }

        int totalW = panelRight - lx - 20;
        // Height available for the cards: the compact header uses 67 pixels of the panel height
        // and the normal one 45.
        int totalH = lh - (compactHeader ? 67 : 45);
        int gap = 6;

        presetColumns = 3;
        presetRows = 2;
        presetsPerPage = presetColumns * presetRows;

        // The stored first visible preset is snapped down to a page boundary and capped at the
        // last page, then written back. With six per page, a stored 8 becomes page 1 and
        // presetFirst 6.
        int first = CatalogueClientState.presetFirstVisible();

        presetPageIndex = Math.min(
                (HatPreset.PRESET_COUNT - 1) / presetsPerPage,
                first / presetsPerPage
        );

        presetFirst = presetPageIndex * presetsPerPage;

        CatalogueClientState.setPresetFirstVisible(
                presetFirst
        );

        // Cards first split the space evenly, then are held to an aspect range. Width is at most
        // 1.45 × height, then height at most width / 0.68. For example totalW 900 and totalH 300
        // give 296 by 147; the width cap cuts that to 213, and 213 / 0.68 = 313 leaves the height
        // at 147.
        presetCardW = Math.max(
                40,
                (totalW - (presetColumns - 1) * gap)
                        / presetColumns
        );

        presetCardH = Math.max(
                46,
                (totalH - (presetRows - 1) * gap)
                        / presetRows
        );

        if (presetCardW > (int)Math.floor(
                presetCardH * 1.45D)) {
            presetCardW = (int)Math.floor(
                    presetCardH * 1.45D);
        }

        if (presetCardH > (int)Math.floor(
                presetCardW / 0.68D)) {
            presetCardH = (int)Math.floor(
                    presetCardW / 0.68D);
        }

        int contentW = presetColumns * presetCardW
                + (presetColumns - 1) * gap;

        int contentH = presetRows * presetCardH
                + (presetRows - 1) * gap;

        // Space left over after the aspect caps is split evenly on both sides, so the card block
        // is centred.
        presetAreaX = lx + 10
                + Math.max(
                0,
                (totalW - contentW) / 2
        );

        presetAreaY =
                ly + (compactHeader ? 58 : 36)
                        + Math.max(
                        0,
                        (totalH - contentH) / 2
                );

        // Both arrows sit at fixed offsets from the right edge; drawPresetPage centres the page
        // label at 68 from the edge, between them.
        previousPresetPage = method_37063(
                class_4185.method_46430(
                                class_2561.method_43470("<"),
                                b -> changePresetPage(-1)
                        )
                        .method_46434(
                                rx + rw - 126,
                                ly + 7,
                                24,
                                18
                        )
                        .method_46431()
        );

        nextPresetPage = method_37063(
                class_4185.method_46430(
                                class_2561.method_43470(">"),
                                b -> changePresetPage(1)
                        )
                        .method_46434(
                                rx + rw - 34,
                                ly + 7,
                                24,
                                18
                        )
                        .method_46431()
        );

        // Arrow flags follow the page bounds, and changePresetPage clamps as well.
        previousPresetPage.field_22763 =
                presetPageIndex > 0;

        nextPresetPage.field_22763 =
                presetPageIndex
                        < (HatPreset.PRESET_COUNT - 1)
                        / presetsPerPage;

        // The loop stops at PRESET_COUNT, so the last page can hold fewer than six cards.
        for (int local = 0;
             local < presetsPerPage
                     && presetFirst + local < HatPreset.PRESET_COUNT;
             local++) {

            int index = presetFirst + local;

            int x = presetAreaX
                    + (local % presetColumns)
                    * (presetCardW + gap);

            int y = presetAreaY
                    + (local / presetColumns)
                    * (presetCardH + gap);

            HatPreset preset =
                    CatalogueClientState
                            .presets()
                            .get(index);

            class_342 name = method_37063(
                    new class_342(
                            field_22793,
                            x + 4,
                            y + 4,
                            presetCardW - 8,
                            18,
                            class_2561.method_43470("Preset name")
                    )
            );

            name.method_1880(32);
            name.method_1852(preset.name());
            presetNames.add(name);

            // Three buttons per card, each (cardW - 12) / 3 wide with a minimum of 24, placed at x
            // + 4, x + 6 + bw and x + 8 + 2bw. Their order must match the i % 3 mapping in
            // updatePresetButtons.
            int bw =
                    Math.max(
                            24,
                            (presetCardW - 12) / 3
                    );

            presetButtons.add(method_37063(
                    class_4185.method_46430(
                                    class_2561.method_43470("Save"),
                                    b -> presetAction(CatalogueProtocol.PRESET_SAVE, index)
                            )
                            .method_46434(
                                    x + 4,
                                    y + presetCardH - 23,
                                    bw,
                                    19
                            )
                            .method_46431()
            ));

            presetButtons.add(method_37063(
                    class_4185.method_46430(
                                    class_2561.method_43470("Wear"),
                                    b -> presetAction(CatalogueProtocol.PRESET_MATCH, index)
                            )
                            .method_46434(
                                    x + 6 + bw,
                                    y + presetCardH - 23,
                                    bw,
                                    19
                            )
                            .method_46431()
            ));

            presetButtons.add(method_37063(
                    class_4185.method_46430(
                                    class_2561.method_43470("Clear"),
                                    b -> presetAction(CatalogueProtocol.PRESET_CLEAR, index)
                            )
                            .method_46434(
                                    x + 8 + bw * 2,
                                    y + presetCardH - 23,
                                    bw,
                                    19
                            )
                            .method_46431()
            ));
        }
    }

    /**
     * Preset features need both the state flag from CatalogueClientState and a loaded preview
     * bridge.
     */
    private boolean presetsAvailable() { return CatalogueClientState.shohPresetsAvailable() && presetPreviewBridge != null; }

    /**
     * Moves one page, clamped to the valid range, so clicks past either end do nothing. The new
     * first index goes into client state before the rebuild because initPresetPageResponsive reads
     * it from there.
     */
    private void changePresetPage(int direction) {
        int max = (HatPreset.PRESET_COUNT - 1) / presetsPerPage;
        int next = Math.max(0, Math.min(max, presetPageIndex + direction));
        if (next != presetPageIndex) {
            CatalogueClientState.setPresetFirstVisible(next * presetsPerPage);
            resetPresetConfirmation();
            method_25426();
        }
    }

    private void resetPresetConfirmation() {
        confirmingAction = -1;
        confirmingPreset = -1;
        confirmUntil = 0;
    }

    /**
     * Runs a preset action behind two clicks when it is destructive. Wear and Clear always count
     * as destructive, and Save counts only when the target preset is not empty, since saving would
     * overwrite it. The first click arms the index and action for 2000 ms and relabels that button
     * "Really?". A second click on the same pair within the window sends it. For example, Clear on
     * preset 4 at t = 1000 arms until 3000; a click at 2500 sends, while a click at 3500 arms
     * again.
     */
    private void presetAction(int action, int index) {
        long now = System.currentTimeMillis();
        boolean destructive = action != CatalogueProtocol.PRESET_SAVE || !CatalogueClientState.presets().get(index).empty();
        if (destructive && (confirmingPreset != index || confirmingAction != action || now > confirmUntil)) {
            confirmingPreset = index;
            confirmingAction = action;
            confirmUntil = now + 2000L;
            updatePresetButtons();
            return;
        }
        confirmingAction = -1;
        confirmingPreset = -1;
        pending = true;
        // Save sends the name typed in that card's field, found by its position on the page; other
        // actions send an empty string.
        AcquiredTasteFabricClient.send(action, index, action == CatalogueProtocol.PRESET_SAVE ? presetNames.get(index - presetFirst).method_1882() : "");
        updatePresetButtons();
    }

    /**
     * Relabels and re-flags the preset buttons. render calls it every frame on the preset page, so
     * an expired confirmation is cleared first and a "Really?" label reverts once its 2 s pass.
     */
    private void updatePresetButtons() {
        long now = System.currentTimeMillis();
        if (now > confirmUntil) resetPresetConfirmation();

        if (presetPage && pageButton != null)
            pageButton.method_47400(class_7919.method_47407(
                    class_2561.method_43471("tooltip.simplehats_acquired_taste.catalogue")));

        if (previousPresetPage != null)
            previousPresetPage.method_47400(class_7919.method_47407(
                    class_2561.method_43471("tooltip.simplehats_acquired_taste.previous_page")));

        if (nextPresetPage != null)
            nextPresetPage.method_47400(class_7919.method_47407(
                    class_2561.method_43471("tooltip.simplehats_acquired_taste.next_page")));

        for (int i = 0; i < presetButtons.size(); i++) {
            // Action and label come from the button's position within its card's triple, matching
            // the Save, Wear, Clear build order.
            int action = i % 3 == 0 ? CatalogueProtocol.PRESET_SAVE : i % 3 == 1 ? CatalogueProtocol.PRESET_MATCH : CatalogueProtocol.PRESET_CLEAR;
            String label = i % 3 == 0 ? "Save" : i % 3 == 1 ? "Wear" : "Clear";
            // i / 3 is the card's position on the page; adding presetFirst gives the absolute
            // index that confirmingPreset stores.
            presetButtons.get(i).method_25355(class_2561.method_43470(
                    confirmingPreset == presetFirst + i / 3 && confirmingAction == action ? "Really?" : label));
            presetButtons.get(i).method_47400(class_7919.method_47407(class_2561.method_43471(
                    i % 3 == 0 ? "tooltip.simplehats_acquired_taste.preset_save"
                            : i % 3 == 1 ? "tooltip.simplehats_acquired_taste.preset_wear"
                            : "tooltip.simplehats_acquired_taste.preset_clear")));
            presetButtons.get(i).field_22763 = !pending;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();

        // On the preset page the same name tooltip is set on every card's field each time this
        // runs.
        if (presetPage) {
            class_7919 tooltip = class_7919.method_47407(
                    class_2561.method_43471(
                            "tooltip.simplehats_acquired_taste.preset_name")
            );

            for (class_342 name : presetNames) {
                name.method_47400(tooltip);
            }
        }
    }

    /**
     * Reads the native window size and the GUI scale option and gets virtualScale from
     * CatalogueLayoutMath. It then overwrites the screen's width and height fields with virtual
     * dimensions, so layout and the full-screen fills work in virtual units.
     */
    private void updateVirtualCanvas() {
        class_310 client = class_310.method_1551();
        nativeWidth = client.method_22683().method_4486();
        nativeHeight = client.method_22683().method_4502();
        virtualScale = CatalogueLayoutMath.virtualScaleFactor(
                client.field_1690.method_42474().method_41753(), client.method_22683().method_4495());
        field_22789 = CatalogueLayoutMath.virtualDimension(nativeWidth, virtualScale);
        field_22790 = CatalogueLayoutMath.virtualDimension(nativeHeight, virtualScale);
    }

    private double toVirtual(double coordinate) {
        return CatalogueLayoutMath.virtualCoordinate(coordinate, virtualScale);
    }

    /**
     * Scissor bounds are converted back with the same scale instead of being passed as raw virtual
     * coordinates.
     */
    private int scissorStart(int coordinate) {
        return CatalogueLayoutMath.scissorStart(coordinate, virtualScale);
    }

    private int scissorEnd(int coordinate) {
        return CatalogueLayoutMath.scissorEnd(coordinate, virtualScale);
    }

    /**
     * Splits the virtual canvas into two panels and a grid. The margin is width / 40, clamped to
     * 8..24, and the panels run from y 22 down to 12 above the bottom, at least 160 tall. The left
     * panel is a third of the usable width, clamped to 104..260. For example, width 480 gives
     * margin 12, usable width 456, lw 152, rw 296, lx 12 and rx 172. render calls this every frame
     * so the geometry follows size changes.
     */
    private void layout() {
        int m = Math.max(8, Math.min(24, field_22789 / 40));
        int top = 22;
        int bottom = Math.max(top + 160, field_22790 - 12);
        int aw = Math.max(260, field_22789 - m * 2);
        lw = Math.max(104, Math.min(260, aw / 3));
        rw = aw - lw - 8;
        lx = m;
        rx = lx + lw + 8;
        ry = top;
        ly = top;
        lh = rh = bottom - top;
        // The grid starts 76 below the panel top, under the search row and filter tabs, and ends
        // one pixel above the slot row. Its width leaves 28 pixels of panel for padding and the
        // scrollbar. CatalogueLayoutMath turns the available size into a cell count and a snapped
        // extent.
        int availableGridX = rx + 10;
        int availableGridW = Math.max(100, rw - 28);
        gy = ry + 76;
        int slotRowY = ry + rh - 47;
        gridCell = CELL;
        columns = CatalogueLayoutMath.gridCount(availableGridW, 3);
        gw = CatalogueLayoutMath.snappedGridExtent(availableGridW, 3);
        gx = CatalogueLayoutMath.centeredGridStart(availableGridX, availableGridW, gw);
        int availableGridH = Math.max(1, slotRowY - gy - 1);
        gridRows = CatalogueLayoutMath.gridCount(availableGridH, 1);
        gh = CatalogueLayoutMath.snappedGridExtent(availableGridH, 1);
        // The same overlap test as in method_25426: when the preset button drops to a second row,
        // the preview box starts lower to clear it.
        previewTop = ly + 28;
        if (!presetPage && presetsAvailable()) {
            int pw = Math.min(100, Math.max(48, lw - 20));
            int px = lx + lw - pw - 10;
            if (px < lx + 10 + field_22793.method_27525(class_2561.method_43470("Selected hat")) + 6) previewTop = ly + 52;
        }
    }

    private double uiDensity() { return 1.0D; }

    private String label(Filter f) { return switch (f) { case ALL -> "All"; case ACQUIRED -> "Acquired"; case MISSING -> "Missing"; case FAVORITES -> "Favorites"; }; }

    /**
     * Builds one zoom button of 17 pixels, right-aligned in the preview's top corner: plus at lx +
     * lw - 30, minus 19 pixels further left. With lx 12 and lw 152 these are x 134 and 115. The
     * label and click direction come from the sign of action, and the x, y and text arguments are
     * not used.
     */
    private void addPreviewButton(String text, int action, int x, int y) {
        if (action != -2 && action != 2) return;
        int size = 17;
        int top = previewTop + 3;
        int plusX = lx + lw - size - 13;
        int buttonX = action < 0 ? plusX - size - 2 : plusX;
        previewButtons.add(method_37063(class_4185.method_46430(
                        class_2561.method_43470(action < 0 ? "-" : "+"),
                        b -> adjustPreviewZoom(action < 0 ? -1 : 1))
                .method_46434(buttonX, top, size, size)
                .method_46431()));
    }

    /**
     * Tooltips follow build order. The filter keys are in Filter's declaration order, which is
     * also tab order, and the first preview button gets the zoom-out text because the minus button
     * is added first.
     */
    private void applyCatalogueTooltips() {
        if (pageButton != null)
            pageButton.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.presets")));
        if (sortButton != null)
            sortButton.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.sort")));
        if (favoriteButton != null)
            favoriteButton.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.favorite")));
        if (equipButton != null)
            equipButton.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.equip")));
        if (storeButton != null)
            storeButton.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.store")));
        if (withdrawButton != null)
            withdrawButton.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.withdraw")));
        String[] filterKeys = {"filter_all", "filter_acquired", "filter_missing", "filter_favorites"};
        for (int i = 0; i < filters.size() && i < filterKeys.length; i++)
            filters.get(i).method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste." + filterKeys[i])));
        for (class_4185 slot : slots)
            slot.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simplehats_acquired_taste.slot")));
        for (int i = 0; i < previewButtons.size(); i++)
            previewButtons.get(i).method_47400(class_7919.method_47407(class_2561.method_43471(i == 0
                    ? "tooltip.simplehats_acquired_taste.preview_zoom_out"
                    : "tooltip.simplehats_acquired_taste.preview_zoom_in")));
    }

    public void refresh(String value) { refresh(value, value); }

    /**
     * Takes a status message, clears pending and refreshes whichever page is showing. The tooltip
     * defaults to the message itself. Preset name fields are rewritten from client state only when
     * their method_25370() check, the same one hasFocusedTextInput uses, is false. If presets
     * became unavailable, the screen returns to the catalogue page.
     */
    public void refresh(String value, String tooltip) {
        message = value == null ? "" : value;
        messageTooltip = tooltip == null ? message : tooltip;
        pending = false;
        if (presetPage) {
            if (!presetsAvailable()) {
                presetPage = false;
                method_25426();
                return;
            }
            for (int i = 0; i < presetNames.size(); i++)
                if (!presetNames.get(i).method_25370())
                    presetNames.get(i).method_1852(CatalogueClientState.presets().get(presetFirst + i).name());
            updatePresetButtons();
        } else {
            ensureSelection();
            updateControls();
        }
    }

    public boolean isPresetPage() { return presetPage; }

    public boolean canOpenPresetPage() { return presetsAvailable(); }

    /**
     * openCataloguePage and openPresetPage rebuild only when the page actually changes, and both
     * drop any armed confirmation.
     */
    public void openCataloguePage() {
        if (presetPage) {
            presetPage = false;
            resetPresetConfirmation();
            method_25426();
        }
    }

    public void openPresetPage() {
        if (presetsAvailable() && !presetPage) {
            presetPage = true;
            resetPresetConfirmation();
            method_25426();
        }
    }

    /**
     * Sort mode lives in shared client state, so it survives reopening the screen; scrolling
     * restarts at the top for the new order.
     */
    private void cycleSort() {
        CatalogueClientState.setSortMode(CatalogueClientState.sortMode().next());
        scrollRow = 0;
        updateControls();
    }

    /**
     * The slot argument carries the new state: 1 to add a favorite, 0 to remove it, based on the
     * current client state.
     */
    private void toggleFavorite() {
        if (selectedKey == null || pending) return;
        send(CatalogueProtocol.SET_FAVORITE, CatalogueClientState.isFavorite(selectedKey) ? 0 : 1, selectedKey);
    }

    /**
     * Moves the zoom target by 0.1 and rounds it to one decimal, so repeated steps cannot pile up
     * float error, within 0.5..2.5. For example 2.0 becomes 2.1, and at 2.5 a further step stays
     * at 2.5. currentZoom then eases toward it.
     */
    private void adjustPreviewZoom(int direction) {
        if (direction == 0) return;
        targetZoom = clamp(Math.round((targetZoom + direction * 0.1D) * 10.0D) / 10.0D, 0.5D, 2.5D);
        lastZoomUpdate = System.currentTimeMillis();
    }

    /**
     * Eases currentZoom toward the target by 1 - exp(-12 × seconds). A 16 ms frame closes about
     * 17.5% of the gap, and elapsed is capped at 0.25 s, which closes 95%. The first call only
     * records the time, and a gap under 0.0005 snaps to the target.
     */
    private void updatePreviewZoom() {
        long now = System.currentTimeMillis();
        if (lastZoomUpdate == 0) { lastZoomUpdate = now; return; }
        double elapsed = Math.max(0.0D, Math.min(0.25D, (now - lastZoomUpdate) / 1000.0D));
        lastZoomUpdate = now;
        double blend = 1.0D - Math.exp(-12.0D * elapsed);
        currentZoom += (targetZoom - currentZoom) * blend;
        if (Math.abs(targetZoom - currentZoom) < 0.0005D) currentZoom = targetZoom;
    }

    /**
     * Refreshes button labels and flags from the selection and shared state; render calls it every
     * frame. Equip needs a selected hat that is either counted in client state or found by
     * hasPhysicalSource. Store needs a non-empty stack in the selected slot, and Withdraw needs a
     * positive count. Every action flag is off while pending.
     */
    private void updateControls() {
        if (favoriteButton != null) { favoriteButton.method_25355(class_2561.method_43470(selectedKey != null && CatalogueClientState.isFavorite(selectedKey) ? "Favorited" : "Favorite")); favoriteButton.field_22763 = selectedKey != null && !pending; }
        if (viewButton != null) { viewButton.method_25355(class_2561.method_43470(playerPreviewMode ? "View: Player" : "View: Hat")); viewButton.field_22763 = selectedKey != null; }
        int selectedCount = selectedKey == null ? 0 : CatalogueClientState.counts().getOrDefault(selectedKey, 0);
        if (equipButton != null) { equipButton.field_22763 = selectedKey != null && (selectedCount > 0 || hasPhysicalSource(selectedKey)) && !pending; }
        if (storeButton != null) { storeButton.field_22763 = !equippedHat(equippedSlots(), selectedSlot).method_7960() && !pending; }
        if (withdrawButton != null) { withdrawButton.field_22763 = selectedCount > 0 && !pending; }
        if (sortButton != null) sortButton.method_25355(class_2561.method_43470("Sort: " + sortLabel()));
        ExpandedSimpleContainer equipped = equippedSlots();
        for (int i = 0; i < slots.size(); i++) slots.get(i).method_25355(class_2561.method_43470(slotName(equipped, i)));
    }

    private String slotName(ExpandedSimpleContainer equipped, int slot) {
        class_1799 stack = equippedHat(equipped, slot);
        return stack.method_7960() ? "Hat " + (slot + 1) : stack.method_7964().getString();
    }

    private String sortLabel() { return switch (CatalogueClientState.sortMode()) { case QUANTITY_OWNED -> "Qty Owned"; case ALPHABETICAL -> "A-Z"; case LOOT_BAG -> "Loot Bag"; }; }

    /**
     * Keeps the current selection if any hat cell in the grid still carries its key. Otherwise it
     * picks the first hat cell, skipping headers and padding, or null when the grid has no hats. A
     * changed selection also clears previewKey.
     */
    private void ensureSelection() {
        List<GridEntry> entries = gridEntries();
        if (selectedKey != null && entries.stream().anyMatch(e -> selectedKey.equals(e.hoverKey) && e.hat != null)) return;
        selectedKey = entries.stream().filter(e -> e.hat != null).map(e -> e.hat.key).findFirst().orElse(null);
        previewKey = null;
    }

    /**
     * Builds a new list on each call from the full hat registry. The filter decides which hats
     * show, and the search matches a trimmed, lowercase needle as a substring of either the
     * registry key or the lowercase display name. The list is then sorted by the current mode.
     * gridEntries, drawPreview and drawFooter each call it during a frame.
     */
    private List<HatView> hats() {
        String needle = search == null ? "" : search.method_1882().toLowerCase(Locale.ROOT).trim();
        List<HatView> list = new ArrayList<>();
        for (HatItem item : SimpleHatsCommon.MOD_REGISTRY.getHatList()) {
            String key = class_7923.field_41178.method_10221(item).toString();
            class_1799 stack = new class_1799(item);
            String name = stack.method_7964().getString();
            int count = CatalogueClientState.counts().getOrDefault(key, 0);
            boolean show = switch (filter) { case ALL -> true; case ACQUIRED -> count > 0; case MISSING -> count == 0; case FAVORITES -> CatalogueClientState.isFavorite(key); };
            // && binds tighter than ||: a hat is skipped when the filter hides it, or when the
            // needle is non-empty and matches neither key nor name.
            if (!show || !needle.isEmpty() && !key.contains(needle) && !name.toLowerCase(Locale.ROOT).contains(needle)) continue;
            list.add(new HatView(key, name, stack, count, CatalogueClientState.isFavorite(key), item.getHatEntry()));
        }
        // Ties on name are broken by registry key, so hats with equal names keep a fixed order.
        Comparator<HatView> alpha = Comparator.comparing((HatView h) -> h.name.toLowerCase(Locale.ROOT)).thenComparing(h -> h.key);
        if (CatalogueClientState.sortMode() == CatalogueClientState.SortMode.QUANTITY_OWNED)
            list.sort(Comparator.comparingInt((HatView h) -> h.count).reversed().thenComparing(alpha));
        else if (CatalogueClientState.sortMode() == CatalogueClientState.SortMode.LOOT_BAG)
            list.sort(Comparator.comparingInt((HatView h) -> bagGroup(h.entry)).thenComparing(alpha));
        else
            list.sort(alpha);
        return list;
    }

    /**
     * Maps a hat to its loot-bag group. Groups 0 to 3 are the four listed rarities of hats with no
     * season, and 4 to 7 the four seasons. Group 8 takes hats with no entry, zero or negative
     * weight, a missing season or rarity, or any value not listed.
     */
    private static int bagGroup(HatEntry entry) {
        if (entry == null
                || entry.getHatWeight() <= 0
                || entry.getHatSeason() == null
                || entry.getHatRarity() == null) {
            return 8;
        }

        return switch (entry.getHatSeason()) {
            case EASTER -> 4;
            case SUMMER -> 5;
            case HALLOWEEN -> 6;
            case FESTIVE -> 7;
            case NONE -> switch (entry.getHatRarity()) {
                case field_8906 -> 0;
                case field_8907 -> 1;
                case field_8903 -> 2;
                case field_8904 -> 3;
                default -> 8;
            };
            default -> 8;
        };
    }

    /**
     * Without loot-bag sort the grid is just the hat list. With it, each non-empty group 0..8 is
     * padded to a row start, then given a header cell and its hats sorted by name and key, and
     * padded again to a row end. So every header begins a row and every group fills whole rows.
     * For example, with 5 columns a group of 7 hats gives 8 cells plus 2 padding, two rows.
     */
    private List<GridEntry> gridEntries() {
        List<HatView> hats = hats();
        if (CatalogueClientState.sortMode() != CatalogueClientState.SortMode.LOOT_BAG)
            return hats.stream().map(GridEntry::hat).toList();
        List<GridEntry> result = new ArrayList<>();
        for (int bag = 0; bag <= 8; bag++) {
            final int category = bag;
            List<HatView> group = hats.stream()
                    .filter(h -> bagGroup(h.entry) == category)
                    .sorted(Comparator.comparing((HatView h) -> h.name.toLowerCase(Locale.ROOT))
                            .thenComparing(h -> h.key))
                    .toList();
            if (group.isEmpty()) continue;
            while (result.size() % columns != 0)
                result.add(GridEntry.empty());
            // The header key "#bag" followed by the group number is parsed back by
            // drawCategoryTooltip with substring(4).
            result.add(GridEntry.header("#bag" + bag,
                    bagName(bag), new class_1799(bagItem(bag))));
            group.forEach(h -> result.add(GridEntry.hat(h)));
            while (result.size() % columns != 0)
                result.add(GridEntry.empty());
        }
        return result;
    }

    /**
     * Counts over the whole registry, ignoring the filter and search, and returns collected then
     * total.
     */
    private static int[] categoryProgress(int category) {
        int collected = 0;
        int total = 0;
        for (HatItem item : SimpleHatsCommon.MOD_REGISTRY.getHatList()) {
            if (bagGroup(item.getHatEntry()) != category) continue;
            total++;
            if (CatalogueClientState.counts().getOrDefault(
                    class_7923.field_41178.method_10221(item).toString(), 0) > 0)
                collected++;
        }
        return new int[]{collected, total};
    }

    /**
     * Group 8 has no bag item, so its name is a fixed text; bagItem falls back to the hat icon for
     * it.
     */
    private static String bagName(int index) {
        return index == 8 ? "Not in Loot Bags"
                : new class_1799(bagItem(index)).method_7964().getString();
    }

    private static class_1792 bagItem(int index) {
        return switch (index) {
            case 0 -> SimpleHatsCommon.MOD_REGISTRY.getHatBagCommon();
            case 1 -> SimpleHatsCommon.MOD_REGISTRY.getHatBagUncommon();
            case 2 -> SimpleHatsCommon.MOD_REGISTRY.getHatBagRare();
            case 3 -> SimpleHatsCommon.MOD_REGISTRY.getHatBagEpic();
            case 4 -> SimpleHatsCommon.MOD_REGISTRY.getHatBagEaster();
            case 5 -> SimpleHatsCommon.MOD_REGISTRY.getHatBagSummer();
            case 6 -> SimpleHatsCommon.MOD_REGISTRY.getHatBagHalloween();
            case 7 -> SimpleHatsCommon.MOD_REGISTRY.getHatBagFestive();
            default -> SimpleHatsCommon.MOD_REGISTRY.getHatIcon();
        };
    }

    /**
     * Drops the request when the key is null, another request is pending, or method_1562() returns
     * null. Otherwise it sets pending and refreshes the controls before sending, so the buttons
     * change state at once.
     */
    private void send(int action, int slot, String key) { if (key == null || pending || class_310.method_1551().method_1562() == null) return; pending = true; updateControls(); AcquiredTasteFabricClient.send(action, slot, key); }

    /**
     * Returns the absolute index of the preset card whose preview area holds the point, or -1. The
     * area runs 2 pixels in from each side, below the 23-pixel name row and above the 25-pixel
     * button row, matching the rectangle drawPresetContents renders into.
     */
    private int presetPreviewAt(double x, double y) {
        if (!presetPage || presetPreviewBridge == null) return -1;
        for (int local = 0; local < presetsPerPage && presetFirst + local < HatPreset.PRESET_COUNT; local++) {
            int px = presetAreaX + local % presetColumns * (presetCardW + 6);
            int py = presetAreaY + local / presetColumns * (presetCardH + 6);
            if (x >= px + 2 && x < px + presetCardW - 2 && y >= py + 23 && y < py + presetCardH - 25) return presetFirst + local;
        }
        return -1;
    }

    /**
     * Mouse-down order matters. Client hotkeys get the first chance unless a text field has focus,
     * then coordinates become virtual and the widgets get the next. A hit on a preset preview
     * starts a manual drag, and a hit on the catalogue preview starts a rotation drag. Otherwise a
     * grid click selects the hat under it; clicks on headers or padding are consumed without
     * changing the selection.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!hasFocusedTextInput() && AcquiredTasteFabricClient.handleScreenMouse(this, button)) return true;
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        if (super.method_25402(mouseX, mouseY, button)) return true;
        int presetIndex = presetPreviewAt(mouseX, mouseY);
        if (button == 0 && presetIndex >= 0) {
            draggingPresetIndex = presetIndex;
            presetPreviewBridge.beginManualDrag(presetIndex);
            return true;
        }
        // The catalogue preview and grid are hidden on the preset page.
        if (presetPage) return false;
        if (button == 0 && inPreview(mouseX, mouseY)) {
            long now = class_156.method_658();
            // Momentum up to this moment is applied before it is cancelled, so the preview does
            // not jump back.
            updatePreviewMotion(now);
            dragging = true;
            previewMomentumActive = false;
            previewVelocityX = 0.0D;
            previewVelocityY = 0.0D;
            lastPreviewDragSampleMillis = now;
            lastPreviewUpdateMillis = now;
            return true;
        }
        if (button != 0 || !inGrid(mouseX, mouseY)) return false;
        GridEntry entry = entryAt(gridEntries(), mouseX, mouseY);
        if (entry != null && entry.hat != null) {
            selectedKey = entry.hat.key;
            previewKey = null;
            updateControls();
        }
        return true;
    }

    /**
     * Preset drags go to the bridge. For the catalogue preview, each drag step rotates by -0.75 ×
     * delta, clamps pitch, wraps yaw and samples a velocity as delta over elapsed seconds, with a
     * 1 ms floor. The sample is capped at ±720 and blended 35% old, 65% new. For example, 4 pixels
     * in 16 ms gives deltaYaw -3, a sample of -187.5 °/s and, from rest, a yaw velocity of about
     * -121.9.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        dragX = toVirtual(dragX);
        dragY = toVirtual(dragY);
        if (button == 0 && draggingPresetIndex >= 0) {
            presetPreviewBridge.dragManual(draggingPresetIndex, dragX, dragY);
            return true;
        }
        if (button == 0 && dragging) {
            long now = class_156.method_658();
            double deltaYaw = -dragX * PREVIEW_DRAG_SENSITIVITY;
            double deltaPitch = -dragY * PREVIEW_DRAG_SENSITIVITY;
            pitch = clamp(pitch + deltaPitch, -90.0D, 90.0D);
            yaw = wrapDegrees(yaw + deltaYaw);
            double elapsed = Math.max(0.001D, (now - lastPreviewDragSampleMillis) / 1000.0D);
            double sampledX = clamp(deltaPitch / elapsed, -PREVIEW_MAX_FLICK_SPEED, PREVIEW_MAX_FLICK_SPEED);
            double sampledY = clamp(deltaYaw / elapsed, -PREVIEW_MAX_FLICK_SPEED, PREVIEW_MAX_FLICK_SPEED);
            previewVelocityX = previewVelocityX * 0.35D + sampledX * 0.65D;
            previewVelocityY = previewVelocityY * 0.35D + sampledY * 0.65D;
            lastPreviewDragSampleMillis = now;
            lastPreviewUpdateMillis = now;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ending a drag decays the velocity by the time since the last drag sample, so holding still
     * before release cancels the flick: 0.5 s idle leaves exp(-3), about 5%. Momentum starts only
     * if either component is still at least 1 °/s.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        if (button == 0 && draggingPresetIndex >= 0) {
            presetPreviewBridge.endManualDrag(draggingPresetIndex);
            draggingPresetIndex = -1;
            return true;
        }
        if (button == 0 && dragging) {
            long now = class_156.method_658();
            dragging = false;
            double idleSeconds = Math.max(0.0D, (now - lastPreviewDragSampleMillis) / 1000.0D);
            double damping = Math.exp(-PREVIEW_MOMENTUM_DAMPING * idleSeconds);
            previewVelocityX *= damping;
            previewVelocityY *= damping;
            previewMomentumActive = Math.abs(previewVelocityX) >= PREVIEW_MOMENTUM_STOP_SPEED
                    || Math.abs(previewVelocityY) >= PREVIEW_MOMENTUM_STOP_SPEED;
            lastPreviewUpdateMillis = now;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Scroll wheel priority: a preset card's preview zooms that card, the rest of the preset page
     * goes to the widgets, the catalogue preview zooms, and the grid scrolls. Each notch moves one
     * row, with a negative amount moving forward, and clampScrollRow keeps the row in range.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        if (presetPage && presetPreviewBridge != null) {
            for (int local = 0; local < presetsPerPage && presetFirst + local < HatPreset.PRESET_COUNT; local++) {
                int px = presetAreaX + local % presetColumns * (presetCardW + 6);
                int py = presetAreaY + local / presetColumns * (presetCardH + 6);
                if (mouseX >= px + 2 && mouseX < px + presetCardW - 2 && mouseY >= py + 23 && mouseY < py + presetCardH - 25) {
                    presetPreviewBridge.adjustZoom(presetFirst + local, amount > 0.0D ? 1 : -1);
                    return true;
                }
            }
        }
        if (presetPage) return super.method_25401(mouseX, mouseY, amount);
        if (inPreview(mouseX, mouseY)) {
            adjustPreviewZoom(amount > 0.0D ? 1 : -1);
            return true;
        }
        if (!inGrid(mouseX, mouseY)) return super.method_25401(mouseX, mouseY, amount);
        int size = gridEntries().size();
        scrollRow = CatalogueLayoutMath.clampScrollRow(
                scrollRow + (amount < 0 ? 1 : -1), size, columns, gridRows);
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // A focused text field takes keys first so typing is never swallowed by client shortcuts;
        // ensureSelection here changes only a selection the grid no longer shows.
        if (hasFocusedTextInput()) return super.method_25404(key, scan, mods);
        if (AcquiredTasteFabricClient.handleScreenKey(this, key, scan)) return true;
        // GLFW Home key
        if (key == 268) { ensureSelection(); return true; }
        return super.method_25404(key, scan, mods);
    }

    /**
     * True only when the focused child is a text field whose method_25370() check also holds.
     */
    private boolean hasFocusedTextInput() {
        return method_25399() instanceof class_342 editBox && editBox.method_25370();
    }

    /**
     * Draws a frame in virtual units: the pose is scaled by virtualScale and mouse coordinates are
     * converted, so widgets and custom drawing share one space. The preset branch returns inside
     * the try, so the finally still pops the pose. Panels are drawn before the widgets so the
     * widgets appear over them, and both tooltips come last so they are on top.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        int virtualMouseX = (int) Math.floor(toVirtual(mouseX));
        int virtualMouseY = (int) Math.floor(toVirtual(mouseY));
        g.method_51448().method_22903();
        g.method_51448().method_22905((float)virtualScale, (float)virtualScale, 1F);
        try {
            layout();
            if (presetPage) {
                drawPresetPage(g);
                drawPresetContents(g, virtualMouseX, virtualMouseY);
                super.method_25394(g, virtualMouseX, virtualMouseY, delta);
                drawPresetConfirmation(g);
                updatePresetButtons();
                return;
            }
            updateControls();
            List<GridEntry> entries = gridEntries();
            // Re-clamped every frame because filtering, searching or sorting can change how many
            // rows exist.
            scrollRow = CatalogueLayoutMath.clampScrollRow(scrollRow, entries.size(), columns, gridRows);
            GridEntry hover = entryAt(entries, virtualMouseX, virtualMouseY);
            updateHover(hover == null ? null : hover.hoverKey);
            drawBackground(g);
            super.method_25394(g, virtualMouseX, virtualMouseY, delta);
            drawFilterBorder(g);
            drawPreview(g);
            drawGridEntries(g, entries);
            drawFooter(g, virtualMouseX, virtualMouseY);
            drawCategoryTooltip(g, virtualMouseX, virtualMouseY, entries);
            drawFeedback(g, virtualMouseX, virtualMouseY);
        } finally {
            g.method_51448().method_22909();
        }
    }

    /**
     * On the preset page a single panel spans both columns. The page count rounds up, so for
     * example 13 presets at 6 per page make 3 pages.
     */
    private void drawPresetPage(class_332 g) {
        g.method_25294(0, 0, field_22789, field_22790, 0xAA140E0A);
        panel(g, lx, ly, rx + rw - lx, lh);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 7, 0xFFFFFF);
        g.method_27535(field_22793, class_2561.method_43470(presetHeaderTitle),
                lx + 10, ly + 11, ACCENT);
        int pages = (HatPreset.PRESET_COUNT + presetsPerPage - 1) / presetsPerPage;
        g.method_27534(field_22793, class_2561.method_43470("Page " + (presetPageIndex + 1) + " / " + pages),
                rx + rw - 68, ly + 12, 0xFFFFFF);
    }

    /**
     * Each card's preview is rendered into the same inset rectangle that presetPreviewAt and the
     * scroll handler hit-test.
     */
    private void drawPresetContents(class_332 g, int mx, int my) {
        for (int local = 0; local < presetsPerPage && presetFirst + local < HatPreset.PRESET_COUNT; local++) {
            int index = presetFirst + local;
            int x = presetAreaX + local % presetColumns * (presetCardW + 6);
            int y = presetAreaY + local / presetColumns * (presetCardH + 6);
            border(g, x, y, presetCardW, presetCardH, 0xFF6E5842);
            presetPreviewBridge.render(g, index, CatalogueClientState.presets().get(index), x + 2, y + 23, x + presetCardW - 2, y + presetCardH - 25, mx, my);
        }
    }

    /**
     * Tints the button row of the armed card while the confirmation lasts; the local index check
     * skips an armed preset that is not on this page.
     */
    private void drawPresetConfirmation(class_332 g) {
        if (confirmUntil < System.currentTimeMillis()) return;
        int local = confirmingPreset - presetFirst;
        if (local < 0 || local >= presetsPerPage) return;
        int x = presetAreaX + local % presetColumns * (presetCardW + 6);
        int y = presetAreaY + local / presetColumns * (presetCardH + 6);
        g.method_25294(x + 2, y + presetCardH - 24, x + presetCardW - 2, y + presetCardH - 2, 0x55AA2222);
    }

    private void drawBackground(class_332 g) {
        g.method_25294(0, 0, field_22789, field_22790, 0xAA140E0A);
        panel(g, lx, ly, lw, lh);
        panel(g, rx, ry, rw, rh);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 7, 0xFFFFFF);
        g.method_27535(field_22793, class_2561.method_43470("Selected hat"), lx + 10, ly + 10, ACCENT);
        g.method_27535(field_22793, class_2561.method_43470("Hat catalogue"), rx + 10, ry + 10, ACCENT);
    }

    /**
     * The active tab is found by comparing each button's label with label(filter), so tab labels
     * must stay equal to those strings.
     */
    private void drawFilterBorder(class_332 g) { for (int i = 0; i < filters.size(); i++) if (filters.get(i).method_25369().getString().equals(label(filter))) border(g, filters.get(i).method_46426(), filters.get(i).method_46427(), filters.get(i).method_25368(), filters.get(i).method_25364(), ACCENT); }

    /**
     * Draws the preview box, which ends 70 pixels above the panel bottom, and the selected hat in
     * it. The hat is looked up in the filtered list, so a selection the filter hides shows the
     * placeholder. Zoom and momentum are advanced here, once per frame, before the scale and
     * angles are read.
     */
    private void drawPreview(class_332 g) {
        int x = lx + 10, y = previewTop, w = lw - 20, h = lh - 70 - (previewTop - ly);
        g.method_25294(x, y, x + w, y + h, 0xFF140F0B);
        border(g, x, y, w, h, 0xFF6E5842);
        HatView view = selectedKey == null ? null : hats().stream().filter(hat -> hat.key.equals(selectedKey)).findFirst().orElse(null);
        if (view == null) { g.method_27534(field_22793, class_2561.method_43470("Select a hat"), x + w / 2, y + h / 2, 0xFFB9C6D0); return; }
        updatePreview(view);
        if (preview == null) return;
        updatePreviewZoom();
        updatePreviewMotion(class_156.method_658());
        float scale = adaptivePreviewScale(preview, w, h) * (float) currentZoom;
        float rotationX = (float) pitch;
        float rotationY = (float) yaw;
        // The shared entity's rotation fields are saved, set to face the viewer turned by yaw and
        // tilted by pitch, and restored in the finally, so the rotations never stay on the entity.
        float oldBodyYaw = preview.field_6283;
        float oldYaw = preview.method_36454();
        float oldPitch = preview.method_36455();
        float oldHeadYaw = preview.field_6241;
        float oldPrevHeadYaw = preview.field_6259;
        try {
            preview.field_6283 = 180.0F + rotationY;
            preview.method_36456(180.0F + rotationY);
            preview.method_36457(-rotationX);
            preview.field_6241 = preview.method_36454();
            preview.field_6259 = preview.method_36454();
            // renderY moves the origin down by scale × half the entity height, so the entity's
            // middle sits at the box centre.
            float focusHeight = preview.method_17682() * 0.5F;
            float centerX = x + w / 2.0F;
            float centerY = y + h / 2.0F;
            float renderY = centerY + scale * focusHeight;
            // The pose is a half turn about Z followed by the pitch; drawEntity conjugates the
            // camera quaternion in place, which is why both are built fresh each frame.
            Quaternionf camera = new Quaternionf().rotateX((float) Math.toRadians(rotationX));
            Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).mul(camera);
            // Clipped one pixel inside the border so the model cannot paint over it.
            g.method_44379(scissorStart(x + 1), scissorStart(y + 1),
                    scissorEnd(x + w - 1), scissorEnd(y + h - 1));
            try {
                drawEntity(g, centerX, renderY, scale, pose, camera, preview);
            } finally {
                g.method_44380();
            }
        } finally {
            preview.field_6283 = oldBodyYaw;
            preview.method_36456(oldYaw);
            preview.method_36457(oldPitch);
            preview.field_6241 = oldHeadYaw;
            preview.field_6259 = oldPrevHeadYaw;
        }
        if (CatalogueClientState.isFavorite(selectedKey)) g.method_25303(field_22793, "★", x + 4, y + 4, GOLD);
    }

    /**
     * Integrates momentum once per call. The first call only seeds the clock, and during a drag
     * the clock advances with no motion. Elapsed time is capped at 0.25 s so a stalled frame
     * cannot fling the model. Reaching the ±90 pitch limit zeroes the pitch velocity. For example,
     * a yaw velocity of 200 over 0.05 s adds 10° and decays to about 148.2.
     */
    private void updatePreviewMotion(long now) {
        if (lastPreviewUpdateMillis == 0L) {
            lastPreviewUpdateMillis = now;
            return;
        }
        long previous = lastPreviewUpdateMillis;
        lastPreviewUpdateMillis = now;
        if (dragging) return;
        double elapsed = Math.max(0.0D, Math.min(0.25D, (now - previous) / 1000.0D));
        if (!previewMomentumActive) return;
        double nextPitch = pitch + previewVelocityX * elapsed;
        double clampedPitch = clamp(nextPitch, -90.0D, 90.0D);
        if (clampedPitch != nextPitch) previewVelocityX = 0.0D;
        pitch = clampedPitch;
        yaw = wrapDegrees(yaw + previewVelocityY * elapsed);
        double damping = Math.exp(-PREVIEW_MOMENTUM_DAMPING * elapsed);
        previewVelocityX *= damping;
        previewVelocityY *= damping;
        if (Math.abs(previewVelocityX) < PREVIEW_MOMENTUM_STOP_SPEED) previewVelocityX = 0.0D;
        if (Math.abs(previewVelocityY) < PREVIEW_MOMENTUM_STOP_SPEED) previewVelocityY = 0.0D;
        if (previewVelocityX == 0.0D && previewVelocityY == 0.0D) previewMomentumActive = false;
    }

    /**
     * Wraps into [-180, 180): 190 gives -170, 370 gives 10 and -540 gives -180.
     */
    private static double wrapDegrees(double value) {
        double wrapped = value % 360.0D;
        return wrapped >= 180.0D ? wrapped - 360.0D : wrapped < -180.0D ? wrapped + 360.0D : wrapped;
    }

    /**
     * Draws an entity at a point in the current pose: translate to the centre at z 50, scale with
     * a negated Z axis, then rotate by pose. Every change made on the dispatcher and the pose
     * stack is undone in the finally, even if rendering throws.
     */
    private static void drawEntity(class_332 g, float centerX, float centerY, float scale, Quaternionf pose, Quaternionf camera, class_1309 entity) {
        g.method_51448().method_22903();
        g.method_51448().method_22904(centerX, centerY, 50.0D);
        g.method_51448().method_34425(new Matrix4f().scaling(scale, scale, -scale));
        g.method_51448().method_22907(pose);
        class_308.method_34742();
        class_898 dispatcher = class_310.method_1551().method_1561();
        camera.conjugate();
        dispatcher.method_24196(camera);
        dispatcher.method_3948(false);
        try {
            RenderSystem.runAsFancy(() ->
                    dispatcher.method_3954(entity, 0.0D, 0.0D, 0.0D,
                            0.0F, 1.0F, g.method_51448(), g.method_51450(), 0xF000F0));
            g.method_51452();
        } finally {
            dispatcher.method_3948(true);
            g.method_51448().method_22909();
            class_308.method_24211();
        }
    }

    /**
     * Creates the preview entity once a world exists and configures it only when the signature
     * changes. In player mode the signature holds the player's id, the hat key and the slot, so
     * changing the slot reconfigures the entity; otherwise it is just the key. Without a world,
     * preview stays null and drawPreview draws nothing.
     */
    private void updatePreview(HatView view) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        if (preview == null) preview = new HatDisplay(client.field_1687, 0.0D, 0.0D, 0.0D);
        if (!cataloguePreviewBridge.supportsPlayerPreview()) playerPreviewMode = false;
        String signature = playerPreviewMode && client.field_1724 != null
                ? "player:" + client.field_1724.method_5667() + ":" + view.key + ":" + selectedSlot
                : view.key;
        if (Objects.equals(previewKey, signature)) return;
        cataloguePreviewBridge.configure(preview, view.stack,
                playerPreviewMode, selectedSlot);
        previewKey = signature;
    }

    /**
     * Fits the entity into the box: each entity size is taken as at least 1, plus a 1.7 margin,
     * and divided into the box side minus 12. The smaller fit wins, clamped to 12..70. For
     * example, a small entity in a 132 by 200 box gives 120 / 2.7 ≈ 44.4 and 188 / 2.7 ≈ 69.6, so
     * 44.4.
     */
    private float adaptivePreviewScale(HatDisplay entity, int previewWidth, int previewHeight) {
        double effectiveWidth = Math.max(1.0D, entity.method_17681()) + 1.7D;
        double effectiveHeight = Math.max(1.0D, entity.method_17682()) + 1.7D;
        double widthScale = Math.max(1.0D, previewWidth - 12.0D) / effectiveWidth;
        double heightScale = Math.max(1.0D, previewHeight - 12.0D) / effectiveHeight;
        return (float) clamp(Math.min(70.0D, Math.min(widthScale, heightScale)), 12.0D, 70.0D);
    }

    private void drawGrid(class_332 g, List<HatView> list) {
        g.method_44379(scissorStart(gx), scissorStart(gy),
                scissorEnd(gx + gw), scissorEnd(gy + gh));
        try {
        int start = scrollRow * columns;
        for (int i = 0; i < columns * gridRows; i++) {
            int x = gx + i % columns * gridCell, y = gy + i / columns * gridCell;
            g.method_25294(x, y, x + gridCell - 2, y + gridCell - 2, 0xFF17120E);
            g.method_25294(x + 1, y + 1, x + gridCell - 3, y + gridCell - 3, 0xFF382B20);
            if (start + i >= list.size()) continue;
            HatView h = list.get(start + i);
            g.method_51448().method_22903();
            float s = gridCell / (float) CELL;
            g.method_51448().method_46416(x + 3.0F * s, y + 3.0F * s, 0.0F);
            g.method_51448().method_22905(s, s, 1.0F);
            g.method_51427(h.stack, 0, 0);
            g.method_51448().method_22909();
            if (h.count == 0) g.method_25294(x + 1, y + 1, x + gridCell - 3, y + gridCell - 3, 0x88000000);
            if (h.favorite) g.method_25303(field_22793, "★", x + gridCell - 10, y + 1, GOLD);
            if (h.count > 0) g.method_25303(field_22793, Integer.toString(h.count),
                    x + gridCell - 4 - field_22793.method_1727(Integer.toString(h.count)),
                    y + gridCell - 10, 0xFFFFFFFF);
            if (h.key.equals(selectedKey)) border(g, x, y, gridCell - 2, gridCell - 2, ACCENT);
        }
        } finally { g.method_44380(); }
        int totalRows = Math.max(gridRows, (list.size() + columns - 1) / columns);
        int barX = gx + gw + 4, thumb = Math.max(10, gh * gridRows / totalRows);
        int max = Math.max(1, totalRows - gridRows);
        g.method_25294(barX, gy, barX + 4, gy + gh, PANEL_INSET); g.method_25294(barX, gy + (gh - thumb) * scrollRow / max, barX + 4, gy + (gh - thumb) * scrollRow / max + thumb, 0xFF9C7956);
    }

    /**
     * Shows the last status message along the bottom of the left panel, cut to fit. The full
     * tooltip text appears while the mouse is over that strip.
     */
    private void drawFeedback(class_332 g, int mx, int my) {
        if (message.isEmpty()) return;
        int x = lx + 10, y = ly + lh - 18, w = lw - 20;
        g.method_25294(x, y - 1, x + w, y + 9 + 1, 0x66140F0B);
        g.method_27534(field_22793, class_2561.method_43470(ellipsize(message, w - 8)), x + w / 2, y, GOLD);
        if (!messageTooltip.isEmpty() && mx >= x && mx < x + w && my >= y - 2 && my < ly + lh)
            g.method_51438(field_22793, class_2561.method_43470(messageTooltip), mx, my);
    }

    /**
     * Draws each slot's equipped hat inside its button and a gold border on the selected slot,
     * then the collection count. A hat tooltip follows once the same cell has been hovered for 700
     * ms; a hovered header finds no hat here and draws nothing.
     */
    private void drawFooter(class_332 g, int mx, int my) {
        ExpandedSimpleContainer equipped = equippedSlots();
        for (int i = 0; i < slots.size(); i++) {
            class_1799 stack = equippedHat(equipped, i);
            if (!stack.method_7960()) g.method_51427(stack, slots.get(i).method_46426() + 2, slots.get(i).method_46427() + 3);
            if (i == selectedSlot) border(g, slots.get(i).method_46426(), slots.get(i).method_46427(), slots.get(i).method_25368(), slots.get(i).method_25364(), GOLD);
        }
        g.method_25303(field_22793, collectedLabel(), lx + 10, ly + lh - 55, ACCENT);
        if (hoveredKey != null && System.currentTimeMillis() - hoverStarted > 700L) {
            HatView hovered = hats().stream().filter(v -> v.key.equals(hoveredKey)).findFirst().orElse(null);
            if (hovered != null) {
                List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(class_2561.method_43470(hovered.name));
                if (hovered.entry != null && hovered.entry.getHatVariantRange() > 0)
                    tooltip.add(class_2561.method_43470("Cycle variants in the crafting grid")
                            .method_27692(class_124.field_1080));
                if (hovered.stack.method_7909() instanceof HatItemDyeable)
                    tooltip.add(class_2561.method_43470("Dyeable").method_27692(class_124.field_1076));
                g.method_51434(field_22793, tooltip, mx, my);
            }
        }
    }

    /**
     * Cuts the text to the given width and adds "..." in the space it keeps free, so the result
     * fits maxWidth; null becomes an empty string.
     */
    private String ellipsize(String value, int maxWidth) {
        if (value == null || field_22793.method_1727(value) <= maxWidth) return value == null ? "" : value;
        String suffix = "...";
        return field_22793.method_27523(value, Math.max(0, maxWidth - field_22793.method_1727(suffix))) + suffix;
    }

    /**
     * Counts over the whole registry, ignoring filter and search.
     */
    private String collectedLabel() { int total = SimpleHatsCommon.MOD_REGISTRY.getHatList().size(), collected = 0; for (HatItem item : SimpleHatsCommon.MOD_REGISTRY.getHatList()) if (CatalogueClientState.counts().getOrDefault(class_7923.field_41178.method_10221(item).toString(), 0) > 0) collected++; return " Collected Hats " + collected + "/" + total; }

    /**
     * Same rectangle that drawPreview uses for the preview box.
     */
    private boolean inPreview(double x, double y) { return x >= lx + 10 && x < lx + lw - 10 && y >= previewTop && y < ly + lh - 70; }

    /**
     * Draws the visible window of columns × gridRows cells, starting at scrollRow × columns. Cells
     * past the list show only their frame, and structural padding gets a flat fill. Headers show
     * their bag icon. Hats show their icon, a dark wash when unowned, a favorite star, a
     * right-aligned count and the selection border. Cells are clipped to the grid, while the
     * scrollbar is drawn after the clip, 4 pixels to the right.
     */
    private void drawGridEntries(class_332 g, List<GridEntry> entries) {
        g.method_44379(
                scissorStart(gx), scissorStart(gy),
                scissorEnd(gx + gw), scissorEnd(gy + gh));
        try {
            int start = scrollRow * columns;
            for (int i = 0; i < columns * gridRows; i++) {
                int x = gx + i % columns * gridCell;
                int y = gy + i / columns * gridCell;
                g.method_25294(
                        x, y,
                        x + gridCell - 2, y + gridCell - 2,
                        0xFF17120E
                );
                g.method_25294(
                        x + 1, y + 1,
                        x + gridCell - 3, y + gridCell - 3,
                        0xFF382B20
                );
                if (start + i >= entries.size()) continue;
                GridEntry entry = entries.get(start + i);
                if (CatalogueCellAppearance.isStructuralPadding(
                        entry.hat != null, entry.hoverKey)) {
                    g.method_25294(x + 1, y + 1, x + gridCell - 3, y + gridCell - 3, CatalogueCellAppearance.DISABLED_INNER_COLOR);
                } else if (!entry.stack.method_7960()) {
                    g.method_51448().method_22903();
                    float s = gridCell / (float) CELL;
                    g.method_51448().method_46416(x + 3.0F * s, y + 3.0F * s, 0);
                    g.method_51448().method_22905(s, s, 1);
                    g.method_51427(entry.stack, 0, 0);
                    g.method_51448().method_22909();
                    if (entry.hat != null) {
                        HatView h = entry.hat;
                        if (h.count == 0)
                            g.method_25294(x + 1, y + 1, x + gridCell - 3, y + gridCell - 3, 0x88000000);
                        if (h.favorite)
                            g.method_25303(field_22793, "★", x + gridCell - 10, y + 1, GOLD);
                        if (h.count > 0)
                            g.method_25303(field_22793, Integer.toString(h.count),
                                    x + gridCell - 4 - field_22793.method_1727(Integer.toString(h.count)),
                                    y + gridCell - 10, 0xFFFFFFFF);
                        if (h.key.equals(selectedKey))
                            border(g, x, y, gridCell - 2, gridCell - 2, ACCENT);
                    }
                }
            }
        } finally {
            g.method_44380();
        }
        // The thumb size is proportional to the visible rows, at least 10. Its offset scales with
        // scrollRow over the scrollable rows, with max at least 1 to avoid dividing by zero. For
        // example gh 240, 10 visible and 40 total rows give thumb 60; scrollRow 15 puts it 90
        // down.
        int totalRows = Math.max(gridRows, (entries.size() + columns - 1) / columns);
        int barX = gx + gw + 4;
        int thumb = Math.max(10, gh * gridRows / totalRows);
        int max = Math.max(1, totalRows - gridRows);
        g.method_25294(barX, gy, barX + 4, gy + gh, PANEL_INSET);
        g.method_25294(
                barX,
                gy + (gh - thumb) * scrollRow / max,
                barX + 4,
                gy + (gh - thumb) * scrollRow / max + thumb,
                0xFF9C7956
        );
    }

    /**
     * Maps a virtual point to an entry through CatalogueLayoutMath.gridIndex, which takes the
     * scroll and list size into account; a negative index yields null.
     */
    private GridEntry entryAt(List<GridEntry> entries, double x, double y) {
        int index = CatalogueLayoutMath.gridIndex(x, y, gx, gy, columns, gridRows,
                scrollRow, entries.size());
        return index < 0 ? null : entries.get(index);
    }

    /**
     * Category tooltips appear only for header cells, which have no hat and a "#bag" key, and only
     * after the 700 ms hover delay. The group number is parsed back from the key.
     */
    private void drawCategoryTooltip(class_332 g, int mx, int my, List<GridEntry> entries) {
        GridEntry entry = entryAt(entries, mx, my);
        if (entry == null || entry.hat != null || entry.hoverKey == null
                || !entry.hoverKey.startsWith("#bag")
                || System.currentTimeMillis() - hoverStarted < 700L) return;
        int category = Integer.parseInt(entry.hoverKey.substring(4));
        int[] progress = categoryProgress(category);
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43470(entry.name));
        tooltip.add(class_2561.method_43470(
                progress[0] + "/" + progress[1] + " collected").method_27692(class_124.field_1080));
        g.method_51434(field_22793, tooltip, mx, my);
    }

    private boolean inGrid(double x, double y) {
        return CatalogueLayoutMath.containsGridCoordinate(x, y, gx, gy, columns, gridRows);
    }

    private GridHover gridHover(double x, double y, List<HatView> list) {
        int index = CatalogueLayoutMath.gridIndex(x, y, gx, gy, columns, gridRows,
                scrollRow, list.size());
        return index < 0 ? new GridHover(null) : new GridHover(list.get(index).key);
    }

    /**
     * Reads the local player's accessory container, named "simplehat" with player preview support
     * and "hat" otherwise. Returns null when there is no player, capability or container, which
     * equippedHat treats as empty.
     */
    private ExpandedSimpleContainer equippedSlots() { class_310 client = class_310.method_1551(); if (client.field_1724 == null) return null; AccessoriesCapability cap = AccessoriesCapability.get(client.field_1724); if (cap == null) return null; String name = cataloguePreviewBridge.supportsPlayerPreview() ? "simplehat" : "hat"; AccessoriesContainer container = cap.getContainers().get(name); return container == null ? null : container.getAccessories(); }

    /**
     * True when the hat is in any equipped accessory slot or in the first MAIN_INVENTORY_SLOTS
     * slots of the player's inventory, so Equip works even with a zero catalogue count.
     */
    private boolean hasPhysicalSource(String wanted) { class_310 client = class_310.method_1551(); if (client.field_1724 == null) return false; ExpandedSimpleContainer equipped = equippedSlots(); if (equipped != null) for (int i = 0; i < equipped.method_5439(); i++) { class_1799 stack = equipped.method_5438(i); if (!stack.method_7960() && class_7923.field_41178.method_10221(stack.method_7909()).toString().equals(wanted)) return true; } for (int i = 0; i < CatalogueProtocol.MAIN_INVENTORY_SLOTS; i++) { class_1799 stack = client.field_1724.method_31548().method_5438(i); if (!stack.method_7960() && class_7923.field_41178.method_10221(stack.method_7909()).toString().equals(wanted)) return true; } return false; }

    /**
     * Out-of-range slots and a null container give the shared empty stack rather than throwing.
     */
    private static class_1799 equippedHat(ExpandedSimpleContainer container, int slot) { return container != null && slot >= 0 && slot < container.method_5439() ? container.method_5438(slot) : class_1799.field_8037; }

    private static double clamp(double v, double min, double max) { return Math.max(min, Math.min(max, v)); }

    private static void panel(class_332 g, int x, int y, int w, int h) { g.method_25294(x, y, x + w, y + h, PANEL); border(g, x, y, w, h, PANEL_INSET); }

    /**
     * Draws four 1-pixel edges inside the rectangle, so the outline never goes past w by h.
     */
    private static void border(class_332 g, int x, int y, int w, int h, int colour) { g.method_25294(x, y, x + w, y + 1, colour); g.method_25294(x, y + h - 1, x + w, y + h, colour); g.method_25294(x, y, x + 1, y + h, colour); g.method_25294(x + w - 1, y, x + w, y + h, colour); }

    /**
     * The timer restarts only when the hovered key changes, so tooltips wait 700 ms from first
     * entering a cell.
     */
    private void updateHover(String key) { if (!Objects.equals(key, hoveredKey)) { hoveredKey = key; hoverStarted = System.currentTimeMillis(); } }

    @Override public boolean method_25421() { return false; }

    /**
     * Declaration order sets tab order and must match the filter tooltip keys.
     */
    @Environment(EnvType.CLIENT)
    private enum Filter { ALL, ACQUIRED, MISSING, FAVORITES }

    /**
     * A snapshot of one hat for a single list build: registry key, display name, stack, owned
     * count, favorite flag and loot entry.
     */
    @Environment(EnvType.CLIENT)
    private record HatView(String key, String name, class_1799 stack, int count, boolean favorite, HatEntry entry) {}

    @Environment(EnvType.CLIENT)
    private record GridHover(String key) {}

    /**
     * A grid cell in one of three shapes: a hat cell with hat set and its key, a bag header with
     * no hat and a "#bag" key, or padding with a null key and an empty stack.
     */
    @Environment(EnvType.CLIENT)
    private record GridEntry(String hoverKey, String name, class_1799 stack,
                             HatView hat) {
        static GridEntry hat(HatView h) {
            return new GridEntry(h.key, h.name, h.stack, h);
        }

        static GridEntry header(String key, String name, class_1799 stack) {
            return new GridEntry(key, name, stack, null);
        }

        static GridEntry empty() {
            return new GridEntry(null, "", class_1799.field_8037, null);
        }
    }
}
