// Stand-in for SHOH's HatStandPreviewRenderer: a preset card's stand preview with its own zoom and drag; records what it would show; a stand-in.
package simplehatsonhats.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_332;

import simplehatsonhats.HatSlotAdjustmentSet;

public final class HatStandPreviewRenderer {
    private HatStandPreviewRenderer() { }

    public static void render(class_332 context, HatDisplay stand, HatSlotAdjustmentSet adjustments, int left, int top, int right, int bottom,
            int mouseX, int mouseY, State state) {
        ExpandedSimpleContainer slots = AccessoriesCapability.get(stand).getContainers().get("simplehat").getAccessories();
        List<String> hats = new ArrayList<>();
        for (int slot = 0; slot < slots.method_5439(); slot++) hats.add(slots.method_5438(slot).toString());
        context.record(String.format(Locale.ROOT, "stand preview: zoom=%.1f yaw=%.1f pitch=%.1f hats=%s adjustments=%s",
                state.zoom, state.yaw, state.pitch, hats, adjustments));
    }

    public static final class State {
        private final double initialZoom;
        private double zoom;
        private double yaw;
        private double pitch;
        private boolean dragging;

        public State(double zoom) {
            this.initialZoom = zoom;
            this.zoom = zoom;
        }

        public void adjustZoom(int clicks) { zoom = Math.max(0.5, Math.min(4.0, Math.round((zoom + clicks * 0.1) * 10.0) / 10.0)); }
        public void beginManualDrag() { dragging = true; }

        public void dragManual(double deltaX, double deltaY) {
            if (!dragging) return;
            yaw += deltaX;
            pitch = Math.max(-90, Math.min(90, pitch + deltaY));
        }

        public void endManualDrag() { dragging = false; }
        public void cancelManualDrag() { dragging = false; }

        public void reset() {
            zoom = initialZoom;
            yaw = 0;
            pitch = 0;
            dragging = false;
        }
    }
}
