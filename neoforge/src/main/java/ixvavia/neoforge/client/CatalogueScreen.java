/*
 * Shows every registered hat in a filterable, sortable, scrollable grid, with a 3D preview of the
 * selected hat that can be rotated and zoomed, and a second page of 24 named preset cards. init
 * rebuilds every widget from the current layout. render recomputes that layout every frame in a
 * virtual coordinate space scaled from the GUI-scaled window, and every mouse handler converts raw
 * coordinates through the same scale before hit-testing. Action buttons send a
 * CatalogueActionPayload to the server and set pending, which disables them until refresh delivers
 * the reply. Counts, favorites, sort mode, presets and the remembered preset page all live in
 * CatalogueClientState, and the two bridge objects draw the previews.
 */
package ixvavia.neoforge.client;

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

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import ixvavia.common.CatalogueCellAppearance;
import ixvavia.common.CatalogueLayoutMath;
import ixvavia.common.CatalogueProtocol;
import ixvavia.common.HatPreset;
import ixvavia.neoforge.CatalogueActionPayload;

/**
 * Width and height inherited from Screen hold virtual dimensions after updateVirtualCanvas, so
 * every geometry field below is in virtual units, not GUI-scaled pixels.
 */
public final class CatalogueScreen extends Screen {
    private static final int PANEL = 0xE9261D17;
    private static final int PANEL_INSET = 0xFF3B2C22;
    private static final int ACCENT = 0xFFD2A66F;
    private static final int GOLD = 0xFFFFD54A;
    /**
     * Side of one grid cell in virtual pixels. layout copies it into gridCell, and each cell is
     * drawn 2 pixels smaller so neighbouring cells show a gap.
     */
    private static final int CELL = 24;
    /**
     * Degrees of rotation per virtual pixel of drag; a 10-pixel horizontal drag turns the yaw by
     * 7.5 degrees.
     */
    private static final double PREVIEW_DRAG_SENSITIVITY = 0.75;
    /**
     * Exponential decay rate per second for coasting velocity: after 0.5 s a velocity is
     * multiplied by exp(-3), about 0.05.
     */
    private static final double PREVIEW_MOMENTUM_DAMPING = 6.0;
    /**
     * Degrees per second below which a coasting component is zeroed; coasting ends once both
     * components are zero.
     */
    private static final double PREVIEW_MOMENTUM_STOP_SPEED = 1.0;
    /**
     * Limit in degrees per second on each velocity sample, so a single fast mouse jump cannot
     * start an extreme spin.
     */
    private static final double PREVIEW_MAX_FLICK_SPEED = 720.0;

    private EditBox search;
    private Button sortButton;
    private Button favoriteButton;
    private Button viewButton;
    private Button equipButton;
    private Button storeButton;
    private Button withdrawButton;
    private Button pageButton;
    private Button previousPresetPage;
    private Button nextPresetPage;
    /**
     * One name box per visible preset card, in card order; presetAction reads it by local index,
     * index - presetFirst.
     */
    private final List<EditBox> presetNames = new ArrayList<>();
    /**
     * Three buttons per visible card, always in Save, Wear, Clear order; updatePresetButtons
     * recovers action and card from i % 3 and i / 3.
     */
    private final List<Button> presetButtons = new ArrayList<>();
    /**
     * Public page accessors let outside key and mouse handling switch pages; both openers rebuild
     * only when the page actually changes, and the preset page opens only if presetsAvailable
     * holds.
     */
    public boolean isPresetPage() { return presetPage; }
    public boolean canOpenPresetPage() { return presetsAvailable(); }
    public void openCataloguePage() { if (presetPage) { presetPage = false; resetPresetConfirmation(); init(); } }
    public void openPresetPage() { if (presetsAvailable() && !presetPage) { presetPage = true; resetPresetConfirmation(); init(); } }
    private boolean presetPage;
    /**
     * presetPreviewBridge may be null, so presetsAvailable and the preset hit-tests check it
     * before any call.
     */
    private final PresetPreviewBridge presetPreviewBridge = PresetPreviewBridge.load();
    private final CataloguePreviewBridge cataloguePreviewBridge = CataloguePreviewBridge.load();
    /**
     * Preset-page geometry set by initPresetPageResponsive and reused by drawing, hit-testing and
     * scrolling; cards step by card size plus an 8-pixel gap.
     */
    private int presetColumns, presetRows, presetsPerPage, presetPageIndex, presetFirst;
    private int presetCardW, presetCardH, presetAreaX, presetAreaY;
    private String presetHeaderTitle = "Saved Hat Presets";
    private int presetHeaderButtonX, presetHeaderButtonWidth;
    /**
     * Pending confirmation for a destructive preset action: the absolute preset index, the action
     * code and the expiry time in milliseconds; -1 and 0 mean none.
     */
    private int confirmingPreset = -1;
    private int confirmingAction = -1;
    private long confirmUntil;
    private final List<Button> filters = new ArrayList<>();
    private final List<Button> slots = new ArrayList<>();
    private final List<Button> previewButtons = new ArrayList<>();
    private Filter filter = Filter.ALL;
    /**
     * First visible grid row; render clamps it every frame because filtering or sorting can shrink
     * the list.
     */
    private int scrollRow;
    /**
     * Zero-based equipment slot used by Equip, Store, the slot highlight and the player preview.
     */
    private int selectedSlot;
    /**
     * selectedKey is a hat's registry id string; hoveredKey is the hover key of the cell under the
     * mouse, which is either a hat id or a "#bag" header key; message and messageTooltip feed the
     * feedback bar.
     */
    private String selectedKey, hoveredKey, message = "", messageTooltip = "";
    /**
     * Time hoveredKey last changed; hat and category tooltips appear only once 700 ms have passed
     * since then.
     */
    private long hoverStarted;
    /**
     * pending runs from sending an action until refresh; dragging is true while the left button
     * rotates the catalogue preview.
     */
    private boolean pending, dragging;
    /**
     * Absolute index of the preset card whose preview is being dragged, or -1.
     */
    private int draggingPresetIndex = -1;
    /**
     * Angles are in degrees. previewVelocityX holds the pitch rate and previewVelocityY the yaw
     * rate, both in degrees per second. currentZoom eases toward targetZoom.
     */
    private double lastX, yaw = -40, pitch = -15, currentZoom = 2.0, targetZoom = 2.0, previewVelocityX, previewVelocityY;
    /**
     * Zero means no sample yet; updatePreviewMotion then only records the time.
     */
    private long lastPreviewDragSampleMillis, lastPreviewUpdateMillis;
    private boolean previewMomentumActive;
    private long lastZoomUpdate;
    /**
     * One preview entity reused for every hat; updatePreview reconfigures it whenever the
     * selection signature changes.
     */
    private HatDisplay preview;
    /**
     * Signature of the last configuration; setting it to null forces updatePreview to configure
     * the preview again.
     */
    private String previewKey;
    private boolean playerPreviewMode;
    /**
     * Left panel (lx, ly, lw, lh), right panel (rx, ry, rw, rh) and grid rectangle (gx, gy, gw,
     * gh), plus grid columns, visible rows, cell size and the top of the preview box, all
     * recomputed by layout.
     */
    private int lx, ly, lw, lh, rx, ry, rw, rh, gx, gy, gw, gh, columns, gridCell, gridRows, previewTop;
    /**
     * Factor from virtual to GUI-scaled coordinates; render scales the pose by it and input
     * handlers divide through toVirtual.
     */
    private double virtualScale = 1.0;
    private int nativeWidth, nativeHeight;

    /**
     * The title is a translation key and is drawn centred at the top of both pages.
     */
    public CatalogueScreen() { super(Component.translatable("screen.simplehats_acquired_taste.title")); }

