// Stand-in for NeoForge's IPayloadContext: the receiving player and the game-thread work queue; a plain stand-in.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    void enqueueWork(Runnable work);
}
