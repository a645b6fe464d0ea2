// Stand-in for Minecraft's ParticleEngine, keeping the most recent particles; a plain stand-in.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public final class ParticleEngine {
    public final List<Particle> recent = new ArrayList<>();

    public void add(Particle particle) {
        recent.add(particle);
        if (recent.size() > 50) recent.remove(0);
    }
}
