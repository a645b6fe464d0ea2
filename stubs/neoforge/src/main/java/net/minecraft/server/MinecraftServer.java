// Stand-in for Minecraft's MinecraftServer: the world folder of the integrated server; a plain stand-in.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDirectory;

    public MinecraftServer(Path worldDirectory) { this.worldDirectory = worldDirectory; }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.getId()).normalize();
    }
}
