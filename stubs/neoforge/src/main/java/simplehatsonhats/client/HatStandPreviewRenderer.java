// Stand-in for SHOH's HatStandPreviewRenderer: a stand preview with zoom and drag state, described as one recorded line; a plain stand-in.
package simplehatsonhats.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

import simplehatsonhats.HatSlotAdjustmentSet;

public final class HatStandPreviewRenderer {
    private HatStandPreviewRenderer() {}

    public static final class State {
        private final double initialZoom;
        private double zoom, yaw, pitch;
        private boolean dragging;

        public State(double zoom) {
            this.initialZoom = zoom;
            this.zoom = zoom;
        }

        public void adjustZoom(int direction) { zoom = Math.max(0.5, Math.min(4.0, zoom + direction * 0.25)); }
        public void beginManualDrag() { dragging = true; }
        public void endManualDrag() { dragging = false; }
        public void cancelManualDrag() { dragging = false; }

        public void dragManual(double dx, double dy) {
            if (!dragging) return;
            yaw += dx;
            pitch = Math.max(-90, Math.min(90, pitch + dy));
        }

        public void reset() {
            zoom = initialZoom;
            yaw = 0;
            pitch = 0;
            dragging = false;
        }
    }

    public static void render(GuiGraphics graphics, HatDisplay stand, HatSlotAdjustmentSet adjustments, int left, int top, int right,
            int bottom, int mouseX, int mouseY, State state) {
        graphics.record(String.format(Locale.ROOT, "[stand preview] %s zoom=%.2f yaw=%.1f pitch=%.1f adjustments=%s",
                stand, state.zoom, state.yaw, state.pitch, adjustments));
    }
}