    @Override
    protected void init() {
        // Must run before layout, because it overwrites width and height, which layout reads.
        updateVirtualCanvas();
        layout();
        // Clears any preset drag or interaction left from the widgets about to be destroyed.
        if (presetPreviewBridge != null) {
            presetPreviewBridge.resetInteraction();
        }
        // The query is captured before clearWidgets so the rebuilt search box keeps the text
        // across resizes and page switches.
        String query = search == null ? "" : search.getValue();
        clearWidgets();
        filters.clear();
        slots.clear();
        previewButtons.clear();
        presetNames.clear();
        presetButtons.clear();

        // Falls back to the catalogue when presets have become unavailable since the page was
        // opened.
        if (!presetsAvailable()) presetPage = false;

        if (presetPage) { initPresetPageResponsive(); return; }
        // Width of the page button: lw - 20 clamped to 48..100, so lw 104 gives 84.
        int presetButtonWidth = Math.min(100, Math.max(48, lw - 20));
        int presetX = lx + lw - presetButtonWidth - 10;
        int presetY = ly + 5;
        // The label is shortened when "Saved Presets" does not fit with 3 pixels of padding on
        // each side.
        String presetLabel = font.width(Component.literal("Saved Presets")) <= presetButtonWidth - 6 ? "Saved Presets" : "Presets";
        // If the button would overlap the "Selected hat" heading, it drops to a second row at ly +
        // 29; layout applies the same test to push the preview down to ly + 52.
        if (presetX < lx + 10 + font.width(Component.literal("Selected hat")) + 6) {
            presetX = lx + 10;
            presetY = ly + 29;
        }
        pageButton = presetsAvailable() ? addRenderableWidget(Button.builder(Component.literal(presetLabel), b -> { presetPage = true; resetPresetConfirmation(); init(); })
                .bounds(presetX, presetY, presetButtonWidth, 20).build()) : null;
        if (presetsAvailable()) addRenderableWidget(Button.builder(Component.literal("Tweak Hats"), b -> presetPreviewBridge.openPlayerTweaks())
                .tooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.tweak")))
                .bounds(rx + rw - 88, ry + 5, 78, 20).build());

        // The width rw - 125 (at least 80) leaves room for the Sort button, which is placed at rw
        // - 108 and is 98 wide.
        search = addRenderableWidget(new EditBox(font, rx + 10, ry + 30, Math.max(80, rw - 125), 20, Component.literal("Search hats")));
        search.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.search")));
        search.setHint(Component.literal("Search hats..."));
        search.setValue(query);
        // Typing changes the filtered list, so the scroll is reset and the selection is moved to a
        // visible hat if needed.
        search.setResponder(v -> { scrollRow = 0; ensureSelection(); });
        sortButton = addRenderableWidget(Button.builder(Component.literal("Sort"), b -> cycleSort()).bounds(rx + rw - 108, ry + 30, 98, 20).build());

        // Four equal tabs with 3-pixel gaps, at least 38 wide; rw 400 gives (400 - 29) / 4 = 92.
        int tab = Math.max(38, (rw - 29) / 4);
        // Tab order follows Filter.values(), which applyCatalogueTooltips assumes when it indexes
        // filterKeys.
        for (int i = 0; i < Filter.values().length; i++) {
            Filter f = Filter.values()[i];
            filters.add(addRenderableWidget(Button.builder(Component.literal(label(f)), b -> { filter = f; scrollRow = 0; ensureSelection(); })
                    .bounds(rx + 10 + i * (tab + 3), ry + 54, tab, 20).build()));
        }

        // Three hat slots when the bridge supports the player preview, otherwise one; the clamp
        // turns a previously chosen slot 2 into slot 0 when only one exists.
        int slotCount = cataloguePreviewBridge.supportsPlayerPreview() ? 3 : 1;
        selectedSlot = Math.min(selectedSlot, slotCount - 1);
        int sw = Math.max(50, (rw - 20 - (slotCount - 1) * 4) / slotCount);
        for (int i = 0; i < slotCount; i++) {
            int slot = i;
            // The "Hat N" label is only initial; updateControls replaces it with the equipped
            // item's name.
            slots.add(addRenderableWidget(Button.builder(Component.literal("Hat " + (i + 1)), b -> { selectedSlot = slot; updateControls(); })
                    .bounds(rx + 10 + i * (sw + 4), ry + rh - 47, sw, 22).build()));
        }

        // Three action buttons share the width below the slot row; rw 400 gives (400 - 20 - 8) / 3
        // = 124 each.
        int actionY = ry + rh - 23;
        int actionGap = 4;
        int actionWidth = Math.max(32, (rw - 20 - actionGap * 2) / 3);
        int actionX = rx + 10;
        // Sends action 3 with the chosen slot and the selected key; send ignores the click when no
        // hat is selected.
        equipButton = addRenderableWidget(Button.builder(Component.literal("Equip"), b -> send(CatalogueProtocol.EQUIP, selectedSlot, selectedKey))
                .bounds(actionX, actionY, actionWidth, 20).build());
        // Sends action 10 with an empty key, which send still accepts because it rejects only
        // null.
        storeButton = addRenderableWidget(Button.builder(Component.literal("Store"), b -> send(CatalogueProtocol.STORE_EQUIPPED, selectedSlot, ""))
                .bounds(actionX + actionWidth + actionGap, actionY, actionWidth, 20).build());
        // Sends action 2 with slot 0 and the selected key.
        withdrawButton = addRenderableWidget(Button.builder(Component.literal("Withdraw"), b -> send(CatalogueProtocol.WITHDRAW, 0, selectedKey))
                .bounds(actionX + (actionWidth + actionGap) * 2, actionY, actionWidth, 20).build());

        int previewButtonY = ly + lh - 40;
        int previewButtonGap = 4;
        // With a View button the row is split into two halves with a 4-pixel gap; otherwise
        // Favorite takes the full width.
        int previewButtonWidth = cataloguePreviewBridge.supportsPlayerPreview() ? Math.max(20, (lw - 20 - previewButtonGap) / 2) : lw - 20;
        favoriteButton = addRenderableWidget(Button.builder(Component.literal("Favorite"), b -> toggleFavorite())
                .bounds(lx + 10, previewButtonY, previewButtonWidth, 20).build());
        if (cataloguePreviewBridge.supportsPlayerPreview()) {
            // Toggling clears previewKey so the next render reconfigures the preview entity for
            // the new mode.
            viewButton = addRenderableWidget(Button.builder(Component.literal("View: Hat"), b -> { playerPreviewMode = !playerPreviewMode; previewKey = null; updateControls(); })
                    .bounds(lx + 10 + previewButtonWidth + previewButtonGap, previewButtonY, previewButtonWidth, 20).build());
        } else {
            playerPreviewMode = false;
            viewButton = null;
        }
        // Only the zoom pair (-2 and 2) actually becomes a button; addPreviewButton
        // ignores the other actions.
        addPreviewButton("L", -1, lx + 8, ly + lh - 70);
        addPreviewButton("R", 1, lx + 38, ly + lh - 70);
        addPreviewButton("0", 0, lx + 68, ly + lh - 70);
        addPreviewButton("−", -2, lx + lw - 88, ly + lh - 70);
        addPreviewButton("+", 2, lx + lw - 58, ly + lh - 70);
        addPreviewButton("0", 3, lx + lw - 28, ly + lh - 70);
        // Tooltips are attached only after every widget exists.
        applyCatalogueTooltips();
        // Selection is settled before updateControls so that button states reflect it.
        ensureSelection();
        updateControls();
        updatePresetButtons();
    }

    /**
     * Builds the preset page header and a fixed grid of preset cards. The title shortens to
     * "Presets" when the full title and the Catalogue button do not fit left of the page
     * navigation, which starts 126 pixels from the right edge.
     */
    private void initPresetPageResponsive() {
        int panelRight = rx + rw;
        int headerNavLeft = panelRight - 126;
        int titleX = lx + 10;
        // uiDensity returns 1.0, so this is always 90.
        int buttonWidth = Math.min(100, Math.max(48, (int) Math.round(90 * uiDensity())));
        int fullTitleWidth = font.width(Component.literal("Saved Hat Presets"));
        int shortTitleWidth = font.width(Component.literal("Presets"));
        int availableTitleWidth = headerNavLeft - titleX - buttonWidth - 16;
        // Panels narrower than 430 use a compact header: the buttons move to a second row at ly +
        // 29, and the card area starts lower with 22 fewer pixels of height.
        boolean compactHeader = panelRight - titleX < 430;
        presetHeaderTitle = availableTitleWidth >= fullTitleWidth ? "Saved Hat Presets"
                : "Presets";
        int titleWidth = presetHeaderTitle.equals("Saved Hat Presets") ? fullTitleWidth : shortTitleWidth;
        // The button sits 8 pixels after the title and shrinks to end before the navigation, but
        // never below 48 pixels.
        presetHeaderButtonWidth = Math.min(buttonWidth, Math.max(48, headerNavLeft - titleX - titleWidth - 8));
        presetHeaderButtonX = titleX + titleWidth + 8;

        pageButton = addRenderableWidget(Button.builder(Component.literal("Catalogue"),
            b -> { presetPage = false; resetPresetConfirmation(); init(); })
            .bounds(presetHeaderButtonX, ly + (compactHeader ? 29 : 5), presetHeaderButtonWidth, 20).build());
        // In the compact header this button goes to the right end of the second row; otherwise it
        // sits 210 pixels from the right edge, left of the page navigation.
        if (presetsAvailable()) addRenderableWidget(Button.builder(Component.literal("Tweak Hats"), b -> presetPreviewBridge.openPlayerTweaks())
                .tooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.tweak")))
                .bounds(compactHeader ? panelRight - 90 : panelRight - 210, ly + (compactHeader ? 29 : 7), 78, 18).build());

        // Content area between 10-pixel insets on both sides of the combined panels.
        int totalW = panelRight - lx - 20;
        int totalH = lh - (compactHeader ? 67 : 45);
        int gap = 8;
        presetColumns = 3;
        presetRows = 2;
        presetsPerPage = 6;
        // Restore the page previously viewed.
        int first = CatalogueClientState.presetFirstVisible();
        // 24 presets at 6 per page give a last page index of 23 / 6 = 3. A stored first index of
        // 13 lands on page 2, so presetFirst becomes 12; the aligned value is written back.
        presetPageIndex = Math.min((HatPreset.PRESET_COUNT - 1) / presetsPerPage, first / presetsPerPage);
        presetFirst = presetPageIndex * presetsPerPage;
        CatalogueClientState.setPresetFirstVisible(presetFirst);
        // Card width is capped relative to its height and height relative to
        // its width; the cards are centred in the content area.
        int rawCardW = Math.max(40, (totalW - (presetColumns - 1) * gap) / presetColumns);
        // Worked example: a raw card of 150 by 80 has its width capped to floor(80 * 1.45) = 116;
        // the height 80 stays, because the height cap floor(116 / 0.68) = 170 is larger.
        int rawCardH = Math.max(46, (totalH - (presetRows - 1) * gap) / presetRows);
        presetCardW = rawCardW;
        presetCardH = rawCardH;
        if (presetCardW > (int) Math.floor(presetCardH * 1.45)) {
            presetCardW = (int) Math.floor(presetCardH * 1.45);
        }
        if (presetCardH > (int) Math.floor(presetCardW / 0.68)) {
            presetCardH = (int) Math.floor(presetCardW / 0.68);
        }
        int contentW = presetColumns * presetCardW + (presetColumns - 1) * gap;
        int contentH = presetRows * presetCardH + (presetRows - 1) * gap;
        // Any width or height left over after capping is split evenly on both sides of the cards.
        presetAreaX = lx + 10 + Math.max(0, (totalW - contentW) / 2);
        presetAreaY = ly + (compactHeader ? 58 : 36) + Math.max(0, (totalH - contentH) / 2);

        // Navigation sits at fixed offsets from the right panel edge, and drawPresetPage centres
        // the page label between the two arrows at rx + rw - 68.
        previousPresetPage = addRenderableWidget(Button.builder(Component.literal("<"), b -> changePresetPage(-1))
                .bounds(rx + rw - 126, ly + 7, 24, 18).build());
        nextPresetPage = addRenderableWidget(Button.builder(Component.literal(">"), b -> changePresetPage(1))
                .bounds(rx + rw - 34, ly + 7, 24, 18).build());
        // With pages 0..3, the previous arrow is inactive on page 0 and the next arrow on page 3.
        previousPresetPage.active = presetPageIndex > 0;
        nextPresetPage.active = presetPageIndex < (HatPreset.PRESET_COUNT - 1) / presetsPerPage;

        // Cards stop at absolute index 24; with 6 per page every page is full.
        for (int local = 0; local < presetsPerPage && presetFirst + local < HatPreset.PRESET_COUNT; local++) {
            int index = presetFirst + local;
            int x = presetAreaX + (local % presetColumns) * (presetCardW + gap);
            int y = presetAreaY + (local / presetColumns) * (presetCardH + gap);
            // Each card reads the preset at its absolute index; the lambdas below capture that
            // absolute index, not the local one.
            HatPreset preset = CatalogueClientState.presets().get(index);
            EditBox name = addRenderableWidget(new EditBox(font, x + 4, y + 4, presetCardW - 8, 18, Component.literal("Preset name")));
            // The name is limited to 32 characters and is sent only with Save.
            name.setMaxLength(32);
            name.setValue(preset.name());
            presetNames.add(name);
            // The three buttons share the card width minus 12 pixels of margins and gaps; a card
            // 116 wide gives buttons 34 wide.
            int bw = Math.max(24, (presetCardW - 12) / 3);
            // Buttons send actions 5, 6 and 7 through presetAction, which may ask for a confirming
            // second click first.
            presetButtons.add(addRenderableWidget(Button.builder(Component.literal("Save"), b -> presetAction(CatalogueProtocol.PRESET_SAVE, index))
                    .bounds(x + 4, y + presetCardH - 23, bw, 19).build()));
            presetButtons.add(addRenderableWidget(Button.builder(Component.literal("Wear"), b -> presetAction(CatalogueProtocol.PRESET_MATCH, index))
                    .bounds(x + 6 + bw, y + presetCardH - 23, bw, 19).build()));
            presetButtons.add(addRenderableWidget(Button.builder(Component.literal("Clear"), b -> presetAction(CatalogueProtocol.PRESET_CLEAR, index))
                    .bounds(x + 8 + bw * 2, y + presetCardH - 23, bw, 19).build()));
        }
    }

