// Stand-in for Minecraft 1.20.1 EntityRenderDispatcher (intermediary class_898): records what an entity render would show; a stand-in.
package net.minecraft;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_898 {
    public void method_24196(Quaternionf rotation) { }
    public void method_3948(boolean renderShadows) { }

    /**
     * Unlike the real dispatcher, which draws the entity's model into the vertex consumers, this
     * stub draws nothing: it only records a text line, and skips that without a current context.
     */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_332 context = class_332.current();
        if (context == null) return;
        float scale = matrices.top().getScale(new Vector3f()).x;
        StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "entity: %s yaw=%.1f pitch=%.1f scale=%.1f",
                entity.getClass().getSimpleName(), entity.method_36454(), entity.method_36455(), scale));
        if (entity instanceof class_1309 living) line.append(" hand=").append(living.method_5998(class_1268.MAIN_HAND));
        AccessoriesCapability capability = entity instanceof class_1309 living ? AccessoriesCapability.get(living) : null;
        AccessoriesContainer slots = capability == null ? null : capability.getContainers().get("simplehat");
        if (slots != null) {
            List<String> hats = new ArrayList<>();
            for (int slot = 0; slot < slots.getAccessories().method_5439(); slot++) hats.add(slots.getAccessories().method_5438(slot).toString());
            line.append(" slots=").append(hats);
        }
        if (entity instanceof HatDisplay stand) line.append(" body=").append(stand.bodyHidden() ? "hidden" : "shown").append(" skin=").append(stand.skin());
        context.record(line.toString());
    }
}
