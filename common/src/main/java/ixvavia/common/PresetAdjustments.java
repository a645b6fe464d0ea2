package ixvavia.common;

import java.util.List;

/** Immutable copy of saved render control values and particle switches. */
public record PresetAdjustments(List<Double> values, List<Boolean> particles) {
    public PresetAdjustments {
        // List.copyOf rejects null lists and null elements, so no entry here is null.
        values = List.copyOf(values);
        particles = List.copyOf(particles);
    }
}