    /**
     * Both the state flag and a loaded preview bridge are required.
     */
    private boolean presetsAvailable() {
        return CatalogueClientState.shohPresetsAvailable() && presetPreviewBridge != null;
    }

    /**
     * The target page is clamped to 0..3, so clicks at either end do nothing. The new first index
     * is stored before init, because init reads the page from CatalogueClientState.
     */
    private void changePresetPage(int direction) {
        int max = (HatPreset.PRESET_COUNT - 1) / presetsPerPage;
        int next = Math.max(0, Math.min(max, presetPageIndex + direction));
        if (next != presetPageIndex) {
            CatalogueClientState.setPresetFirstVisible(next * presetsPerPage);
            resetPresetConfirmation();
            init();
        }
    }

    /**
     * Clears any pending confirmation, so a "Really?" label does not carry across page changes.
     */
    private void resetPresetConfirmation() {
        confirmingAction = -1;
        confirmingPreset = -1;
        confirmUntil = 0L;
    }

    /**
     * Two-click confirmation. Worked example: Clear on preset 4 at t = 1000 sets confirmUntil to
     * 3000, and the button reads "Really?"; a second Clear on preset 4 at 2500 is sent, while one
     * at 3500 starts a new confirmation.
     */
    private void presetAction(int action, int index) {
        long now = System.currentTimeMillis();
        // Only Save onto an empty preset runs on the first click; Wear, Clear and Save over a
        // stored preset all need confirming.
        boolean destructive = action != CatalogueProtocol.PRESET_SAVE || !CatalogueClientState.presets().get(index).empty();
        // A click on a different preset or action, or after the window has expired, restarts the
        // confirmation on the new target.
        if (destructive && (confirmingPreset != index || confirmingAction != action || now > confirmUntil)) {
            confirmingPreset = index;
            confirmingAction = action;
            confirmUntil = now + 2_000L;
            updatePresetButtons();
            return;
        }
        // Confirmation is consumed, and pending blocks further preset buttons until refresh
        // arrives.
        confirmingAction = -1;
        confirmingPreset = -1;
        pending = true;
        // The preset index travels in the payload's slot field. Save also sends the card's current
        // name text; the other actions send an empty string.
        PacketDistributor.sendToServer(new CatalogueActionPayload(action, index,
                action == CatalogueProtocol.PRESET_SAVE ? presetNames.get(index - presetFirst).getValue() : ""));
        updatePresetButtons();
    }

    /**
     * render calls this every frame on the preset page, which is how an expired "Really?" reverts
     * to the normal label.
     */
    private void updatePresetButtons() {
        long now = System.currentTimeMillis();
        // Clears the confirmation state once its 2-second window has passed.
        if (now > confirmUntil) {
            resetPresetConfirmation();
        }
        if (presetPage && pageButton != null) pageButton.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.catalogue")));
        if (previousPresetPage != null) previousPresetPage.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.previous_page")));
        if (nextPresetPage != null) nextPresetPage.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.next_page")));
        for (int i = 0; i < presetButtons.size(); i++) {
            // Recovers the action from the button's position within its card's triple, mirroring
            // the creation order.
            int action = i % 3 == 0 ? CatalogueProtocol.PRESET_SAVE : i % 3 == 1 ? CatalogueProtocol.PRESET_MATCH : CatalogueProtocol.PRESET_CLEAR;
            String label = i % 3 == 0 ? "Save" : i % 3 == 1 ? "Wear" : "Clear";
            presetButtons.get(i).setMessage(Component.literal(
                    confirmingPreset == presetFirst + i / 3 && confirmingAction == action ? "Really?" : label));
            presetButtons.get(i).setTooltip(Tooltip.create(Component.translatable(
                    i % 3 == 0 ? "tooltip.simplehats_acquired_taste.preset_save"
                            : i % 3 == 1 ? "tooltip.simplehats_acquired_taste.preset_wear"
                            : "tooltip.simplehats_acquired_taste.preset_clear")));
            // All preset buttons stay disabled while a request is pending.
            presetButtons.get(i).active = !pending;
        }
    }

    /**
     * Reapplies the name-field tooltip every tick while the preset page is open.
     */
    @Override
    public void tick() {
        super.tick();
        // Only the preset page has name fields; the catalogue page sets its tooltips once in init.
        if (presetPage) {
            Tooltip tooltip = Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.preset_name"));
            for (EditBox name : presetNames) name.setTooltip(tooltip);
        }
    }

    /**
     * Replaces the Screen's width and height with virtual dimensions. CatalogueLayoutMath derives
     * the scale from the configured GUI scale option and the window's actual GUI scale, then
     * divides the GUI-scaled size by it.
     */
    private void updateVirtualCanvas() {
        Minecraft minecraft = Minecraft.getInstance();
        nativeWidth = minecraft.getWindow().getGuiScaledWidth();
        nativeHeight = minecraft.getWindow().getGuiScaledHeight();
        virtualScale = CatalogueLayoutMath.virtualScaleFactor(
            minecraft.options.guiScale().get(), minecraft.getWindow().getGuiScale());
        width = CatalogueLayoutMath.virtualDimension(nativeWidth, virtualScale);
        height = CatalogueLayoutMath.virtualDimension(nativeHeight, virtualScale);
    }

    /**
     * Converts a GUI-scaled mouse coordinate or delta into the virtual space used by all layout
     * fields.
     */
    private double toVirtual(double coordinate) {
        return CatalogueLayoutMath.virtualCoordinate(coordinate, virtualScale);
    }

    /**
     * Scissor bounds are given to enableScissor after CatalogueLayoutMath converts them, with
     * separate conversions for the start and the end edge.
     */
    private int scissorStart(int coordinate) {
        return CatalogueLayoutMath.scissorStart(coordinate, virtualScale);
    }

    private int scissorEnd(int coordinate) {
        return CatalogueLayoutMath.scissorEnd(coordinate, virtualScale);
    }

    /**
     * Splits the screen into two panels. Worked example at width 480: margin 12, available width
     * 456, left panel 152, right panel 296 starting at x 172.
     */
    private void layout() {
        // The margin is width / 40 clamped to 8..24; the bottom stays at least 160 below the top
        // even on very short screens.
        int m = Math.max(8, Math.min(24, width / 40));
        int top = 22;
        int bottom = Math.max(top + 160, height - 12);
        int aw = Math.max(260, width - m * 2);
        // The left panel takes a third of the usable width, clamped to 104..260; the right panel
        // gets the rest minus an 8-pixel gap.
        lw = Math.max(104, Math.min(260, aw / 3));
        rw = aw - lw - 8;
        lx = m;
        rx = lx + lw + 8;
        ry = top;
        ly = top;
        lh = rh = bottom - top;
        // Columns and rows are snapped independently; the grid is centred
        // horizontally in the space available to it.
        int availableGridX = rx + 10;
        int availableGridW = Math.max(100, rw - 28);
        // The grid starts below the search row (ry + 30) and the filter row (ry + 54), each 20
        // high.
        gy = ry + 76;
        int slotRowY = ry + rh - 47;
        gridCell = CELL;
        // CatalogueLayoutMath decides how many cells fit in the width and the extent they span;
        // the snapped grid is then centred in the space available to it.
        columns = CatalogueLayoutMath.gridCount(availableGridW, 3);
        gw = CatalogueLayoutMath.snappedGridExtent(availableGridW, 3);
        gx = CatalogueLayoutMath.centeredGridStart(availableGridX, availableGridW, gw);
        // Rows fill the space down to the equipment slot row; further rows
        // are reached with the mouse wheel.
        int availableGridH = Math.max(1, slotRowY - gy - 1);
        // The available height stops 1 pixel above the slot row at ry + rh - 47, which the minus
        // one provides.
        gridRows = CatalogueLayoutMath.gridCount(availableGridH, 1);
        gh = CatalogueLayoutMath.snappedGridExtent(availableGridH, 1);
        previewTop = ly + 28;
        // Repeats init's overlap test so the preview box starts below the preset button when that
        // button wraps onto the second row.
        if (!presetPage && presetsAvailable()) {
            int pw = Math.min(100, Math.max(48, lw - 20));
            int px = lx + lw - pw - 10;
            if (px < lx + 10 + font.width(Component.literal("Selected hat")) + 6) previewTop = ly + 52;
        }
    }

