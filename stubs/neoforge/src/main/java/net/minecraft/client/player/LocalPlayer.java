// Stand-in for Minecraft's LocalPlayer (the client's own player); a plain stand-in.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().gui.show(message, actionBar);
    }
}
