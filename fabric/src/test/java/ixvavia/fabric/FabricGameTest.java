/*
 * Each Fabric job of the mod run from its start in the stand-in game (the mod loaded from
 * fabric.mod.json, mixins woven by the agent), checked by what the player sees or owns.
 */
package ixvavia.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts a GameSession on the temporary world folder, drives it with text commands and
 * searches the text that run, screen and status return for what the player would see or own. The
 * sessions are opened in try-with-resources so each game is closed before the next one uses the
 * same folder.
 */
class FabricGameTest {
    /**
     * JUnit gives each test a fresh empty directory, so a catalogue file written by one test never
     * reaches another.
     */
    @TempDir
    Path world;

    /**
     * Counts literal occurrences: Pattern.quote keeps characters such as "." or ":" from acting as
     * regex, and the limit of -1 keeps trailing empty pieces. For "a|b|" split on "|" that gives
     * three pieces and a count of 2; without -1 the last empty piece is dropped and the count
     * would be 1.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Returns the first capture group of the first match as a double, for example 1.25 from
     * "scale=1.25" with pattern scale=([\d.]+). A missing match fails the test with the pattern
     * and the whole text in the message.
     */
    private static double number(String text, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        assertTrue(matcher.find(), pattern + " in\n" + text);
        return Double.parseDouble(matcher.group(1));
    }