    /** Fixed UI density for visible GUI geometry. */
    private double uiDensity() {
        return 1.0;
    }
    /**
     * These strings are also compared with button text by drawFilterBorder to find the active tab.
     */
    private String label(Filter f) { return switch (f) {case ALL->"All";case ACQUIRED->"Acquired";case MISSING->"Missing";case FAVORITES->"Favorites";};}
    /**
     * Places the zoom buttons from the panel edges and previewTop; the zoom-out button sits 2
     * pixels left of the zoom-in button.
     */
    private void addPreviewButton(String text,int action,int x,int y){
    // Only the zoom-out (-2) and zoom-in (2) buttons are created, placed
    // at the top right of the preview.
    if (action != -2 && action != 2) return;

    // Buttons are 17 pixels square; zoom-in is 13 pixels in from the left panel's right edge and 3
    // pixels below the preview top.
    int size = 17;
    int top = previewTop + 3;
    int plusX = lx + lw - size - 13;
    int buttonX = action < 0 ? plusX - size - 2 : plusX;
    previewButtons.add(addRenderableWidget(Button.builder(Component.literal(action < 0 ? "-" : "+"),
        b -> adjustPreviewZoom(action < 0 ? -1 : 1)).bounds(buttonX, top, size, size).build()));
    }

    /**
     * Every setter checks for null because a widget may not have been created in this init pass.
     */
    private void applyCatalogueTooltips() {
        if (pageButton != null) pageButton.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.presets")));
        if (sortButton != null) sortButton.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.sort")));
        if (favoriteButton != null) favoriteButton.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.favorite")));
        if (equipButton != null) equipButton.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.equip")));
        if (storeButton != null) storeButton.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.store")));
        if (withdrawButton != null) withdrawButton.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.withdraw")));
        // Keys are listed in Filter order, matching the order in which init created the tabs.
        String[] filterKeys = {"filter_all", "filter_acquired", "filter_missing", "filter_favorites"};
        for (int i = 0; i < filters.size() && i < filterKeys.length; i++) {
            filters.get(i).setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste." + filterKeys[i])));
        }
        for (Button slot : slots) slot.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_acquired_taste.slot")));
        // Index 0 is zoom-out because init adds the -2 button before the +2 button.
        for (int i = 0; i < previewButtons.size(); i++) {
            previewButtons.get(i).setTooltip(Tooltip.create(Component.translatable(i == 0
                    ? "tooltip.simplehats_acquired_taste.preview_zoom_out"
                    : "tooltip.simplehats_acquired_taste.preview_zoom_in")));
        }
    }

    /**
     * Shows the same text as both message and tooltip.
     */
    public void refresh(String value) {
        refresh(value, value);
    }

