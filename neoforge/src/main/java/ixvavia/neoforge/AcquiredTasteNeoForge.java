/*
 * Wires the mod into NeoForge: the constructor registers two payload types on the mod bus, server
 * lifecycle and player listeners on the game bus, the optional SHOH adapter, and on the client the
 * client-only setup. Client actions arrive as CatalogueActionPayload and go to
 * NeoForgeCatalogueService on the server thread. The service is started with the server and
 * stopped before shutdown. It pushes state back as CatalogueSnapshotPayload, which the client
 * receives through a class looked up by name.
 */
package ixvavia.neoforge;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * NeoForge lifecycle, payload networking, and independently gated SHOH adapter.
 */
@Mod("simplehats_acquired_taste")
public final class AcquiredTasteNeoForge {
	public static final String MOD_ID = "simplehats_acquired_taste";
	public static final Logger LOGGER = LogUtils.getLogger();

	public AcquiredTasteNeoForge(IEventBus modBus) {
		// Payload registration is a mod-bus event, whereas the lifecycle and player listeners
		// below are registered on the game bus.
		modBus.addListener(AcquiredTasteNeoForge::registerPayloads);
		NeoForge.EVENT_BUS.addListener(AcquiredTasteNeoForge::serverStarted);
		NeoForge.EVENT_BUS.addListener(AcquiredTasteNeoForge::serverStopping);
		NeoForge.EVENT_BUS.addListener(AcquiredTasteNeoForge::playerLoggedIn);
		NeoForge.EVENT_BUS.addListener(AcquiredTasteNeoForge::playerRespawned);
		NeoForge.EVENT_BUS.addListener(AcquiredTasteNeoForge::playerChangedDimension);
		// Runs during construction on both dists, so the SHOH matcher is registered before any
		// server starts.
		registerShohExtension();
		if (FMLEnvironment.dist == Dist.CLIENT) {
			registerClient(modBus);
		}
	}

	private static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// Client and server must register the same version string, so it has to change together
		// with either payload's wire layout.
		PayloadRegistrar registrar = event.registrar("0.2");
		registrar.playToServer(CatalogueActionPayload.TYPE, CatalogueActionPayload.STREAM_CODEC, AcquiredTasteNeoForge::handleAction);
		registrar.playToClient(CatalogueSnapshotPayload.TYPE, CatalogueSnapshotPayload.STREAM_CODEC, AcquiredTasteNeoForge::handleSnapshot);
	}

	private static void handleAction(CatalogueActionPayload payload, IPayloadContext context) {
		// Payload handlers are not called on the game thread, so the work is queued there before
		// touching player state; contexts without a ServerPlayer are ignored.
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) {
				NeoForgeCatalogueService.handle(player, payload);
			}
		});
	}

	@SuppressWarnings("null")
	private static void handleSnapshot(CatalogueSnapshotPayload payload, IPayloadContext context) {
		// A dedicated server drops snapshots instead of trying to load the client class.
		if (FMLEnvironment.dist != Dist.CLIENT) {
			return;
		}
		context.enqueueWork(() -> {
			try {
				// Looking the client class up by name keeps it out of this class's direct
				// references, so it is loaded only on the client; a missing class or method is
				// logged, not thrown.
				Class<?> clientState = Class.forName("ixvavia.neoforge.client.CatalogueClientState");
				Method accept = clientState.getMethod("accept", CatalogueSnapshotPayload.class);
				accept.invoke(null, payload);
			} catch (ReflectiveOperationException exception) {
				LOGGER.error("Could not deliver catalogue snapshot", exception);
			}
		});
	}

	private static void serverStarted(ServerStartedEvent event) {
		NeoForgeCatalogueService.start(event.getServer());
	}

	private static void serverStopping(ServerStoppingEvent event) {
		NeoForgeCatalogueService.stop();
	}

	/**
	 * Login, respawn and dimension change all call sync, so the client's catalogue view is
	 * refreshed at each of these points.
	 */
	private static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			NeoForgeCatalogueService.sync(player);
		}
	}

	private static void playerRespawned(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			NeoForgeCatalogueService.sync(player);
		}
	}

	private static void playerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			NeoForgeCatalogueService.sync(player);
		}
	}

	private static void registerShohExtension() {
		// Returns early when SHOH is absent, so ShohCatalogueIntegration and its SHOH imports are
		// never loaded.
		if (!ModList.get().isLoaded("simplehats_on_hats")) {
			return;
		}
		try {
			// Probes for the mimic API without initialising it; a missing class, or a link failure
			// while registering, leaves the adapter unregistered and is only logged.
			Class.forName(
				"simplehatsonhats.api.HatStandMimicExtensions",
				false,
				AcquiredTasteNeoForge.class.getClassLoader()
			);
			ShohCatalogueIntegration.register();
			LOGGER.info("Registered the supported Simple Hats on Hats catalogue matcher");
		} catch (ClassNotFoundException | LinkageError unavailable) {
			LOGGER.info("Simple Hats on Hats has no matcher API; retaining the exact-version mixin fallback");
		}
	}

	private static void registerClient(IEventBus modBus) {
		try {
			Class<?> registration = Class.forName("ixvavia.neoforge.client.AcquiredTasteNeoForgeClient");
			registration.getMethod("register", IEventBus.class).invoke(null, modBus);
		} catch (ReflectiveOperationException exception) {
			// Unlike snapshot delivery, a client setup failure is fatal and aborts mod
			// construction.
			throw new IllegalStateException("Failed to register Acquired Taste client", exception);
		}
	}
}
