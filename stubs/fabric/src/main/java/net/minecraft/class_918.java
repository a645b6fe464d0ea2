// Stand-in for Minecraft 1.20.1 ItemRenderer (intermediary class_918): item models; hat models are 3D and name no particle texture; a stand-in.
package net.minecraft;

import fonnymunkey.simplehats.common.item.HatItem;

public final class class_918 {
    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        class_1792 item = stack.method_7909();
        return new class_1087(new class_1058(item instanceof HatItem || item == class_1802.AIR ? class_1047.method_4539() : class_1059.spriteId(item)));
    }
}