    /**
     * Called with the server's reply: it clears pending, shows the message, and updates whichever
     * page is open.
     */
    public void refresh(String value, String tooltip) {
        message = value == null ? "" : value;
        messageTooltip = tooltip == null ? message : tooltip;
        // On the preset page it rebuilds when presets vanished, otherwise it only refreshes names
        // and button states.
        pending = false; if(presetPage){
            if (!presetsAvailable()) { presetPage = false; init(); return; }
            // Focused name fields are skipped, so a name being typed is not overwritten by the
            // server's copy.
            for (int i = 0; i < presetNames.size(); i++) if (!presetNames.get(i).isFocused()) presetNames.get(i).setValue(CatalogueClientState.presets().get(presetFirst + i).name());
            updatePresetButtons();
            return;
        }
        ensureSelection(); updateControls();
    }
    /**
     * The sort mode is stored in CatalogueClientState, so it persists across rebuilds; the scroll
     * resets because the order changes.
     */
    private void cycleSort() { CatalogueClientState.setSortMode(CatalogueClientState.sortMode().next()); scrollRow = 0; updateControls(); }
    /**
     * Sends action 4, with 0 in the slot field when the hat is already a favorite and 1 otherwise.
     */
    private void toggleFavorite() { if (selectedKey != null && !pending) send(CatalogueProtocol.SET_FAVORITE, CatalogueClientState.isFavorite(selectedKey) ? 0 : 1, selectedKey); }
    /**
     * Zoom steps by 0.1, is rounded to one decimal so repeated steps do not drift, and is clamped
     * to 0.5..2.5; at 2.5 a further step keeps 2.5. Resetting lastZoomUpdate starts the easing
     * from now.
     */
    private void adjustPreviewZoom(int direction) {
        if (direction == 0) return;
        // For example 1.3 + 0.1 = 1.4000000000000001 rounds back to 1.4.
        targetZoom = clamp(Math.round((targetZoom + direction * 0.1) * 10.0) / 10.0, 0.5, 2.5);
        lastZoomUpdate = System.currentTimeMillis();
    }
    /**
     * Eases currentZoom toward targetZoom frame by frame; the first call only records the time.
     */
    private void updatePreviewZoom() {
        long now = System.currentTimeMillis();
        if (lastZoomUpdate == 0L) {
            lastZoomUpdate = now;
            return;
        }
        // The frame time is capped at 0.25 s so that a long stall does not skew the easing step.
        double elapsed = Math.max(0.0, Math.min(0.25, (now - lastZoomUpdate) / 1000.0));
        lastZoomUpdate = now;
        // blend = 1 - exp(-12 dt): about 0.18 at 60 fps, and at most about 0.95 for the capped
        // 0.25 s.
        double blend = 1.0 - Math.exp(-12.0 * elapsed);
        currentZoom += (targetZoom - currentZoom) * blend;
        // Snaps when within 0.0005, so the easing ends exactly on the target.
        if (Math.abs(targetZoom - currentZoom) < 0.0005) currentZoom = targetZoom;
    }
    /**
     * Called every frame from render, so button states follow inventory and equipment changes
     * without a rebuild.
     */
    private void updateControls() {
        if (favoriteButton != null) {
            favoriteButton.setMessage(Component.literal(selectedKey != null && CatalogueClientState.isFavorite(selectedKey) ? "Favorited" : "Favorite"));
            favoriteButton.active = selectedKey != null && !pending;
        }
        if (viewButton != null) {
            viewButton.setMessage(Component.literal(playerPreviewMode ? "View: Player" : "View: Hat"));
            viewButton.active = selectedKey != null;
        }
        // Owned count of the selected hat from the catalogue counts, 0 when none is selected or it
        // is absent.
        int selectedCount = selectedKey == null ? 0 : CatalogueClientState.counts().getOrDefault(selectedKey, 0);
        // Equip is enabled when the catalogue count is positive or the hat is found equipped or in
        // the inventory.
        if (equipButton != null) equipButton.active = selectedKey != null && (selectedCount > 0 || hasPhysicalSource(selectedKey)) &&!pending;
        // Store is enabled when the selected slot currently holds a stack.
        if (storeButton != null) storeButton.active = !equippedHat(equippedSlots(), selectedSlot).isEmpty() &&!pending;
        if (withdrawButton != null) withdrawButton.active = selectedCount > 0 &&!pending;
        if (sortButton != null) sortButton.setMessage(Component.literal("Sort: " + sortLabel()));
        // Each slot button shows the equipped item's name, or "Hat N" when the slot is empty.
        for (int i = 0; i < slots.size(); i++) slots.get(i).setMessage(Component.literal(slotName(i)));
    }
    /**
     * equippedHat returns an empty stack for a missing container, so a player without one sees
     * "Hat N".
     */
    private String slotName(int slot) { ItemStack stack = equippedHat(equippedSlots(), slot);
        return stack.isEmpty() ? ("Hat " + (slot + 1)) : stack.getHoverName().getString();}
    /**
     * The switch covers every SortMode, so adding a mode requires a label here.
     */
    private String sortLabel() {
        return switch (CatalogueClientState.sortMode()) {
            case QUANTITY_OWNED -> "Qty Owned";
            case ALPHABETICAL -> "A-Z";
            case LOOT_BAG -> "Loot Bag";
        };
    }
    /**
     * Keeps the selection while it is still a visible hat cell; otherwise it selects the first hat
     * in grid order, or null when the grid shows no hats.
     */
    private void ensureSelection() {
        List<GridEntry> entries = gridEntries();
        // Header cells carry "#bag" hover keys and a null hat, so they never count as a match.
        if (selectedKey != null && entries.stream().anyMatch(e -> selectedKey.equals(e.hoverKey) && e.hat != null))
            return;
        // Clearing previewKey makes the next render reconfigure the preview for the new selection.
        selectedKey = entries.stream().filter(e -> e.hat != null).map(e -> e.hat.key).findFirst().orElse(null);
        previewKey = null;
    }
    /**
     * Builds the filtered, searched and sorted hat list from the full registry on every call;
     * render, hover and selection all call it.
     */
    private List<HatView> hats() {
        // The search text is lowercased with Locale.ROOT and trimmed, and an empty needle matches
        // everything.
        String needle = search == null ? "" : search.getValue().toLowerCase(Locale.ROOT).trim();
        List<HatView> list = new ArrayList<>();
        for (HatItem item : SimpleHatsCommon.MOD_REGISTRY.getHatList()) {
            String key = BuiltInRegistries.ITEM.getKey(item).toString();
            ItemStack stack = new ItemStack(item);
            String name = stack.getHoverName().getString();
            int count = CatalogueClientState.counts().getOrDefault(key, 0);
            // ACQUIRED and MISSING test the catalogue count; FAVORITES tests the favorite set.
            boolean show=switch(filter){case ALL->true;case ACQUIRED->count>0;case MISSING->count==0;case FAVORITES->CatalogueClientState.isFavorite(key);};
            if (show && (needle.isEmpty() || key.contains(needle) || name.toLowerCase(Locale.ROOT).contains(needle)))
                list.add(new HatView(key, name, stack, count, CatalogueClientState.isFavorite(key), item.getHatEntry()));}
        // Ties between equal lowercase names fall back to the registry id, giving a stable order.
        Comparator<HatView> alpha = Comparator.comparing((HatView h) -> h.name.toLowerCase(Locale.ROOT)).thenComparing(h -> h.key);
        // Quantity mode sorts by count descending and then alphabetically; loot-bag mode sorts by
        // group and then alphabetically.
        if (CatalogueClientState.sortMode() == CatalogueClientState.SortMode.QUANTITY_OWNED)
            list.sort(Comparator.comparingInt((HatView h) -> h.count).reversed().thenComparing(alpha));
        else if (CatalogueClientState.sortMode() == CatalogueClientState.SortMode.LOOT_BAG)
            list.sort(Comparator.comparingInt((HatView h) -> bagGroup(h.entry)).thenComparing(alpha));
        else list.sort(alpha);
        // The list is rebuilt fresh on each call, so callers may keep it without it changing
        // underneath them.
        return list;
    }
    // Group order: common, uncommon, rare, epic, then the four seasonal bags,
    // and any hat with no loot bag last.
    private static int bagGroup(HatEntry entry) {
        // A hat with no entry, a non-positive weight, or a missing season or rarity goes to group
        // 8.
        if (entry == null || entry.getHatWeight() <= 0 || entry.getHatSeason() == null || entry.getHatRarity() == null) return 8;
        // Season outranks rarity: a SUMMER hat of rarity RARE is group 5, not 2.
        if (entry.getHatSeason() != HatEntry.HatSeason.NONE) return switch (entry.getHatSeason()) {
            case EASTER -> 4;
            case SUMMER -> 5;
            case HALLOWEEN -> 6;
            case FESTIVE -> 7;
            default -> 8;
        };
        // Rarities other than the four listed also fall into group 8.
        return switch (entry.getHatRarity()) { case COMMON -> 0; case UNCOMMON -> 1; case RARE -> 2; case EPIC -> 3; default -> 8; };
    }
    /** Grid cells for the current filter; in loot-bag order each populated
     *  category heads its own group, starting a fresh row. */
    private List<GridEntry> gridEntries() {
        List<HatView> hats = hats();
        // Outside loot-bag order every hat maps straight to one cell, with no headers or filler.
        if (CatalogueClientState.sortMode() != CatalogueClientState.SortMode.LOOT_BAG) {
            return hats.stream().map(GridEntry::hat).toList();
        }
        // Worked example with 5 columns: a common group of 3 hats becomes a header plus 3 hats
        // plus 1 blank cell, so the next category's header begins row 2.
        List<GridEntry> result = new ArrayList<>();
        // Walks groups 0..8 in bagGroup order, skipping empty ones.
        for (int bag = 0; bag < 9; bag++) {
            int category = bag;
            List<HatView> group = hats.stream().filter(h -> bagGroup(h.entry) == category)
                    .sorted(Comparator.comparing((HatView h) -> h.name.toLowerCase(Locale.ROOT)).thenComparing(h -> h.key))
                    .toList();
            if (group.isEmpty()) continue;
            // Pads to a row boundary so each header begins a fresh row.
            while (result.size() % columns != 0) {
                result.add(GridEntry.empty());
            }
            // The header's hover key "#bag" plus the group index is what drawCategoryTooltip
            // parses later.
            result.add(GridEntry.header("#bag" + bag, bagName(bag), new ItemStack(bagItem(bag))));
            group.forEach(h -> result.add(GridEntry.hat(h)));
            // Trailing padding closes the group's last row.
            while (result.size() % columns != 0) {
                result.add(GridEntry.empty());
            }
        }
        return result;
    }
    /** Two-element array of: number of acquired hats in the category, and total number in the category. */
    private static int[] categoryProgress(int category) {
        // Counts over the whole registry, ignoring the current filter and search, so the tooltip
        // shows full category progress.
        int acquired = 0, max = 0;
        for (HatItem item : SimpleHatsCommon.MOD_REGISTRY.getHatList()) {
            if (bagGroup(item.getHatEntry()) != category) continue;
            max++;
            if (CatalogueClientState.counts().getOrDefault(
                    BuiltInRegistries.ITEM.getKey(item).toString(), 0) > 0) acquired++;
        }
        return new int[]{acquired, max};
    }
    /**
     * Group 8 uses fixed text; the other groups use the display name of their bag item.
     */
    private static String bagName(int index) {
        return index == 8 ? "Not in Loot Bags"
                : new ItemStack(bagItem(index)).getHoverName().getString();
    }
    /**
     * Group 8 and any other index fall back to the generic hat icon for the header image.
     */
    private static Item bagItem(int index) {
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
     * Ignores a null key or a request while another is pending. pending is set and buttons are
     * disabled before sending, so a double click cannot send twice.
     */
    private void send(int action, int slot, String key) {
        if (key != null &&!pending) {
            pending = true;
            updateControls();
            PacketDistributor.sendToServer(new CatalogueActionPayload(action, slot, key));
        }
    }
    /**
     * Returns the absolute preset index whose preview region contains the point, or -1; the region
     * uses the same insets that drawPresetContents passes to the bridge.
     */
    private int presetPreviewAt(double x, double y) {
        if (!presetPage || presetPreviewBridge == null) return -1;
        for (int local = 0; local < presetsPerPage && presetFirst + local < HatPreset.PRESET_COUNT; local++) {
            int px = presetAreaX + (local % presetColumns) * (presetCardW + 8);
            int py = presetAreaY + (local / presetColumns) * (presetCardH + 8);
            // The preview region excludes 2 pixels at each side, the 23-pixel name row and the
            // 25-pixel button row.
            if (x < px + 2 || x >= px + presetCardW - 2 || y < py + 23 || y >= py + presetCardH - 25) continue;
            return presetFirst + local;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Outside mouse handling sees the raw button first, unless a text field is being typed in.
        if (!hasFocusedTextInput() && AcquiredTasteNeoForgeClient.handleScreenMouse(this, button)) return true;
        // Converted before any hit test, since widgets and geometry live in virtual space.
        x = toVirtual(x);
        y = toVirtual(y);
        // Widgets are tried first, so buttons over the preview or grid take the click.
        if (super.mouseClicked(x, y, button)) return true;
        int presetIndex = presetPreviewAt(x, y);
        // A left click on a preset preview starts a manual drag handed to the bridge.
        if (button == 0 && presetIndex >= 0) {
            draggingPresetIndex = presetIndex;
            presetPreviewBridge.beginManualDrag(presetIndex);
            return true;
        }
        // The catalogue preview and grid are hidden on the preset page.
        if (presetPage) return false;
        // The catalogue preview drag starts fresh: any coast is stopped and the velocity zeroed,
        // so a click halts a spinning model.
        if (button == 0 && inPreview(x, y)) {
            long now = System.currentTimeMillis();
            // Advances the motion clock before the drag resets the timestamps.
            updatePreviewMotion(now);
            dragging = true;
            previewMomentumActive = false;
            previewVelocityX = 0.0;
            previewVelocityY = 0.0;
            lastPreviewDragSampleMillis = now;
            lastPreviewUpdateMillis = now;
            return true;
        }
        // Any click inside the grid is consumed, even on blank or header cells, which do not
        // change the selection.
        if (button == 0 && inGrid(x, y)) {
            GridEntry entry = entryAt(gridEntries(), x, y);
            // Selecting a hat clears previewKey so the preview is rebuilt.
            if (entry != null && entry.hat != null) { selectedKey = entry.hat.key; previewKey = null; updateControls(); }
            return true;
        }
        return false;
    }
    @Override
    public boolean mouseDragged(double x, double y, int b, double dx, double dy) {
        // The deltas are converted too, so rotation speed does not change with the GUI scale.
        x = toVirtual(x);
        y = toVirtual(y);
        dx = toVirtual(dx);
        dy = toVirtual(dy);
        if (b == 0 && draggingPresetIndex >= 0) {
            presetPreviewBridge.dragManual(draggingPresetIndex, dx, dy);
            return true;
        }
        if (b == 0 && dragging) {
            long now = System.currentTimeMillis();
            // Dragging right turns yaw negative: dx 4 gives -3 degrees. Pitch is clamped to ±90
            // and yaw is wrapped into [-180, 180).
            double deltaYaw = -dx * PREVIEW_DRAG_SENSITIVITY;
            double deltaPitch = -dy * PREVIEW_DRAG_SENSITIVITY;
            yaw = wrapDegrees(yaw + deltaYaw);
            pitch = clamp(pitch + deltaPitch, -90.0, 90.0);

            // Smoothed angular velocity (degrees per second) for the flick.
            double elapsed = Math.max(0.001, (now - lastPreviewDragSampleMillis) / 1000.0);
            // At least 1 ms is assumed between samples; -3 degrees over 16 ms samples to -187.5
            // deg/s before the clamp.
            double sampledX = clamp(deltaPitch / elapsed, -PREVIEW_MAX_FLICK_SPEED, PREVIEW_MAX_FLICK_SPEED);
            double sampledY = clamp(deltaYaw / elapsed, -PREVIEW_MAX_FLICK_SPEED, PREVIEW_MAX_FLICK_SPEED);
            // Each sample keeps 35% of the old velocity and takes 65% of the new, smoothing
            // jittery input.
            previewVelocityX = previewVelocityX * 0.35 + sampledX * 0.65;
            previewVelocityY = previewVelocityY * 0.35 + sampledY * 0.65;
            lastPreviewDragSampleMillis = now;
            lastPreviewUpdateMillis = now;
            return true;
        }
        return super.mouseDragged(x, y, b, dx, dy);
    }
    @Override
    public boolean mouseReleased(double x, double y, int b) {
        x = toVirtual(x);
        y = toVirtual(y);
        // Ends a preset-card drag before looking at the catalogue preview.
        if (b == 0 && draggingPresetIndex >= 0) {
            presetPreviewBridge.endManualDrag(draggingPresetIndex);
            draggingPresetIndex = -1;
            return true;
        }
        if (b == 0 && dragging) {
            long now = System.currentTimeMillis();
            dragging = false;
            // A hold before release must not inherit a stale flick. Only the
            // recently sampled drag motion can coast after the mouse lifts.
            double idleSeconds = Math.max(0.0, (now - lastPreviewDragSampleMillis) / 1000.0);
            // Idle time before release decays the flick: holding still for 0.2 s multiplies the
            // velocity by exp(-1.2), about 0.30.
            double damping = Math.exp(-PREVIEW_MOMENTUM_DAMPING * idleSeconds);
            previewVelocityX *= damping;
            previewVelocityY *= damping;
            // Coasting starts only if either component is still at least 1 deg/s.
            previewMomentumActive = Math.abs(previewVelocityX) >= PREVIEW_MOMENTUM_STOP_SPEED
                    || Math.abs(previewVelocityY) >= PREVIEW_MOMENTUM_STOP_SPEED;
            lastPreviewUpdateMillis = now;
            return true;
        }
        return super.mouseReleased(x, y, b);
    }
    @Override
    public boolean mouseScrolled(double x, double y, double h, double v) {
        x = toVirtual(x);
        y = toVirtual(y);
        // On the preset page the wheel zooms the preset preview under the mouse, using the same
        // region as presetPreviewAt.
        if (presetPage && presetPreviewBridge != null) {
            for (int local = 0; local < presetsPerPage && presetFirst + local < HatPreset.PRESET_COUNT; local++) {
                int px = presetAreaX + (local % presetColumns) * (presetCardW + 8);
                int py = presetAreaY + (local / presetColumns) * (presetCardH + 8);
                if (x < px + 2 || x >= px + presetCardW - 2 || y < py + 23 || y >= py + presetCardH - 25) continue;
                // Only the wheel's direction counts; its magnitude is ignored here and in the
                // catalogue zoom.
                presetPreviewBridge.adjustZoom(presetFirst + local, v > 0 ? 1 : -1);
                return true;
            }
        }
        if (presetPage) return super.mouseScrolled(x, y, h, v);
        // Wheel up zooms in by one 0.1 step.
        if (inPreview(x, y)) {
            adjustPreviewZoom(v > 0 ? 1 : -1);
            return true;
        }
        // Wheel down moves one row later and wheel up one row earlier; CatalogueLayoutMath clamps
        // the row against the entry count, columns and visible rows.
        if (inGrid(x, y)) {
            int size = gridEntries().size();
            scrollRow = CatalogueLayoutMath.clampScrollRow(
                scrollRow + (v < 0 ? 1 : -1), size, columns, gridRows);
            return true;
        }
        return super.mouseScrolled(x, y, h, v);
    }
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While a text field is focused, keys go straight to the widgets, so typing does not
        // trigger screen hotkeys.
        if (hasFocusedTextInput()) return super.keyPressed(key, scan, mods);
        if (AcquiredTasteNeoForgeClient.handleScreenKey(this, key, scan)) {
            return true;
        }
        // Home (268) makes sure a listed hat is selected.
        if (key==268) { ensureSelection(); return true; }
        // Other keys fall through to Screen's default handling.
        return super.keyPressed(key,scan,mods);
    }
    /**
     * True only when the focused child is an EditBox that reports focus itself.
     */
    private boolean hasFocusedTextInput() {
        return getFocused() instanceof EditBox editBox && editBox.isFocused();
    }
    /**
     * Left empty because drawBackground and drawPresetPage fill the whole screen themselves.
     */
    @Override public void renderBackground(GuiGraphics g,int mx,int my,float delta){}
    @Override
    public void render(GuiGraphics g,int mx,int my,float delta){
        // The mouse is converted once per frame and passed to widgets and overlays in virtual
        // units.
        int virtualMouseX = (int) Math.floor(toVirtual(mx));
        int virtualMouseY = (int) Math.floor(toVirtual(my));
        // Everything drawn this frame is scaled by virtualScale; the finally below pops the pose
        // even on the preset page's early return.
        g.pose().pushPose();
        g.pose().scale((float) virtualScale, (float) virtualScale, 1.0F);
        try {
        // Preset page order: panels, card previews, widgets, the confirmation bar over the
        // widgets, then the label refresh that expires old confirmations.
        layout();if(presetPage){drawPresetPage(g);drawPresetContents(g,virtualMouseX,virtualMouseY);super.render(g,virtualMouseX,virtualMouseY,delta);drawPresetConfirmation(g);updatePresetButtons();return;}
        updateControls();
        List<GridEntry> entries = gridEntries();
        // The clamp comes before the hover lookup, because the entry list may have shrunk since
        // the last frame.
        scrollRow = CatalogueLayoutMath.clampScrollRow(scrollRow, entries.size(), columns, gridRows);
        // Widgets draw after the background but before the overlays, so the preview, grid and
        // tooltips land on top of them.
        updateHover(entryAt(entries, virtualMouseX, virtualMouseY));drawBackground(g);super.render(g,virtualMouseX,virtualMouseY,delta);
        // The preview is drawn after widgets so its zoom buttons sit visually inside the box.
        drawFilterBorder(g);drawPreview(g);drawGridEntries(g,entries);
        drawFooter(g,virtualMouseX,virtualMouseY);drawCategoryTooltip(g,virtualMouseX,virtualMouseY,entries);drawFeedback(g,virtualMouseX,virtualMouseY);
        } finally {
            g.pose().popPose();
        }
    }
    /**
     * Page count is ceil(24 / presetsPerPage), which is 4 for 6 cards per page.
     */
    private void drawPresetPage(GuiGraphics g){g.fill(0,0,width,height,0xAA140E0A);panel(g,lx,ly,(rx+rw)-lx,lh);g.drawCenteredString(font,title,width/2,7,0xFFFFFF);g.drawString(font,Component.literal(presetHeaderTitle),lx+10,ly+11,ACCENT);int pages=(HatPreset.PRESET_COUNT+presetsPerPage-1)/presetsPerPage;g.drawCenteredString(font,Component.literal("Page " + (presetPageIndex+1) + " / " + pages),rx+rw-68,ly+12,0xFFFFFF);}
    /**
     * Each visible card gets a border, and the bridge draws its preset into the region inside the
     * name row and button row.
     */
    private void drawPresetContents(GuiGraphics g,int mx,int my){
        for (int local = 0; local < presetsPerPage && presetFirst + local < HatPreset.PRESET_COUNT; local++) {
            int index = presetFirst + local;
            int x = presetAreaX + (local % presetColumns) * (presetCardW + 8);
            int y = presetAreaY + (local / presetColumns) * (presetCardH + 8);
            border(g,x,y,presetCardW,presetCardH,0xFF6E5842);
            // The bridge receives the virtual mouse position so it can react to hovering.
            presetPreviewBridge.render(g, index, CatalogueClientState.presets().get(index), x + 2, y + 23,
                    x + presetCardW - 2, y + presetCardH - 25, mx, my);
        }
    }
    /**
     * Highlights the card awaiting confirmation, only while the window is open and that card is on
     * the current page.
     */
    private void drawPresetConfirmation(GuiGraphics g) {
        if (confirmUntil < System.currentTimeMillis()) return;
        // Local index on this page; a confirmation belonging to another page is negative or too
        // large here and is skipped.
        int local = confirmingPreset - presetFirst;
        if (local < 0 || local >= presetsPerPage) return;
        int x = presetAreaX + (local % presetColumns) * (presetCardW + 8);
        int y = presetAreaY + (local / presetColumns) * (presetCardH + 8);
        // A translucent bar behind the button row of the preset awaiting confirmation.
        g.fill(x + 2, y + presetCardH - 24, x + presetCardW - 2, y + presetCardH - 2, 0x55AA2222);
    }
    /**
     * The dimmed full-screen fill replaces the skipped default background, then both panels and
     * headings are drawn.
     */
    private void drawBackground(GuiGraphics g){g.fill(0,0,width,height,0xAA140E0A);panel(g,lx,ly,lw,lh);panel(g,rx,ry,rw,rh);g.drawCenteredString(font,title,width/2,7,0xFFFFFF);g.drawString(font,Component.literal("Selected hat"),lx+10,ly+10,ACCENT);g.drawString(font,Component.literal("Hat catalogue"),rx+10,ry+10,ACCENT);}
    /**
     * Finds the active tab by comparing button text with label(filter), and outlines it.
     */
    private void drawFilterBorder(GuiGraphics g){for(int i=0;i<filters.size();i++) if(filters.get(i).getMessage().getString().equals(label(filter)))border(g,filters.get(i).getX(),filters.get(i).getY(),filters.get(i).getWidth(),filters.get(i).getHeight(),ACCENT);}
    /**
     * The box keeps its bottom at ly + lh - 70, the same edge inPreview uses, so it shrinks when
     * previewTop moves down. The hat is looked up in the filtered list, so a selection hidden by
     * the filter shows the prompt.
     */
    private void drawPreview(GuiGraphics g){int x=lx+10, y=previewTop, w=lw-20, h=(lh-70)-(previewTop-ly);g.fill(x,y,x+w,y+h,0xFF140F0B);border(g,x,y,w,h,0xFF6E5842);HatView view = selectedKey == null ? null : hats().stream().filter(hat -> hat.key.equals(selectedKey)).findFirst().orElse(null);
        if(view==null){g.drawCenteredString(font,Component.literal("Select a hat"),x+w/2,y+h/2,0xFFB9C6D0);return;}
        // No preview entity exists without a loaded level, and nothing is drawn then.
        updatePreview(view);if(preview == null) return;
        updatePreviewZoom();
        updatePreviewMotion(System.currentTimeMillis());
        // The entity's own scale is floored at 0.01 so the division below cannot be by zero.
        float entityScale = Math.max(0.01f, preview.getScale());
        // The fitted scale is multiplied by the eased zoom.
        float scale = adaptivePreviewScale(preview, w, h) * (float) currentZoom;
        // The reused entity's angles are saved and restored in finally, so the screen's rotation
        // stays only for this draw.
        float oldBodyYaw = preview.yBodyRot, oldYaw = preview.getYRot(), oldPitch = preview.getXRot(),
                oldHeadYaw = preview.yHeadRot, oldPrevHeadYaw = preview.yHeadRotO;
        try {
            // Body, look and both head yaws are set to 180 + yaw so the head and body turn
            // together; the look pitch is the negated screen pitch.
            preview.yBodyRot = 180f + (float) yaw;
            preview.setYRot(180f + (float) yaw);
            preview.setXRot(-(float) pitch);
            preview.yHeadRot = preview.getYRot();
            preview.yHeadRotO = preview.getYRot();
            // Centre the model on half its height plus a small scaled margin.
            Vector3f translation = new Vector3f(0f, preview.getBbHeight() / 2f + 0.0625f * entityScale, 0f);
            // The same pitch tilts the camera, and the pose adds a half turn about Z on top of it.
            Quaternionf camera = new Quaternionf().rotateX((float) Math.toRadians(pitch));
            Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).mul(camera);
            // Flush inside the scissor so the model is drawn before the
            // scissor is disabled.
            g.enableScissor(scissorStart(x + 1), scissorStart(y + 1), scissorEnd(x + w - 1), scissorEnd(y + h - 1));
            // The inner try ensures the scissor is disabled even if rendering the entity throws.
            try {
                // The model is centred in the box, and its scale is divided by the entity's scale.
                InventoryScreen.renderEntityInInventory(g, x + w / 2, y + h / 2, scale / entityScale, translation, pose, camera, preview);
                g.flush();
            } finally {
                g.disableScissor();
            }
        } finally {
            // Restoring here undoes the angle changes even when rendering failed.
            preview.yBodyRot = oldBodyYaw;
            preview.setYRot(oldYaw);
            preview.setXRot(oldPitch);
            preview.yHeadRot = oldHeadYaw;
            preview.yHeadRotO = oldPrevHeadYaw;
        }
        // Favorites get a gold star in the box's top-left corner.
        if (CatalogueClientState.isFavorite(selectedKey)) g.drawString(font, "★", x + 4, y + 4, GOLD);}

