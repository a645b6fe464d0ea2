/*
 * Registers this mod's stand matcher and mimic handler with the SHOH API; a stand counts as
 * MATCHED when matchStand returns a positive number. Call only after the API classes are known to
 * be present.
 */
package ixvavia.neoforge;

import simplehatsonhats.api.HatStandMatchExtensions;
import simplehatsonhats.api.HatStandMimicExtensions;

final class ShohCatalogueIntegration {
	private ShohCatalogueIntegration() {
	}

	static void register() {
		HatStandMatchExtensions.register(
			AcquiredTasteNeoForge.MOD_ID,
			(player, stand, singleSlot) ->
				NeoForgeCatalogueService.matchStand(player, stand, singleSlot) > 0
					? HatStandMatchExtensions.Result.MATCHED
					: HatStandMatchExtensions.Result.NO_MATCH
		);
		HatStandMimicExtensions.register(
			AcquiredTasteNeoForge.MOD_ID,
			ShohCatalogueServerBridge::mimicStand
		);
	}
}
