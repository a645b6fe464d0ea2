// Stand-in for Minecraft's ServerLevel (a dimension on the server); a plain stand-in.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public final class ServerLevel extends Level {
    public ServerLevel(String dimension) { super(false, dimension); }
}