    /**
     * Advances the coast after a flick; the first call only records a timestamp.
     */
    private void updatePreviewMotion(long now) {
        // A zero timestamp means no earlier frame to measure from.
        if (lastPreviewUpdateMillis == 0L) {
            lastPreviewUpdateMillis = now;
            return;
        }
        long previous = lastPreviewUpdateMillis;
        lastPreviewUpdateMillis = now;
        // During a drag only the clock advances; mouseDragged sets the angles directly.
        if (dragging) return;

        // The step is capped at 0.25 s, so a stalled frame cannot jump the model far.
        double elapsed = Math.max(0.0, Math.min(1.0 / 4.0, (now - previous) / 1000.0));
        // The timestamp is updated above even when not coasting, so the next coast measures from
        // the latest frame.
        if (!previewMomentumActive) return;

        // Coast pitch and yaw; the pitch clamp intentionally stops and clears
        // upward/downward flicks instead of leaving them against the boundary.
        double nextPitch = pitch + previewVelocityX * elapsed;
        // Worked example: pitch 85 with 300 deg/s over 0.05 s would reach 100, so it clamps to 90
        // and the pitch velocity is zeroed.
        double clampedPitch = clamp(nextPitch, -90.0, 90.0);
        if (clampedPitch != nextPitch) previewVelocityX = 0.0;
        pitch = clampedPitch;
        // Yaw 300 deg/s over 0.016 s adds 4.8 degrees, wrapped into [-180, 180).
        yaw = wrapDegrees(yaw + previewVelocityY * elapsed);

        // Over 0.016 s the damping is exp(-0.096), about 0.908, so 300 deg/s becomes about 272.
        double damping = Math.exp(-PREVIEW_MOMENTUM_DAMPING * elapsed);
        previewVelocityX *= damping;
        previewVelocityY *= damping;
        // Components under 1 deg/s are zeroed so the coast ends in finite time.
        if (Math.abs(previewVelocityX) < PREVIEW_MOMENTUM_STOP_SPEED) previewVelocityX = 0.0;
        if (Math.abs(previewVelocityY) < PREVIEW_MOMENTUM_STOP_SPEED) previewVelocityY = 0.0;
        // Coasting stops only when both components are zero.
        if (previewVelocityX == 0.0 && previewVelocityY == 0.0) previewMomentumActive = false;
    }

