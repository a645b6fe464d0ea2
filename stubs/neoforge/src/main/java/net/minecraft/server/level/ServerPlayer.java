// Stand-in for Minecraft's ServerPlayer: the player on the server, whose messages go to its client; a plain stand-in.
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class ServerPlayer extends Player {
    private final BiConsumer<Component, Boolean> messages;

    public ServerPlayer(ServerLevel level, UUID uuid, String name, BiConsumer<Component, Boolean> messages) {
        super(level, uuid, name);
        this.messages = messages;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.accept(message, actionBar);
    }
}
