/*
 * Registers the catalogue with SHoH's hat stand extension points under the
 * simplehats_acquired_taste key. Matching reports MATCHED when FabricCatalogueService.matchStand
 * returns a positive count, and mimicking delegates to ShohCatalogueServerBridge.mimicStand.
 */
package ixvavia.fabric;

import simplehatsonhats.api.HatStandMatchExtensions;
import simplehatsonhats.api.HatStandMimicExtensions;

final class ShohCatalogueIntegration {
    private ShohCatalogueIntegration() {
    }

    static void register() {
        HatStandMatchExtensions.register("simplehats_acquired_taste", (player, stand, singleSlot) ->
                FabricCatalogueService.matchStand(player, stand, singleSlot) > 0 ? HatStandMatchExtensions.Result.MATCHED : HatStandMatchExtensions.Result.NO_MATCH);
        HatStandMimicExtensions.register("simplehats_acquired_taste", (player, stand, source, destination, all) ->
                ShohCatalogueServerBridge.mimicStand(player, stand, source, destination, all));
    }
}
