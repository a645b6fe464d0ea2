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

/**
 * Keeps one preview stand, its world, a content signature and view state for each of the 24 card
 * indexes.
 */
@Environment(EnvType.CLIENT)
public final class ShohPresetPreviewBridge implements PresetPreviewBridge {
    private final HatDisplay[] stands = new HatDisplay[24];
    private final Object[] worlds = new Object[24];
    private final String[] signatures = new String[24];
    private final HatStandPreviewRenderer.State[] states = new HatStandPreviewRenderer.State[24];

    public ShohPresetPreviewBridge() {
        // Each card starts with a zoom state of 2.0.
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
    public void render(class_332 g,int i,HatPreset p,int l,int t,int r,int b,int mx,int my){
        var c=class_310.method_1551(); if(c.field_1687==null) return;
        // A new or changed world means a new stand and reset view, since an entity cannot outlive
        // its world.
        if(stands[i]==null || worlds[i]!=c.field_1687){ stands[i]=new HatDisplay(c.field_1687,0D,0D,0D); worlds[i]=c.field_1687; signatures[i]=null; states[i].reset(); }
        // The preset's string form is the change signature, so its hats are refilled only when the
        // preset changes.
        if(!p.toString().equals(signatures[i])){ populate(stands[i],p); signatures[i]=p.toString(); }
        // Rendering is delegated to SHoH; this class only supplies the stand, its hats and the preset adjustments.
        HatStandPreviewRenderer.render(g,stands[i],adjustments(p),l,t,r,b,mx,my,states[i]);
    }

    private static void populate(HatDisplay stand,HatPreset p){
        var capability=AccessoriesCapability.get(stand);
        var container=capability==null?null:capability.getContainers().get("simplehat");
        var slots=container==null?null:container.getAccessories();
        if(slots==null) return;
        for(int i=0;i<slots.method_5439();i++) slots.method_5447(i,class_1799.field_8037);
        // Only the first three preset hats are placed; null entries leave their slot empty.
        for(int i=0;i<Math.min(3,slots.method_5439());i++){ var h=p.hats().get(i); if(h!=null) slots.method_5447(i,stack(h)); }
        container.markChanged();
    }
    private static class_1799 stack(StoredHat h){
        // An unparsable key gives an empty stack rather than failing the whole preview.
        var id=class_2960.method_12829(h.key()); if(id==null) return class_1799.field_8037;
        var s=new class_1799(class_7923.field_41178.method_10223(id));
        // A model variant of 0 or less leaves the custom model data unset.
        var n=s.method_7948(); if(h.modelVariant()>0) n.method_10569("CustomModelData",h.modelVariant());
        // A dye color applies only to dyeable hat items; other items ignore it.
        if(h.dyeRgb()!=null && s.method_7909() instanceof HatItemDyeable) s.method_7911("display").method_10569("color",h.dyeRgb());
        return s;
    }
    private static HatSlotAdjustmentSet adjustments(HatPreset p){
        var set=new HatSlotAdjustmentSet();
        for(int s=0;s<3;s++){
            for(int f=0;f<14;f++) set.set(s,f,p.adjustments().get(s*14+f));
            set.setParticlesEnabled(s,p.particles().get(s));
        }
        return set;
    }
}
