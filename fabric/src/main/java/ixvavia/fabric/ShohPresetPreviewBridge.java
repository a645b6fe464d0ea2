/*
 * Renders a preset's hats on a client-side hat stand for each preset index through SHoH's preview
 * renderer. Each index owns a HatDisplay, the world it was built in, a signature of the preset
 * last loaded, and a renderer State for zoom and drag. render rebuilds the stand when the world
 * changes and refills its slots only when the preset's string form changes. The input methods
 * forward to that index's State and ignore out-of-range indices.
 */
package ixvavia.fabric;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.item.HatItemDyeable;

import io.wispforest.accessories.api.AccessoriesCapability;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

import ixvavia.common.HatPreset;
import ixvavia.common.StoredHat;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.client.HatSlotAdjustmentScreen;
import simplehatsonhats.client.HatStandPreviewRenderer;

@Environment(EnvType.CLIENT)
public final class ShohPresetPreviewBridge implements PresetPreviewBridge {
    /**
     * These four arrays run in parallel, indexed by preset index and PRESET_COUNT long.
     */
    private final HatDisplay[] stands = new HatDisplay[HatPreset.PRESET_COUNT];
    private final Object[] worlds = new Object[HatPreset.PRESET_COUNT];
    /**
     * Holds preset.toString() of the preset last populated; null forces repopulation on the next
     * render.
     */
    private final String[] signatures = new String[HatPreset.PRESET_COUNT];
    private final HatStandPreviewRenderer.State[] states = new HatStandPreviewRenderer.State[HatPreset.PRESET_COUNT];

    public ShohPresetPreviewBridge() {
        // Every index gets its own State, so zoom and drag are kept per preset.
        for (int index = 0; index < states.length; ++index) states[index] = new HatStandPreviewRenderer.State(2.0D);
    }

    @Override
    public void adjustZoom(int index, int clicks) { if (index >= 0 && index < states.length) states[index].adjustZoom(clicks); }

    @Override
    public void beginManualDrag(int index) { if (index >= 0 && index < states.length) states[index].beginManualDrag(); }

    @Override
    public void dragManual(int index, double dx, double dy) { if (index >= 0 && index < states.length) states[index].dragManual(dx, dy); }

    @Override
    public void endManualDrag(int index) { if (index >= 0 && index < states.length) states[index].endManualDrag(); }

    @Override
    public void cancelManualDrag(int index) { if (index >= 0 && index < states.length) states[index].cancelManualDrag(); }

    @Override
    public void resetInteraction() { for (HatStandPreviewRenderer.State state : states) state.cancelManualDrag(); }

    @Override
    public void openPlayerTweaks() {
        class_310.method_1551().method_1507(new HatSlotAdjustmentScreen(null));
    }

    @Override
    public void render(class_332 graphics,int index,HatPreset preset,int left,int top,int right,int bottom,int mouseX,int mouseY){
        // Nothing is drawn while the client has no world loaded.
        var client=class_310.method_1551(); if(client.field_1687==null) return;
        // A different world, compared by reference, gets a new stand, a cleared signature and a
        // reset view state.
        if(stands[index]==null || worlds[index]!=client.field_1687){ stands[index]=new HatDisplay(client.field_1687,0D,0D,0D); worlds[index]=client.field_1687; signatures[index]=null; states[index].reset(); }
        // Comparing string forms avoids rebuilding item stacks every frame while the preset is
        // unchanged.
        if(!preset.toString().equals(signatures[index])){ populate(stands[index],preset); signatures[index]=preset.toString(); }
        // Rendering is delegated to SHoH; this class only supplies the stand, its hats and the preset adjustments.
        HatStandPreviewRenderer.render(graphics,stands[index],adjustments(preset),left,top,right,bottom,mouseX,mouseY,states[index]);
    }

    private static void populate(HatDisplay stand,HatPreset preset){
        var capability=AccessoriesCapability.get(stand);
        var container=capability==null?null:capability.getContainers().get("simplehat");
        var slots=container==null?null:container.getAccessories();
        if(slots==null) return;
        // All slots are emptied first, so slots beyond SLOT_COUNT and hats removed from the preset
        // do not persist.
        for(int i=0;i<slots.method_5439();i++) slots.method_5447(i,class_1799.field_8037);
        // A null hat entry leaves its slot empty.
        for(int i=0;i<Math.min(HatPreset.SLOT_COUNT,slots.method_5439());i++){ var hat=preset.hats().get(i); if(hat!=null) slots.method_5447(i,stack(hat)); }
        container.markChanged();
    }
    private static class_1799 stack(StoredHat hat){
        // A key that cannot be parsed as an identifier yields an empty stack.
        var id=class_2960.method_12829(hat.key()); if(id==null) return class_1799.field_8037;
        var stack=new class_1799(class_7923.field_41178.method_10223(id));
        // A modelVariant above zero is stored as CustomModelData, and the dye colour is written to
        // display.color only for dyeable hats.
        var nbt=stack.method_7948(); if(hat.modelVariant()>0) nbt.method_10569("CustomModelData",hat.modelVariant());
        if(hat.dyeRgb()!=null && stack.method_7909() instanceof HatItemDyeable) stack.method_7911("display").method_10569("color",hat.dyeRgb());
        return stack;
    }
    /**
     * Uses the same slot-major flattening as ShohPresetAdjustmentBridge.apply, but the set is only
     * passed to the renderer and is neither stored nor broadcast.
     */
    private static HatSlotAdjustmentSet adjustments(HatPreset preset){
        var set=new HatSlotAdjustmentSet();
        for(int slot=0;slot<HatPreset.SLOT_COUNT;slot++){
            for(int field=0;field<HatPreset.FIELD_COUNT;field++) set.set(slot,field,preset.adjustments().get(slot*HatPreset.FIELD_COUNT+field));
            set.setParticlesEnabled(slot,preset.particles().get(slot));
        }
        return set;
    }
}
