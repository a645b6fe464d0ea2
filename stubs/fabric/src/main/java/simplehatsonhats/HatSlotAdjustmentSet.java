// Stand-in for SHOH's HatSlotAdjustmentSet: 14 adjustment fields and a particle switch for each of 3 hat slots; a stand-in.
package simplehatsonhats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

public final class HatSlotAdjustmentSet {
    private final double[][] values = new double[3][14];
    private final boolean[] particles = {true, true, true};

    public HatSlotAdjustmentSet() {
        for (double[] slot : values) for (int field = 0; field < 14; field++) slot[field] = defaultValue(field);
    }

    // Fields 5, 7 and 10 are percentages, 13 an opacity, the rest offsets and angles.
    private static double defaultValue(int field) { return field == 5 || field == 7 || field == 10 ? 100.0 : field == 13 ? 1.0 : 0.0; }

    public HatSlotAdjustmentSet copy() {
        HatSlotAdjustmentSet copy = new HatSlotAdjustmentSet();
        for (int slot = 0; slot < 3; slot++) {
            copy.values[slot] = values[slot].clone();
            copy.particles[slot] = particles[slot];
        }
        return copy;
    }

    public double get(int slot, int field) { return values[slot][field]; }
    public void set(int slot, int field, double value) { values[slot][field] = value; }
    public boolean particlesEnabled(int slot) { return particles[slot]; }
    public void setParticlesEnabled(int slot, boolean value) { particles[slot] = value; }

    public void clampAll() {
        for (double[] slot : values) {
            for (int field = 0; field < 14; field++) {
                double min = field == 5 || field == 7 || field == 10 ? 10.0 : field == 13 ? 0.0 : -100.0;
                double max = field == 5 || field == 7 || field == 10 ? 400.0 : field == 13 ? 1.0 : 100.0;
                slot[field] = Math.max(min, Math.min(max, slot[field]));
            }
        }
    }

    public void write(class_2540 buf) {
        for (int slot = 0; slot < 3; slot++) {
            for (double value : values[slot]) buf.writeDouble(value);
            buf.writeBoolean(particles[slot]);
        }
    }

    public static HatSlotAdjustmentSet read(class_2540 buf) {
        HatSlotAdjustmentSet set = new HatSlotAdjustmentSet();
        for (int slot = 0; slot < 3; slot++) {
            for (int field = 0; field < 14; field++) set.values[slot][field] = buf.readDouble();
            set.particles[slot] = buf.readBoolean();
        }
        return set;
    }

    // Lists what differs from the defaults, e.g. "hat1.field5=110.0 hat2.particles=off".
    @Override
    public String toString() {
        List<String> changed = new ArrayList<>();
        for (int slot = 0; slot < 3; slot++) {
            for (int field = 0; field < 14; field++) {
                if (values[slot][field] != defaultValue(field)) changed.add("hat" + (slot + 1) + ".field" + field + "=" + values[slot][field]);
            }
            if (!particles[slot]) changed.add("hat" + (slot + 1) + ".particles=off");
        }
        return changed.isEmpty() ? "default" : String.join(" ", changed);
    }
}
