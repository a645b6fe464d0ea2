// Stand-in for Minecraft 1.20.1 SpriteAtlasTexture (intermediary class_1059): the item sprites by id, else the missing sprite; a stand-in.
package net.minecraft;

import fonnymunkey.simplehats.common.item.HatItem;

public final class class_1059 {
    public static final class_2960 field_5275 = new class_2960("minecraft", "textures/atlas/blocks.png");

    // getSprite: every registered item has a sprite, hats under item/hats/.
    public class_1058 method_4608(class_2960 id) {
        for (class_1792 item : class_7923.field_41178.values()) {
            if (item != class_1802.AIR && spriteId(item).equals(id)) return new class_1058(id);
        }
        return new class_1058(class_1047.method_4539());
    }

    static class_2960 spriteId(class_1792 item) {
        class_2960 id = class_7923.field_41178.method_10221(item);
        return id.method_45134(path -> (item instanceof HatItem ? "item/hats/" : "item/") + path);
    }
}