    @Test
    void startLoadsTheCatalogueAndRestartKeepsIt() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // The startup text lists the main and client entrypoints from fabric.mod.json and the
            // extensions that Simple Hats on Hats matched.
            assertTrue(game.startup.contains("[loader] main simplehats_acquired_taste: ixvavia.fabric.AcquiredTasteFabric"));
            assertTrue(game.startup.contains("[loader] client simplehats_acquired_taste: ixvavia.fabric.AcquiredTasteFabricClient"));
            assertTrue(game.startup.contains("[shoh] match extensions: [simplehats_acquired_taste]"));
            // Eating the crown and the two raw actions leave a catalogue entry, a favourite and a
            // saved preset, which the checks after the restart read back.
            game.run("give crown", "use", "send 4 1 simplehats:crown", "send 5 0 Sunday Best");
            assertTrue(Files.readString(world.resolve("data/simplehats_acquired_taste/catalogues.json")).contains("Sunday Best"));
            // The restart reuses the same folder, so what the screen shows next must come from the
            // saved file rather than from memory.
            game.run("restart", "key 39");
            assertTrue(game.run("screen").contains("Collected Hats 1/13"));
            assertTrue(game.run("click Favorites", "screen").contains("item: simplehats:crown"));
            assertTrue(game.run("click Saved Presets", "screen").contains("field \"Preset name\" = \"Sunday Best\""));
        }
        // The same file loads without Simple Hats on Hats; no extension is matched, but the
        // collected count is unchanged.
        try (GameSession game = GameSession.start(world, "--no-shoh")) {
            assertTrue(game.startup.contains("[shoh] match extensions: []"));
            assertTrue(game.run("key 39", "screen").contains("Collected Hats 1/13"));
        }
        // A file that cannot be read leaves the catalogue off instead of overwritten.
        Path file = world.resolve("data/simplehats_acquired_taste/catalogues.json");
        // Truncated JSON that cannot be parsed.
        Files.writeString(file, "{\"players\": {");
        try (GameSession game = GameSession.start(world)) {
            game.run("give crown", "use");
            // Eating a hat would otherwise save the catalogue, so identical contents show that
            // nothing was written over the damaged file.
            assertEquals("{\"players\": {", Files.readString(file));
        }
    }

    @Test
    void joinRespawnAndTravelSendSnapshotsAndEachConnectionAsksOnce() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            assertTrue(game.startup.contains("[s->c] simplehats_acquired_taste:snapshot"));
            // The client's request is counted over the startup text plus five more ticks, so a
            // request repeated on a later tick would make the count 2.
            assertEquals(1, count(game.startup + game.run("tick 5"), "simplehats_acquired_taste:action 09 00 00"));
            assertTrue(game.run("respawn").contains("[s->c] simplehats_acquired_taste:snapshot"));
            assertTrue(game.run("travel").contains("[s->c] simplehats_acquired_taste:snapshot"));
            // A reconnect is a new connection, so the request is expected exactly once more.
            assertEquals(1, count(game.run("reconnect", "tick 5"), "simplehats_acquired_taste:action 09 00 00"));
        }
    }

    @Test
    void eatingAHatAddsItToTheCatalogue() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // Of the two crowns only one is eaten, so slot 0 keeps one.
            String eaten = game.run("give crown 2", "use");
            assertTrue(eaten.contains("after 32 ticks"));
            assertTrue(eaten.contains("[actionbar] Added Crown to your hat catalogue."));
            assertTrue(game.run("inventory").contains("inventory 0: 1x simplehats:crown\n"));
            // A stick is not food and not a hat, and an apple is eaten normally without entering
            // the catalogue, so the count stays 1/13.
            assertTrue(game.run("give stick", "hold 1", "use").contains("no use"));
            game.run("give apple", "hold 2", "use");
            String inventory = game.run("inventory");
            assertTrue(inventory.contains("inventory 1: 1x minecraft:stick"));
            assertFalse(inventory.contains("minecraft:apple"));
            assertTrue(game.run("key 39", "screen").contains("Collected Hats 1/13"));
        }
    }

    @Test
    void keysOpenSwitchAndCloseButAreTextInTheSearchBox() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // The same key closes its own screen, and the other key switches screens instead of
            // closing.
            assertTrue(game.run("key 39", "screen").contains("text: Hat catalogue"));
            assertTrue(game.run("key 46", "screen").contains("text: Saved Hat Presets"));
            assertTrue(game.run("key 39", "screen").contains("text: Hat catalogue"));
            assertTrue(game.run("key 39", "screen").contains("screen: none"));
            assertTrue(game.run("key 46", "screen").contains("text: Saved Hat Presets"));
            assertTrue(game.run("key 46", "screen").contains("screen: none"));
            // Once the search box has focus, both keys are typed as the text "'." and the
            // catalogue stays open.
            String typed = game.run("key 39", "click Search hats", "key 39", "key 46", "screen");
            assertTrue(typed.contains("field \"Search hats\" = \"'.\" focused"));
            assertTrue(typed.contains("text: Hat catalogue"));
        }
    }

    @Test
    void catalogueGridFiltersSearchSortAndStatus() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // Two top hats are eaten and the crown is favourited, so the default quantity sort
            // puts the top hat first, shows the badge "2" and marks the crown with a star.
            game.run("give crown", "use", "give top_hat 2", "use", "use", "send 4 1 simplehats:crown", "key 39");
            String grid = game.run("screen");
            assertTrue(grid.contains("Collected Hats 2/13"));
            assertTrue(grid.indexOf("item: simplehats:top_hat") < grid.indexOf("item: simplehats:crown"));
            assertTrue(grid.contains("text: 2\n") && grid.contains("text: ★"));
            // Hats not yet collected, such as the halo, are still listed under All; the Acquired
            // and Missing filters split them.
            assertTrue(grid.contains("item: simplehats:halo"));
            String acquired = game.run("click Acquired", "screen");
            assertTrue(acquired.contains("item: simplehats:crown") && !acquired.contains("item: simplehats:halo"));
            String missing = game.run("click Missing", "screen");
            assertTrue(missing.contains("item: simplehats:halo") && !missing.contains("item: simplehats:crown"));
            String favorites = game.run("click Favorites", "screen");
            assertTrue(favorites.contains("item: simplehats:crown") && !favorites.contains("item: simplehats:top_hat"));
            game.run("click All", "click Search hats");
            // Search matches display names as well as ids, as the "wizard" and "simplehats:top"
            // queries each show one item.
            String byName = game.retype("wizard");
            assertEquals(1, count(game.run("screen"), "item: simplehats:"));
            game.retype("simplehats:top");
            String byId = game.run("screen");
            assertEquals(1, count(byId, "item: simplehats:"));
            assertTrue(byId.contains("item: simplehats:top_hat"));
            game.retype("");
            // The sort button shows its current order and cycles on click, so clicking Qty Owned
            // shows A-Z next.
            assertTrue(game.run("click Sort: Qty Owned", "screen").contains("button \"Sort: A-Z\""));
            // Under A-Z the common hat bag takes the first grid cell, at 184,109.
            assertTrue(game.run("click Sort: A-Z", "screen").contains("item: simplehats:hatbag_common at 184,109"));
            game.run("scroll 250 120 -1", "scroll 250 120 -1");
            game.clickItem("simplehats:hatbag_epic");
            // The tooltip shows only after 16 ticks of hovering and counts collected hats in that
            // bag.
            assertTrue(game.run("tick 16", "screen").contains("tooltip: Epic Hat Bag | 1/2 collected"));
            assertTrue(game.run("scroll 250 120 -1", "scroll 250 120 -1", "scroll 250 120 -1", "scroll 250 120 -1", "screen").contains("item: simplehats:hat_icon"));
            game.run("click Sort: Loot Bag");
            game.clickItem("simplehats:top_hat");
            assertTrue(game.run("click Withdraw", "screen").contains("text: Withdrew Top Hat"));
            assertEquals("Withdrew Top Hat to your inventory.", game.status());
        }
        // Each GUI scale gets its own subfolder, so neither run sees the other's catalogue. The
        // scaled screen size stays 427x240 while the Withdraw button's reported position changes
        // with the scale.
        for (String scale : new String[] {"1", "2"}) {
            try (GameSession game = GameSession.start(world.resolve("scale" + scale), "--gui-scale", scale)) {
                game.run("give crown", "use", "key 39");
                String screen = game.run("screen");
                assertTrue(screen.contains("(427x240)"));
                assertTrue(screen.contains("button \"Withdraw\" at " + (scale.equals("1") ? "981,615" : "491,308")));
                game.run("click Withdraw");
                assertTrue(game.run("inventory").contains("inventory 0: 1x simplehats:crown"));
            }
        }
    }

    @Test
    void favoriteWithdrawEquipAndStore() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("give crown", "use", "give top_hat", "use", "key 39", "click Search hats");
            game.retype("crown");
            game.clickItem("simplehats:crown");
            // Favorite is a toggle: the button's label flips each click.
            assertTrue(game.run("click Favorite", "screen").contains("button \"Favorited\""));
            assertTrue(game.run("click Favorited", "screen").contains("button \"Favorite\""));
            game.run("click Withdraw");
            assertEquals("Withdrew Crown to your inventory.", game.status());
            // The only crown was just withdrawn, so withdrawing it again by raw action is refused.
            game.run("send 2 0 simplehats:crown");
            assertEquals("You do not own that hat.", game.status());
            // The three equip messages trace each source in turn: the inventory, another hat slot
            // and, last, the slot already holding it.
            game.run("click Hat 1", "click Equip");
            assertEquals("Equipped Crown from your inventory.", game.status());
            game.run("click Hat 2", "click Equip");
            assertEquals("Equipped Crown from another hat slot.", game.status());
            game.run("click Equip");
            assertEquals("That hat is already equipped in Hat 2.", game.status());
            assertTrue(game.run("inventory").contains("accessory simplehat: [empty, 1x simplehats:crown, empty]"));
            game.run("click Search hats");
            game.retype("top");
            game.clickItem("simplehats:top_hat");
            game.run("click Equip");
            assertEquals("Equipped Top Hat from your catalogue.", game.status());
            assertTrue(game.run("inventory").contains("accessory simplehat: [empty, 1x simplehats:top_hat, empty]"));
            game.run("click Store");
            assertEquals("Stored Top Hat in your catalogue.", game.status());
            // Storing emptied slot 2 (Hat 2), so the raw store of that slot finds nothing.
            game.run("send 10 2");
            assertEquals("That equipment slot is empty.", game.status());
            assertTrue(game.run("screen").contains("Collected Hats 2/13"));
            // 2304 sticks are 36 stacks of 64, enough to fill every main inventory slot, so the
            // withdrawal has nowhere to go.
            game.run("give stick 2304", "send 2 0 simplehats:crown");
            assertEquals("Cannot withdraw hat: your inventory is full.", game.status());
        }
    }

    @Test
    void previewSwitchesViewZoomsAndRotates() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // The halo is worn in slot 1 while the catalogue's selected hat is the bucket hat.
            game.run("slot simplehat 1 halo", "key 39");
            String hat = game.run("screen");
            assertTrue(hat.contains("entity: HatDisplay yaw=140.0 pitch=15.0"));
            // The hat view shows only the selection in slot 0, with the body shown and no skin.
            assertTrue(hat.contains("slots=[1x simplehats:bucket_hat, empty, empty] body=shown skin=none"));
            double scale = number(hat, "scale=([\\d.]+)");
            String player = game.run("click View: Hat", "screen");
            assertTrue(player.contains("button \"View: Player\""));
            // The player view hides the body, uses the player's skin and keeps the worn halo, with
            // the selection placed in its slot 0.
            assertTrue(player.contains("slots=[1x simplehats:bucket_hat, 1x simplehats:halo, empty] body=hidden skin=Player"));
            // Scale is compared after ten ticks so the zoom has time to change; the plus button
            // and scrolling down move it in opposite directions.
            assertTrue(number(game.run("click +", "tick 10", "screen"), "scale=([\\d.]+)") > scale);
            assertTrue(number(game.run("scroll 70 120 -1", "scroll 70 120 -1", "tick 10", "screen"), "scale=([\\d.]+)") < scale);
            assertNotEquals(140.0, number(game.run("drag 70 120 100 110", "screen"), "yaw=(-?[\\d.]+)"));
        }
    }

    @Test
    void presetsSaveWearClearRenameAndPreview() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // Key 72 opens the adjustment screen, where Scale 1 + raises hat1.field5 to 110 before
            // the presets open.
            game.run("slot simplehat 0 crown", "slot simplehat 1 halo", "slot simplehat 2 top_hat", "key 72", "click Scale 1 +", "key 72", "key 46");
            // Four pages of six cards cover the 24 presets, so the second page starts at Preset 7.
            assertTrue(game.run("screen").contains("text: Page 1 / 4"));
            assertTrue(game.run("click >", "screen").contains("= \"Preset 7\""));
            game.run("click <", "click Preset name");
            game.retype("Party");
            String saved = game.run("click Save", "screen");
            assertTrue(saved.contains("= \"Party\""));
            assertTrue(saved.contains("hats=[1x simplehats:crown, 1x simplehats:halo, 1x simplehats:top_hat] adjustments=hat1.field5=110.0"));
            // Saving onto a filled card asks for confirmation first.
            assertTrue(game.run("click Save", "screen").contains("button \"Really?\""));
            game.run("click Really?");
            // Crown to the catalogue, halo to the inventory, top hat to another slot, adjustments changed.
            game.run("send 10 0", "slot simplehat 1 empty", "give halo", "slot simplehat 2 empty", "slot simplehat 0 top_hat",
                    "key 72", "click Scale 1 +", "key 72", "key 46");
            // Wearing gathers the crown from the catalogue, the halo from the inventory and the
            // top hat from another slot, and puts the saved 110 back in place of the later change.
            game.run("click Wear", "click Really?");
            String worn = game.run("inventory");
            assertTrue(worn.contains("accessory simplehat: [1x simplehats:crown, 1x simplehats:halo, 1x simplehats:top_hat]"));
            assertFalse(worn.contains("inventory 0"));
            assertTrue(worn.contains("adjustments: hat1.field5=110.0"));
            // With the halo removed and held nowhere, the wear must fail as a whole.
            game.run("slot simplehat 1 empty", "click Wear", "click Really?");
            assertTrue(game.run("inventory").contains("accessory simplehat: [1x simplehats:crown, empty, 1x simplehats:top_hat]"));
            game.run("click Catalogue");
            // The failure message stays as the status until it is read, after the slots were
            // checked unchanged.
            assertEquals("Missing simplehats:halo; no changes were made.", game.status());
            game.run("key 46", "send 8 0 Renamed");
            String card = game.run("screen");
            assertTrue(card.contains("= \"Renamed\""));
            double zoom = number(card, "stand preview: zoom=([\\d.]+)");
            // Each card keeps its own zoom and rotation, so scrolling and dragging over it change
            // only that card's preview.
            assertTrue(number(game.run("scroll 80 110 1", "screen"), "stand preview: zoom=([\\d.]+)") > zoom);
            assertNotEquals(0.0, number(game.run("drag 80 110 100 110", "screen"), "stand preview: zoom=[\\d.]+ yaw=(-?[\\d.]+)"));
            game.run("click Clear", "click Really?");
            // A cleared card falls back to its default name.
            assertTrue(game.run("screen").contains("= \"Preset 1\""));
            assertTrue(game.run("click Tweak Hats", "screen").contains("screen: Hat Slot Adjustments"));
            assertTrue(game.run("key 72", "key 46", "click Catalogue", "screen").contains("text: Hat catalogue"));
        }
    }

    @Test
    void shohStandsCopyAndMimicAndNavigate() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // The stand's three hats come from the catalogue, the inventory and the player's own
            // slot, and a full copy must still match.
            game.run("give crown", "use", "give halo", "slot simplehat 0 top_hat", "stand s1 crown halo top_hat");
            String copied = game.run("fullcopy s1");
            assertTrue(copied.contains("full copy: MATCHED"));
            assertTrue(game.run("inventory").contains("accessory simplehat: [1x simplehats:crown, 1x simplehats:halo, 1x simplehats:top_hat]"));
            game.run("give pirate_hat", "stand s2 - - pirate_hat");
            // The extra argument limits the copy to slot 2, so only the pirate hat changes.
            assertTrue(game.run("fullcopy s2 2").contains("full copy: MATCHED"));
            assertTrue(game.run("inventory").contains("accessory simplehat: [1x simplehats:crown, 1x simplehats:halo, 1x simplehats:pirate_hat]"));
            game.run("key 72", "click Scale 1 +", "key 72", "stand s3 - - -");
            // Copying player slot 0 to stand slot 1 also moves slot 0's adjustment, so it appears
            // under hat2.
            assertTrue(game.run("mimic s3 0 1").contains("stand s3: [empty, 1x simplehats:crown, empty] adjustments=hat2.field5=110.0"));
            assertTrue(game.run("mimic s3 all").contains("mimic: SUCCESS"));
            String all = game.run("inventory");
            // The crown had no other copy and left the player's slot, so slot 0 is copied as
            // empty; the halo and pirate hat come from the player's slots, and the adjustments
            // copied pair by pair move 110 back to hat1.
            assertTrue(all.contains("stand s3: [empty, 1x simplehats:halo, 1x simplehats:pirate_hat] adjustments=hat1.field5=110.0"));
            assertTrue(all.contains("accessory simplehat: [empty, empty, empty]"));
            // The adjustment screen reaches the presets screen and the catalogue through the
            // shared navigation hooks.
            assertTrue(game.run("key 72", "click Presets", "screen").contains("text: Saved Hat Presets"));
            assertTrue(game.run("key 72", "screen").contains("screen: Hat Slot Adjustments"));
            assertTrue(game.run("key 39", "screen").contains("text: Hat catalogue"));
        }
    }

    @Test
    void withoutShohOneHatSlotAndNoPresets() throws Exception {
        try (GameSession game = GameSession.start(world, "--no-shoh")) {
            game.run("give crown", "use", "key 39");
            String screen = game.run("screen");
            // Without Simple Hats on Hats there is a single hat slot and no presets, player view
            // or tweak button; the preview holds the selection in its main hand.
            assertFalse(screen.contains("Saved Presets") || screen.contains("Tweak Hats") || screen.contains("View: Hat") || screen.contains("Hat 2"));
            assertTrue(screen.contains("hand=1x simplehats:crown"));
            game.run("click Equip");
            // Joining every accessory line shows exactly one hat container with one slot.
            assertEquals("accessory hat: [1x simplehats:crown]", game.run("inventory").lines().filter(l -> l.startsWith("accessory")).reduce("", String::concat));
            game.run("click Store");
            assertTrue(game.run("inventory").contains("accessory hat: [empty]"));
            game.run("send 5 0 Party");
            assertEquals("Saved presets require compatible Simple Hats on Hats support.", game.status());
            // With presets unavailable the presets key opens the catalogue.
            assertTrue(game.run("key 46", "screen").contains("text: Hat catalogue"));
        }
    }

    @Test
    void rawActionsHintAndReject() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("key 39", "send 1 0");
            // A raw action gives a hint instead of an error.
            assertEquals("Hold right-click to eat a hat into your catalogue.", game.status());
            // An unknown action number is rejected.
            game.run("send 42 0 simplehats:crown");
            assertEquals("Rejected invalid catalogue action.", game.status());
        }
    }

    /** A directory where the catalogue's temporary file goes makes every save fail. */
    private void failSaves() throws Exception {
        Files.createDirectories(world.resolve("data/simplehats_acquired_taste/catalogues.json.tmp"));
    }

    @Test
    void aDamagedHatRecordIsSkippedOnLoad() throws Exception {
        Path file = world.resolve("data/simplehats_acquired_taste/catalogues.json");
        Files.createDirectories(file.getParent());
        // The halo record has a negative model variant; only that record is skipped, so the crown
        // alone loads.
        Files.writeString(file, "{\"dataVersion\": 5, \"players\": {\"5c1d6f3a-0000-4000-8000-00000000fab1\": ["
                + "{\"key\": \"simplehats:crown\", \"modelVariant\": 0}, {\"key\": \"simplehats:halo\", \"modelVariant\": -1}]}}");
        try (GameSession game = GameSession.start(world)) {
            assertTrue(game.run("key 39", "screen").contains("Collected Hats 1/13"));
        }
    }

    @Test
    void equipFromTheCatalogueKeepsTheHatWhenTheSaveFails() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("give crown", "use", "key 39");
            failSaves();
            game.run("send 3 0 simplehats:crown");
            // The failed save stops the equip, and the crown stays in the catalogue.
            assertEquals("Could not save catalogue changes; the equipment change was not committed.", game.status());
            assertTrue(game.run("screen").contains("Collected Hats 1/13"));
        }
    }

    @Test
    void wearingAPresetTakesOneHatFromAStack() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // After saving a preset with one crown and clearing the slot, two crowns are given, so
            // wearing must split the stack.
            game.run("slot simplehat 0 crown", "send 5 0 Crowned", "slot simplehat 0 empty", "give crown 2", "send 6 0");
            String inventory = game.run("inventory");
            assertTrue(inventory.contains("accessory simplehat: [1x simplehats:crown, empty, empty]"));
            assertTrue(inventory.contains("inventory 0: 1x simplehats:crown"));
        }
    }

    @Test
    void aDisplacedStackOfHatsGoesIntoTheCatalogueWhole() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // Holding slot 1 eats the halo; the crowns are equipped, then displaced when the halo
            // is equipped.
            game.run("give crown 2", "give halo", "hold 1", "use", "send 3 0 simplehats:crown", "send 3 0 simplehats:halo");
            // The badge "2" in the first cell shows both displaced crowns went into the catalogue.
            assertTrue(game.run("key 39", "screen").contains("item: simplehats:crown at 184,109\n  text: 2\n"));
        }
    }

    @Test
    void wearingAPresetKeepsTheAdjustmentsWhenTheSaveFails() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // The preset is saved at 110, then the worn adjustment is raised to 120.
            game.run("key 72", "click Scale 1 +", "key 72", "send 5 0 Tall", "key 72", "click Scale 1 +", "key 72");
            failSaves();
            game.run("send 6 0");
            // The failed save leaves the adjustment at 120, not the preset's 110.
            assertTrue(game.run("inventory").contains("adjustments: hat1.field5=120.0"));
        }
    }

    @Test
    void eatenHatParticlesShowTheHatSpriteAndDye() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("give wizard_hat 1 2 ff8000", "use");
            // The dyed hat's particles take its sprite and dye colour.
            assertTrue(game.run("particles").contains("particle simplehats:item/hats/wizard_hat #ff8000"));
            game.run("give crown", "use");
            // The crown is not dyeable, so its particles keep white while still using the crown
            // sprite.
            assertTrue(game.run("particles").contains("particle simplehats:item/hats/crown #ffffff"));
        }
    }
}
