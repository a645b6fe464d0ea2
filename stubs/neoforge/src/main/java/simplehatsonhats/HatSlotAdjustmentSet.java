// Stand-in for SHOH's HatSlotAdjustmentSet: 14 adjustment values and a particle flag for each of 3 hat slots; a plain stand-in.
package simplehatsonhats;

import java.util.Locale;

public final class HatSlotAdjustmentSet {
    private final double[][] values = new double[3][14];
    private final boolean[] particles = {true, true, true};

    public HatSlotAdjustmentSet() {
        for (double[] slot : values) {
            for (int field = 0; field < 14; field++) slot[field] = fresh(field);
        }
    }

    // Fields 5, 7 and 10 are percentages starting at 100, field 13 a 0..1 factor starting at 1, the rest offsets from 0.
    private static double fresh(int field) {
        return field == 5 || field == 7 || field == 10 ? 100.0 : field == 13 ? 1.0 : 0.0;
    }

    private static double clamp(int field, double value) {
        double min = field == 5 || field == 7 || field == 10 || field == 13 ? 0.0 : -64.0;
        double max = field == 5 || field == 7 || field == 10 ? 400.0 : field == 13 ? 1.0 : 64.0;
        return Math.max(min, Math.min(max, value));
    }

    public double get(int slot, int field) { return values[slot][field]; }
    public void set(int slot, int field, double value) { values[slot][field] = value; }
    public boolean particlesEnabled(int slot) { return particles[slot]; }
    public void setParticlesEnabled(int slot, boolean enabled) { particles[slot] = enabled; }

    public void clampAll() {
        for (double[] slot : values) {
            for (int field = 0; field < slot.length; field++) slot[field] = clamp(field, slot[field]);
        }
    }

    public HatSlotAdjustmentSet copy() {
        HatSlotAdjustmentSet copy = new HatSlotAdjustmentSet();
        for (int slot = 0; slot < 3; slot++) {
            copy.values[slot] = values[slot].clone();
            copy.particles[slot] = particles[slot];
        }
        return copy;
    }

    // Lists only the values and flags that differ from a fresh set, e.g. "0.1=2.0" (slot.field=value).
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (int slot = 0; slot < 3; slot++) {
            for (int field = 0; field < 14; field++) {
                if (values[slot][field] != fresh(field)) out.append(String.format(Locale.ROOT, " %d.%d=%.1f", slot, field, values[slot][field]));
            }
            if (!particles[slot]) out.append(' ').append(slot).append(".particles=off");
        }
        return out.length() == 0 ? "default" : out.toString().trim();
    }
}
