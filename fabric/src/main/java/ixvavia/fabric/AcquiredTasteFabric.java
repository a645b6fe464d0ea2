/*
 * Server entry point. It registers a receiver for action packets, syncs player state at lifecycle
 * points and optionally hooks into another mod. Each action packet carries an action code, a value
 * and a key, and these are handed to FabricCatalogueService on the server thread. The service is
 * started and stopped with the server.
 */
package ixvavia.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ixvavia.common.CatalogueProtocol;

public final class AcquiredTasteFabric implements ModInitializer {
    public static final String MOD_ID = "simplehats_acquired_taste";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Action codes are read as the first integer of each ACTION packet and passed unchanged to the
     * service.
     */
    public static final int OPEN = 0;
    public static final int DEPOSIT_HAND = 1;
    public static final int WITHDRAW = 2;
    public static final int EQUIP = 3;
    public static final int SET_FAVORITE = 4;
    public static final int PRESET_SAVE = 5;
    public static final int PRESET_MATCH = 6;
    public static final int PRESET_CLEAR = 7;
    public static final int PRESET_RENAME = 8;
    public static final int SYNC_STATE = 9;
    public static final int STORE_EQUIPPED = 10;
    public static final class_2960 ACTION = new class_2960(MOD_ID, "action");
    public static final class_2960 SNAPSHOT = new class_2960(MOD_ID, "snapshot");

    @Override
    public void onInitialize() {
        ServerPlayNetworking.registerGlobalReceiver(ACTION, (server, player, handler, buffer, response) -> {
            // The read order must match the sender's write order: action, value, then a key capped
            // at CatalogueProtocol.MAX_KEY_LENGTH.
            int action = buffer.method_10816();
            int value = buffer.method_10816();
            String key = buffer.method_10800(CatalogueProtocol.MAX_KEY_LENGTH);
            // Handling is deferred with server.execute, so game state is changed on the server
            // thread rather than the networking thread.
            server.execute(() -> FabricCatalogueService.handle(player, action, value, key));
        });

        ServerLifecycleEvents.SERVER_STARTED.register(FabricCatalogueService::start);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> FabricCatalogueService.stop());
        // Resyncing on join, respawn and world change keeps the client's view current after each
        // of these.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> FabricCatalogueService.sync(handler.field_14140));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> FabricCatalogueService.sync(newPlayer));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
                (player, origin, destination) -> FabricCatalogueService.sync(player));

        registerShohExtension();
    }

    /** Registers the catalogue matcher only when Simple Hats on Hats and its matcher API are present. */
    private static void registerShohExtension() {
        // Without that mod loaded, nothing is registered.
        if (!FabricLoader.getInstance().isModLoaded("simplehats_on_hats")) return;
        try {
            // Loading with initialize set to false only checks that the class exists. Catching
            // LinkageError as well means an incompatible API version falls back instead of failing
            // startup.
            Class.forName("simplehatsonhats.api.HatStandMimicExtensions", false,
                    AcquiredTasteFabric.class.getClassLoader());
            ShohCatalogueIntegration.register();
            LOGGER.info("Registered the supported Simple Hats on Hats catalogue matcher");
        } catch (ClassNotFoundException | LinkageError unavailable) {
            LOGGER.info("Simple Hats on Hats has no matcher API; retaining the exact-version mixin fallback");
        }
    }
}