    /**
     * Maps any angle into [-180, 180): 190 becomes -170, -190 becomes 170, and 540 becomes -180.
     */
    private static double wrapDegrees(double value) {
        double wrapped = value % 360.0;
        if (wrapped >= 180.0) return wrapped - 360.0;
        if (wrapped < -180.0) return wrapped + 360.0;
        return wrapped;
    }
    /**
     * Creates the preview entity lazily once a level exists and reuses it afterwards.
     */
    private void updatePreview(HatView view){Minecraft minecraft=Minecraft.getInstance();if(minecraft.level==null)return;if(preview==null)preview=new HatDisplay(minecraft.level,0,0,0);
        if (!cataloguePreviewBridge.supportsPlayerPreview()) playerPreviewMode = false;
        // In player mode the signature includes the player's UUID, the hat key and the slot, so
        // changing the slot reconfigures; otherwise the key alone decides.
        String signature = playerPreviewMode && minecraft.player != null ? "player:" + minecraft.player.getUUID() + ":" + view.key + ":" + selectedSlot : view.key;
        // Configuration is skipped while the signature is unchanged, so the bridge runs only when
        // the selection or mode changes.
        if (Objects.equals(previewKey, signature)) return;
        cataloguePreviewBridge.configure(preview, view.stack, playerPreviewMode, selectedSlot);
        previewKey = signature;}

    /**
     * Fits the entity's bounding box, widened by a fixed margin, into the preview box minus 12
     * pixels.
     */
    private float adaptivePreviewScale(HatDisplay entity, int previewWidth, int previewHeight) {
        // Fit the bounding box plus a fixed margin into the preview box.
        double effectiveWidth = Math.max(1.0, entity.getBbWidth()) + 1.7;
        // Box sizes below 1 are raised to 1; a 0.6-wide box counts as 1.0 + 1.7 = 2.7.
        double effectiveHeight = Math.max(1.0, entity.getBbHeight()) + 1.7;
        // A preview box 140 wide gives 128 / 2.7, about 47.4; the smaller of the width and height
        // fits is used.
        double widthScale = Math.max(1.0, previewWidth - 12.0) / effectiveWidth;
        double heightScale = Math.max(1.0, previewHeight - 12.0) / effectiveHeight;
        // The scale is kept between 12 and 70.
        return (float) clamp(Math.min(70.0, Math.min(widthScale, heightScale)), 12.0, 70.0);
    }
    private void drawGrid(GuiGraphics g,List<HatView> list){
        g.enableScissor(scissorStart(gx), scissorStart(gy), scissorEnd(gx + gw), scissorEnd(gy + gh));
        try {
            int start=scrollRow*columns;
            for(int i=0;i<columns*gridRows;i++){int x=gx+(i%columns)*gridCell,y=gy+(i/columns)*gridCell;g.fill(x,y,x+gridCell-2,y+gridCell-2,0xFF17120E);g.fill(x+1,y+1,x+gridCell-3,y+gridCell-3,0xFF382B20);if(start+i<list.size()){HatView h=list.get(start+i);g.pose().pushPose();float s=gridCell/(float)CELL;g.pose().translate(x+3*s,y+3*s,0);g.pose().scale(s,s,1);g.renderItem(h.stack,0,0);g.pose().popPose();if(h.count==0)g.fill(x+1,y+1,x+gridCell-3,y+gridCell-3,0x88000000);if(h.favorite)g.drawString(font,"★",x+gridCell-10,y+1,GOLD);String num=Integer.toString(h.count);if(h.count>0)g.drawString(font,num,x+gridCell-4-font.width(num),y+gridCell-10,0xFFFFFFFF);
                if(h.key.equals(selectedKey))border(g,x,y,gridCell-2,gridCell-2,ACCENT);}}
        } finally {
            g.disableScissor();
        }
        int totalRows = Math.max(gridRows, (list.size()+columns-1)/columns);int barX=gx+gw+4,thumb=Math.max(10,gh*gridRows/totalRows),max=Math.max(1,totalRows-gridRows);g.fill(barX,gy,barX+4,gy+gh,PANEL_INSET);g.fill(barX,gy+(gh-thumb)*scrollRow/max,barX+4,gy+(gh-thumb)*scrollRow/max+thumb,0xFF9C7956);}
    /**
     * The feedback bar sits at the bottom of the left panel; long messages are ellipsized to the
     * bar width minus 8.
     */
    private void drawFeedback(GuiGraphics g,int mx,int my){if(message.isEmpty())return;int x=lx+10,y=ly+lh-18,w=lw-20;g.fill(x,y-1,x+w,y+9+1,0x66140F0B);
        g.drawCenteredString(font, ellipsize(message, w - 8), x + w / 2, y, GOLD);
        // The full tooltip shows while the mouse is over the bar, from 2 pixels above it to the
        // panel's bottom edge.
        if (!messageTooltip.isEmpty() && mx >= x && mx < x + w && my >= y - 2 && my < ly + lh) {
            g.renderTooltip(font, Component.literal(messageTooltip), mx, my);
        }}
    /**
     * Draws equipped items over their slot buttons, outlines the selected slot in gold, and shows
     * the collection total above the preview buttons.
     */
    private void drawFooter(GuiGraphics g,int mx,int my){ExpandedSimpleContainer equipped=equippedSlots();for(int i=0;i<slots.size();i++){ItemStack stack=equippedHat(equipped,i);if(!stack.isEmpty())g.renderItem(stack,slots.get(i).getX()+2,slots.get(i).getY()+3);if(i==selectedSlot)border(g,slots.get(i).getX(),slots.get(i).getY(),slots.get(i).getWidth(),slots.get(i).getHeight(),GOLD);}g.drawString(font,collectedLabel(),lx+10,ly+lh-55,ACCENT);
        // After 700 ms over a hat the tooltip shows its name, a variant note when the entry has
        // variants, and "Dyeable" for dyeable hats.
        if(hoveredKey!=null&&System.currentTimeMillis()-hoverStarted>700){HatView hovered=hats().stream().filter(v->v.key.equals(hoveredKey)).findFirst().orElse(null);if(hovered!=null){List<Component> tooltip=new ArrayList<>();tooltip.add(Component.literal(hovered.name));if(hovered.entry!=null&&hovered.entry.getHatVariantRange()>0)tooltip.add(Component.literal("Cycle variants in the crafting grid").withStyle(ChatFormatting.GRAY));if(hovered.stack.getItem() instanceof HatItemDyeable)tooltip.add(Component.literal("Dyeable").withStyle(ChatFormatting.LIGHT_PURPLE));g.renderComponentTooltip(font,tooltip,mx,my);}}}
    /**
     * Returns the text unchanged when it fits; a null value gives an empty string.
     */
    private String ellipsize(String value, int maxWidth) {
        if (value == null || font.width(value) <= maxWidth) return value == null ? "" : value;
        String suffix = "...";
        // Room for "..." is reserved first, so the cut text plus the suffix stays within maxWidth.
        return font.plainSubstrByWidth(value, Math.max(0, maxWidth - font.width(suffix))) + suffix;
    }
    /**
     * Counts over the whole registry, regardless of filter or search; a hat counts as collected
     * when its count is positive.
     */
    private String collectedLabel(){int acquired=0,total=SimpleHatsCommon.MOD_REGISTRY.getHatList().size();for(HatItem item:SimpleHatsCommon.MOD_REGISTRY.getHatList())if(CatalogueClientState.counts().getOrDefault(BuiltInRegistries.ITEM.getKey(item).toString(),0)>0)acquired++;return" Collected Hats "+acquired+"/"+total;}
    /**
     * Matches the box drawn by drawPreview: 10 pixels inside the left panel, from previewTop down
     * to ly + lh - 70.
     */
    private boolean inPreview(double x,double y){return x>=lx+10&&x<lx+lw-10&&y>=previewTop&&y<ly+lh-70;}
    /**
     * Hit-testing covers only the visible columns and rows.
     */
    private boolean inGrid(double x,double y){
        return CatalogueLayoutMath.containsGridCoordinate(x, y, gx, gy, columns, gridRows);
    }

