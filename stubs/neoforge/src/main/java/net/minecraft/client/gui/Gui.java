// Stand-in for Minecraft's in-game HUD (Gui): chat lines and the action bar; a plain stand-in.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class Gui {
    public final List<String> chat = new ArrayList<>();
    public String actionBar = "";

    public void show(Component message, boolean actionBar) {
        if (actionBar) this.actionBar = message.getString();
        else chat.add(message.getString());
    }
}