    /**
     * Draws the visible window of cells and then a scrollbar beside the grid.
     */
    private void drawGridEntries(GuiGraphics g, List<GridEntry> entries) {
        g.enableScissor(scissorStart(gx), scissorStart(gy), scissorEnd(gx + gw), scissorEnd(gy + gh));
        try {
            // The first entry shown is scrollRow * columns, so scrolling always moves by whole
            // rows.
            int start=scrollRow*columns;
            // Every visible cell gets its frame, even past the end of the list, so the grid keeps
            // its shape when short.
            for(int i=0;i<columns*gridRows;i++){
                int x=gx+(i%columns)*gridCell,y=gy+(i/columns)*gridCell;
                g.fill(x,y,x+gridCell-2,y+gridCell-2,0xFF17120E);
                g.fill(x+1,y+1,x+gridCell-3,y+gridCell-3,0xFF382B20);
                // Cells past the end of the list keep only the empty frame.
                if(start+i>=entries.size()) continue;
                GridEntry entry=entries.get(start+i);
                // Cells that CatalogueCellAppearance treats as structural padding get a flat grey
                // fill and nothing else.
                if (CatalogueCellAppearance.isStructuralPadding(entry.hat != null, entry.hoverKey)) {
                    g.fill(x + 1, y + 1, x + gridCell - 3, y + gridCell - 3, CatalogueCellAppearance.DISABLED_INNER_COLOR);
                    continue;
                }
                // Headers and hats both draw their item; blank filler has an empty stack and is
                // skipped.
                if(!entry.stack.isEmpty()){
                    g.pose().pushPose();
                    // Items scale with the cell size; with the 24-pixel cell the scale is 1.
                    float s=gridCell/(float)CELL;
                    g.pose().translate(x+3*s,y+3*s,0);
                    g.pose().scale(s,s,1);
                    g.renderItem(entry.stack,0,0);
                    g.pose().popPose();
                    if(entry.hat != null) {
                        HatView h=entry.hat;
                        // Hats with a zero count are darkened; owned hats show their count in the
                        // bottom-right corner.
                        if(h.count==0)g.fill(x+1,y+1,x+gridCell-3,y+gridCell-3,0x88000000);
                        if(h.favorite)g.drawString(font,"★",x+gridCell-10,y+1,GOLD);
                        String num=Integer.toString(h.count);
                        if(h.count>0)g.drawString(font,num,x+gridCell-4-font.width(num),y+gridCell-10,0xFFFFFFFF);
                        if(h.key.equals(selectedKey))border(g,x,y,gridCell-2,gridCell-2,ACCENT);
                    }
                }
            }
        } finally {
            g.disableScissor();
        }
        // totalRows is never less than the visible rows, so the thumb fills the track when
        // everything fits.
        int totalRows=Math.max(gridRows,(entries.size()+columns-1)/columns);
        // Worked example: gh 120 with 5 visible of 10 total rows gives a thumb of 60, max 5, and
        // at scrollRow 2 the thumb starts (120 - 60) * 2 / 5 = 24 pixels down.
        int barX=gx+gw+4,thumb=Math.max(10,gh*gridRows/totalRows),max=Math.max(1,totalRows-gridRows);
        g.fill(barX,gy,barX+4,gy+gh,PANEL_INSET);
        g.fill(barX,gy+(gh-thumb)*scrollRow/max,barX+4,gy+(gh-thumb)*scrollRow/max+thumb,0xFF9C7956);
    }
    /**
     * CatalogueLayoutMath maps the point to a list index using the scroll offset and bounds; -1
     * becomes null.
     */
    private GridEntry entryAt(List<GridEntry> entries,double x,double y){
        int index=CatalogueLayoutMath.gridIndex(x, y, gx, gy, columns, gridRows, scrollRow, entries.size());
        return index < 0 ? null : entries.get(index);
    }
    /**
     * Shows a category's name and collected count after 700 ms over a loot-bag header.
     */
    private void drawCategoryTooltip(GuiGraphics g, int mx, int my, List<GridEntry> entries) {
        GridEntry entry = entryAt(entries, mx, my);
        // Only header cells qualify: they have no hat and a hover key starting with "#bag".
        if (entry == null || entry.hat != null || entry.hoverKey == null
                || !entry.hoverKey.startsWith("#bag")
                || System.currentTimeMillis() - hoverStarted < 700) return;
        // The digits after "#bag" are the group index written by gridEntries.
        int category = Integer.parseInt(entry.hoverKey.substring(4));
        // Progress is counted across the whole registry, not just the filtered list.
        int[] progress = categoryProgress(category);
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.literal(entry.name));
        tooltip.add(Component.literal(progress[0] + "/" + progress[1] + " collected")
                .withStyle(ChatFormatting.GRAY));
        g.renderComponentTooltip(font, tooltip, mx, my);
    }
    /**
     * The container name depends on player-preview support. Returns null when there is no player,
     * capability or container, which equippedHat turns into an empty stack.
     */
    private ExpandedSimpleContainer equippedSlots(){Minecraft minecraft=Minecraft.getInstance();if(minecraft.player==null)return null;AccessoriesCapability cap=AccessoriesCapability.get(minecraft.player);if(cap==null)return null;String name=cataloguePreviewBridge.supportsPlayerPreview()?"simplehat":"hat";AccessoriesContainer container=cap.getContainers().get(name);return container==null?null:container.getAccessories();}
    /**
     * True when the wanted hat is found equipped or in the player's inventory, compared by
     * registry id string.
     */
    private boolean hasPhysicalSource(String wanted){
        Minecraft minecraft=Minecraft.getInstance();
        if(minecraft.player==null)return false;
        ExpandedSimpleContainer equipped=equippedSlots();
        // Every equipped slot is searched, not just the selected one.
        if(equipped!=null) for(int i=0;i<equipped.getContainerSize();i++){
            ItemStack stack=equipped.getItem(i);
            if(!stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(wanted)) return true;
        }
        // Slots 0 to 35 of the player inventory, the hotbar and main storage, are checked.
        for(int i=0;i<CatalogueProtocol.MAIN_INVENTORY_SLOTS;i++){
            ItemStack stack=minecraft.player.getInventory().getItem(i);
            if(!stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(wanted)) return true;
        }
        return false;
    }
    private HatView hatAt(List<HatView> list,double x,double y){
        int index=CatalogueLayoutMath.gridIndex(x, y, gx, gy, columns, gridRows, scrollRow, list.size());
        return index < 0 ? null : list.get(index);
    }
    private void updateHover(HatView hovered){String key=hovered==null?null:hovered.key;if(!Objects.equals(key,hoveredKey)){hoveredKey=key;hoverStarted=System.currentTimeMillis();}}
    /**
     * Resets the hover timer only when the hovered key changes, so tooltips wait 700 ms after
     * entering a new cell.
     */
    private void updateHover(GridEntry hovered){String key=hovered==null?null:hovered.hoverKey;if(!Objects.equals(key,hoveredKey)){hoveredKey=key;hoverStarted=System.currentTimeMillis();}}
    /**
     * Returns an empty stack for a null container or an out-of-range slot, so callers never check
     * bounds themselves.
     */
    private static ItemStack equippedHat(ExpandedSimpleContainer container,int slot){return container!=null&&slot>=0&&slot<container.getContainerSize()?container.getItem(slot):ItemStack.EMPTY;}
    /**
     * Clamp over doubles, used for angles, zoom, flick speed and preview scale.
     */
    private static double clamp(double v,double min,double max){return Math.max(min,Math.min(max,v));}
    /**
     * Fills the panel colour and outlines it with a 1-pixel inset border.
     */
    private static void panel(GuiGraphics g,int x,int y,int w,int h){g.fill(x,y,x+w,y+h,PANEL);border(g,x,y,w,h,PANEL_INSET);}
    /**
     * Four 1-pixel strips along the rectangle's inner edges.
     */
    private static void border(GuiGraphics g,int x,int y,int w,int h,int colour){g.fill(x,y,x+w,y+1,colour);g.fill(x,y+h-1,x+w,y+h,colour);g.fill(x,y,x+1,y+h,colour);g.fill(x+w-1,y,x+w,y+h,colour);}
    /**
     * Returning false lets the game keep running behind the screen in single player.
     */
    @Override public boolean isPauseScreen(){return false;}
    /**
     * The order of these constants sets the tab order and must match filterKeys in
     * applyCatalogueTooltips.
     */
    private enum Filter{ALL,ACQUIRED,MISSING,FAVORITES}
    /**
     * A snapshot of one hat taken when hats() runs; count and favorite do not update until the
     * next call.
     */
    private record HatView(String key,String name,ItemStack stack,int count,boolean favorite,HatEntry entry){}
    /** One cell of the grid: a hat, a bag-category header, or blank filler. */
    private record GridEntry(String hoverKey, String name, ItemStack stack, HatView hat) {
        /**
         * Hat cells use the registry id as hover key, so selection and hover compare it with
         * selectedKey.
         */
        static GridEntry hat(HatView h) { return new GridEntry(h.key, h.name, h.stack, h); }
        /**
         * Header cells carry a "#bag" key and no hat, which makes them unselectable.
         */
        static GridEntry header(String key, String name, ItemStack stack) { return new GridEntry(key, name, stack, null); }
        /**
         * Filler has a null hover key and an empty stack, so it cannot be hovered, selected or
         * drawn with an item.
         */
        static GridEntry empty() { return new GridEntry(null, "", ItemStack.EMPTY, null); }
    }
}
