/*
 * Each NeoForge job of the mod run from its start in the stand-in game (the mod loaded from
 * neoforge.mods.toml, mixins woven by the agent), checked by what the player sees or owns.
 */
package ixvavia.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test drives one or more GameSession processes with text commands and asserts on what they
 * print, on the files they write, or on the status line. Every batch already fails on an "error: "
 * or "no widget labelled " line, so a click on a missing label breaks the test even where no
 * assertion follows.
 */
class NeoForgeGameTest {
    /**
     * JUnit gives each test method a fresh directory, so tests never see each other's saves.
     * Sessions started within one test share it, which is how a later session reads what an
     * earlier one saved.
     */
    @TempDir
    Path world;

    /**
     * Counts occurrences of a literal part, and Pattern.quote keeps brackets such as "[item
     * 195,109]" from being read as regex. The -1 limit keeps trailing empty pieces, so a match at
     * the very end still counts. For example, "a,b," split on "," gives three pieces, so the count
     * is 2. Empty text gives one piece and a count of 0.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Returns group 1 of the first match parsed as a double, so every pattern passed in must have
     * one capturing group. No match fails with the pattern and the whole text in the message. For
     * example, "scale=([0-9.]+)" on "scale=1.5" gives 1.5.
     */
    private static double number(String text, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        assertTrue(matcher.find(), pattern + " in\n" + text);
        return Double.parseDouble(matcher.group(1));
    }

    @Test
    void startLoadsTheCatalogueAndRestartKeepsIt() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // These two startup lines show the loader built the mod's entry class and that the
            // hat-slot integration picked the mod up as an extension.
            assertTrue(game.startup.contains("[loader] constructed simplehats_acquired_taste (ixvavia.neoforge.AcquiredTasteNeoForge)"));
            assertTrue(game.startup.contains("[shoh] match extensions: [simplehats_acquired_taste]"));
            game.run("give simplehats:fez", "use", "send 4 1 simplehats:fez", "send 5 0 Sunday Best");
            assertTrue(Files.readString(world.resolve("data/simplehats_acquired_taste/catalogues.json")).contains("Sunday Best"));
            // The second restart only passes if the eaten fez was read back from the file written
            // before it.
            game.run("restart", "key 39");
            assertTrue(game.run("screen").contains("Collected Hats 1/14"));
            assertTrue(game.run("click Favorites", "screen").contains("simplehats:fez"));
            assertTrue(game.run("click Saved Presets", "screen").contains("text Sunday Best"));
        }
        try (GameSession game = GameSession.start(world, "--no-shoh")) {
            assertTrue(game.startup.contains("[shoh] match extensions: []"));
        }
        // A file that cannot be read leaves the catalogue off instead of overwritten.
        Path file = world.resolve("data/simplehats_acquired_taste/catalogues.json");
        Files.writeString(file, "{\"players\": {");
        try (GameSession game = GameSession.start(world)) {
            game.run("give simplehats:fez", "use");
            assertEquals("{\"players\": {", Files.readString(file));
        }
    }

    @Test
    void loginRespawnAndTravelSendSnapshotsAndEachConnectionAsksOnce() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // The startup output is added in because the first request may be printed before any
            // ticks run. Five more ticks must not produce a second request.
            assertEquals(1, count(game.startup + game.run("tick 5"), "action=9"));
            assertTrue(game.run("respawn").contains("[s->c] simplehats_acquired_taste:snapshot"));
            assertTrue(game.run("travel").contains("[s->c] simplehats_acquired_taste:snapshot"));
            String reconnect = game.run("reconnect", "tick 5");
            // Only the reconnect batch is counted, so this checks that the new connection asks
            // exactly once, apart from the first one.
            assertEquals(1, count(reconnect, "action=9"));
            // SHOH offers our pages only once the client state holds the snapshot's preset flag.
            assertTrue(game.run("key 72", "screen").contains("widget \"Presets\""));
        }
    }

    @Test
    void eatingAHatAddsItToTheCatalogue() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            String use = game.run("give simplehats:fez 2", "use");
            assertTrue(use.contains("use 2x simplehats:fez: using") && use.contains("Player used the item for 32 ticks"));
            String inventory = game.run("inventory");
            assertTrue(inventory.contains("inventory 0: simplehats:fez\n"));
            assertTrue(inventory.contains("actionbar: Added Fez to your hat catalogue."));
            assertTrue(game.run("give minecraft:stick", "hold 1", "use").contains("no use"));
            assertTrue(game.run("inventory").contains("inventory 1: minecraft:stick"));
            assertTrue(game.run("key 39", "screen").contains("Collected Hats 1/14"));
        }
    }

    @Test
    void keysOpenSwitchAndCloseButAreTextInTheSearchBox() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            assertTrue(game.run("key 39", "screen").contains("text Hat catalogue"));
            assertTrue(game.run("key 46", "screen").contains("text Saved Hat Presets"));
            assertTrue(game.run("key 39", "screen").contains("text Hat catalogue"));
            // Key 39 toggles the catalogue: pressed on the open catalogue it closes the screen,
            // and pressed from the preset screen it switches pages.
            assertTrue(game.run("key 39", "screen").contains("screen: none"));
            assertTrue(game.run("key 46", "screen").contains("text Saved Hat Presets"));
            // Once the search box has focus, both keys must reach it as typed characters and must
            // not switch or close the screen. The assertions check that focus stays in the box and
            // that the characters appear as text.
            game.run("key 39", "click Search hats", "key 39", "key 46");
            String screen = game.run("screen");
            assertTrue(screen.contains("widget \"Search hats\" focused"));
            assertTrue(screen.contains("text '."));
        }
    }

    @Test
    void catalogueScreenShowsFiltersSearchesAndSorts() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("give simplehats:fez 2", "use", "use", "give simplehats:halo", "use", "key 39", "click Favorite");
            String grid = game.run("screen");
            // The star and the "2" come from the fez being favorited and eaten twice. An unowned
            // hat such as antlers is followed directly by the next item, with no text lines of its
            // own.
            assertTrue(grid.contains("simplehats:fez\n  text ★\n  text 2\n"));
            assertTrue(grid.contains("simplehats:antlers\n  text [item"));
            assertTrue(grid.contains("text  Collected Hats 2/14"));
            assertFalse(game.run("click Acquired", "screen").contains("antlers"));
            assertFalse(game.run("click Missing", "screen").contains("simplehats:fez"));
            // An entry that appears twice in the Favorites view would make this count 2.
            assertEquals(1, count(game.run("click Favorites", "screen"), "[item 195,109] simplehats:fez"));
            game.run("click All", "click Search hats", "type wizard");
            // The wizard hat sits in the first cell, and the collection text follows it at once,
            // so no other hat matched the search.
            assertTrue(game.run("screen").contains("[item 195,109] simplehats:wizard_hat\n  text  Collected"));
            // Six presses of key 259 remove the six letters of "wizard" before the new term is
            // typed.
            game.run("key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "type dragon_crest");
            assertTrue(game.run("screen").contains("[item 195,109] simplehats:dragon_crest\n  text  Collected"));
            // Twelve presses clear the twelve characters of "dragon_crest", leaving the search
            // empty for the sort checks.
            game.run("key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259");
            assertTrue(game.run("click Sort: Qty Owned", "screen").contains("[item 195,109] simplehats:antlers"));
            // The click at 196,110 lands on the first grid cell, at 195,109. The 16 ticks let the
            // tooltip appear before the screen is printed.
            String bags = game.run("click Sort: A-Z", "click 196 110", "tick 16", "screen");
            assertTrue(bags.contains("[item 195,109] simplehats:hatbag_common"));
            assertTrue(bags.contains("[tooltip] Common Hat Bag | 0/3 collected"));
            assertTrue(game.run("click 220 182", "screen").contains("[entity] HatDisplay item=simplehats:dragon_crest"));
            assertEquals("Added to favorites.", game.status());
        }
        // A second session at GUI scale 2 checks that the screen still lays out at 640x360 and
        // that clicking the sort button moves its label on to the next mode.
        try (GameSession game = GameSession.start(world, "--gui-scale", "2")) {
            String screen = game.run("key 39", "click Sort: Qty Owned", "screen");
            assertTrue(screen.contains("screen: Hat Catalogue (640x360)"));
            assertTrue(screen.contains("widget \"Sort: A-Z\""));
        }
    }

    @Test
    void favoriteWithdrawEquipAndStore() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // The fez is in the catalogue, the halo stays in the inventory and the top hat is worn
            // in Hat 3. Each later Equip message shows which of these sources the hat came from.
            game.run("give simplehats:fez", "use", "give simplehats:halo", "slot simplehat 2 simplehats:top_hat", "key 39", "click 196 110");
            game.run("click Favorite");
            assertEquals("Added to favorites.", game.status());
            game.run("click Favorited");
            assertEquals("Removed from favorites.", game.status());
            // Fez from the catalogue into Hat 3 stores the Top Hat it displaces.
            game.run("click Top Hat", "click Equip");
            assertEquals("Equipped Fez from your catalogue.", game.status());
            game.run("click Hat 2", "click Equip");
            assertEquals("Equipped Fez from another hat slot.", game.status());
            // A second Equip on the same slot must be refused, because the fez is already in Hat
            // 2.
            game.run("click Equip");
            assertEquals("That hat is already equipped in Hat 2.", game.status());
            game.run("click Search hats", "type halo", "click 196 110", "click Hat 1", "click Equip");
            assertEquals("Equipped Halo from your inventory.", game.status());
            // The halo went to Hat 1 and the fez stayed in Hat 2. The top hat is not listed
            // because it went into the catalogue when it was displaced.
            assertTrue(game.run("inventory").contains("accessory simplehat: [simplehats:halo, simplehats:fez, empty]"));
            game.run("click Fez", "click Store");
            assertEquals("Stored Fez in your catalogue.", game.status());
            game.run("send 10 2");
            assertEquals("That equipment slot is empty.", game.status());
            // Four presses clear "halo" before "top" is typed.
            game.run("click Search hats", "key 259", "key 259", "key 259", "key 259", "type top", "click 196 110", "click Withdraw");
            assertEquals("Withdrew Top Hat to your inventory.", game.status());
            // The top hat was withdrawn a step earlier, so the catalogue no longer holds it.
            game.run("send 2 0 simplehats:top_hat");
            assertEquals("You do not own that hat.", game.status());
            // 2304 sticks are 36 stacks of 64, enough to fill every free inventory slot before the
            // fez withdrawal is tried.
            game.run("give minecraft:stick 2304", "send 2 0 simplehats:fez");
            assertEquals("Cannot withdraw hat: your inventory is full.", game.status());
            // The failed withdrawal leaves the inventory as it was, with the top hat still in slot
            // 0.
            assertTrue(game.run("inventory").contains("inventory 0: simplehats:top_hat\n"));
        }
    }

    @Test
    void previewSwitchesViewZoomsAndRotates() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            String hat = game.run("slot simplehat 1 simplehats:halo", "key 39", "screen");
            // The hat view starts at yaw -40 and pitch -15, and its scale is read as the baseline
            // for the zoom checks below.
            assertTrue(hat.contains("simplehat=[simplehats:antlers,empty,empty] yaw=-40.0 pitch=-15.0"));
            double scale = number(hat, "yaw=-40.0 pitch=-15.0 scale=([0-9.]+)");
            String player = game.run("click View: Hat", "screen");
            assertTrue(player.contains("widget \"View: Player\""));
            // Switching to the player view shows the player's own worn halo next to the previewed
            // hat.
            assertTrue(player.contains("simplehat=[simplehats:antlers,simplehats:halo,empty]"));
            assertTrue(number(game.run("click +", "tick 20", "screen"), "scale=([0-9.]+)") > scale);
            // Two scroll steps down from the zoomed-in scale must end below the starting scale,
            // not just below the zoomed one.
            assertTrue(number(game.run("scroll 80 120 -1", "scroll 80 120 -1", "tick 20", "screen"), "scale=([0-9.]+)") < scale);
            // Dragging 20 pixels right turns the model 15 degrees, and the flick coasts on after release.
            assertTrue(number(game.run("drag 80 120 100 120", "screen"), "\\[entity].* yaw=(-?[0-9.]+)") <= -55.0);
        }
    }

    @Test
    void presetsSaveWearClearRenameAndPreview() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("slot simplehat 0 simplehats:fez", "key 72", "click Raise Hat 1", "key 46");
            // Three presses of ">" reach the last of four pages, where ">" is inactive. The three
            // presses of "<" that follow bring the page back to the first.
            assertTrue(game.run("click >", "click >", "click >", "screen").contains("text Page 4 / 4\n"));
            assertTrue(game.run("screen").contains("widget \">\" inactive"));
            game.run("click <", "click <", "click <", "click Preset name", "key 259", "key 259", "type Sunday", "click Save");
            // The stand preview takes the fez from Hat 1 at save time.
            assertTrue(game.run("screen").contains("[stand preview] HatDisplay item=empty hat=[empty] simplehat=[simplehats:fez,empty,empty]"));
            game.run("send 10 0", "click Save");
            assertTrue(game.run("screen").contains("widget \"Really?\""));
            game.run("key 72", "click Raise Hat 1", "key 46", "click Wear", "click Really?");
            // After the preset is saved, a second Raise Hat 1 moves the adjustment past the saved
            // value. Wear then brings back the saved 0.1=1.0.
            assertTrue(game.run("inventory").contains("accessory simplehat: [simplehats:fez, empty, empty]\nadjustments: 0.1=1.0"));
            assertTrue(game.run("send 8 0 Renamed", "screen").contains("text Renamed\n"));
            // Dragging 20 pixels and scrolling one step set the preset preview to 20.0 degrees of
            // yaw and a zoom of 2.25.
            assertTrue(game.run("drag 90 100 110 100", "scroll 100 100 1", "screen").contains("zoom=2.25 yaw=20.0"));
            game.run("click Clear", "click Really?");
            // Clearing the preset brings back its default name.
            assertTrue(game.run("screen").contains("text Preset 1\n"));
            assertTrue(game.run("click Tweak Hats", "screen").contains("screen: Hat Adjustments"));
            assertTrue(game.run("key 46", "click Catalogue", "screen").contains("text Hat catalogue"));
        }
    }

    @Test
    void shohStandsCopyAndMimicAndNavigate() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("give simplehats:fez", "use", "give simplehats:halo", "slot simplehat 0 simplehats:wizard_hat",
                    "stand s1 simplehats:fez simplehats:halo simplehats:wizard_hat");
            assertTrue(game.run("fullcopy s1").contains("full copy: MATCHED"));
            assertTrue(game.run("inventory").contains("accessory simplehat: [simplehats:fez, simplehats:halo, simplehats:wizard_hat]"));
            game.run("slot simplehat 1 empty", "give simplehats:halo");
            // The halo slot was emptied and a halo given to the inventory. A full copy must take
            // that halo from the inventory, which leaves inventory slot 0 empty.
            assertTrue(game.run("fullcopy s1 1").contains("full copy: MATCHED"));
            assertFalse(game.run("inventory").contains("inventory 0"));
            game.run("key 72", "click Raise Hat 1", "click Done", "stand s2 - - -");
            // The hat from player slot 0 goes to stand slot 2, and its raise adjustment moves with
            // it under slot 2.
            assertTrue(game.run("mimic s2 0 2").contains("mimic: SUCCESS\nstand s2: HatDisplay item=empty hat=[empty] simplehat=[empty,empty,simplehats:fez] adjustments=2.1=1.0"));
            assertTrue(game.run("mimic s2 all").contains("simplehat=[empty,simplehats:halo,simplehats:wizard_hat]"));
            assertTrue(game.run("key 72", "click Presets", "screen").contains("text Saved Hat Presets"));
            // A second press of key 72 from the preset screen returns to Hat Adjustments.
            assertTrue(game.run("key 72", "screen").contains("screen: Hat Adjustments"));
        }
    }

    @Test
    void withoutShohOneHatSlotAndNoPresets() throws Exception {
        try (GameSession game = GameSession.start(world, "--no-shoh")) {
            game.run("give simplehats:fez", "use", "key 39");
            String screen = game.run("screen");
            // Without the hat-slot integration, the preset, adjustment and view-switch buttons
            // must all be missing.
            assertFalse(screen.contains("Saved Presets") || screen.contains("Tweak Hats") || screen.contains("View:"));
            assertTrue(screen.contains("[entity] HatDisplay item=simplehats:fez"));
            game.run("click Equip");
            assertEquals("Equipped Fez from your catalogue.", game.status());
            // Here the hat is worn in a single hat slot, not the three-slot list used elsewhere.
            assertTrue(game.run("inventory").contains("accessory hat: [simplehats:fez]\nchat"));
            game.run("click Store", "send 6 0");
            assertEquals("Saved presets require compatible Simple Hats on Hats support.", game.status());
            // The Store before the rejected action took effect and left the one slot empty.
            assertTrue(game.run("inventory").contains("accessory hat: [empty]"));
        }
    }

    @Test
    void rawActionsAnswerTheHintAndRejectUnknownCodes() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("key 39", "send 1 0");
            assertEquals("Hold right-click to eat a hat into your catalogue.", game.status());
            game.run("send 42 0");
            // An action code with no meaning must be refused with a status message and must not
            // end the session.
            assertEquals("Rejected invalid catalogue action.", game.status());
        }
    }

    @Test
    void eatingParticlesShowTheResolvedSpriteAndDye() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            String wizard = game.run("give simplehats:wizard_hat 1 2", "use", "particles");
            // The extra argument gives variant 2, so all five particles use the wizard_hat_2
            // sprite. An undyed hat leaves them white.
            assertEquals(5, count(wizard, "particle sprite=simplehats:item/wizard_hat_2 colour=1.000,1.000,1.000"));
            String dyed = game.run("give simplehats:top_hat 1 0 ff8000", "use", "particles");
            // Dye ff8000 gives 255, 128 and 0 per channel, which is 1.000, 0.502 and 0.000 after
            // dividing by 255.
            assertEquals(5, count(dyed, "particle sprite=simplehats:item/top_hat colour=1.000,0.502,0.000"));
        }
    }

    /**
     * Puts a directory at the path of the save's temporary file, so every save that needs to write
     * that file fails from then on.
     */
    private void failSaves() throws Exception {
        Files.createDirectories(world.resolve("data/simplehats_acquired_taste/catalogues.json.tmp"));
    }

    @Test
    void aDamagedHatRecordIsSkippedOnLoad() throws Exception {
        Path file = world.resolve("data/simplehats_acquired_taste/catalogues.json");
        Files.createDirectories(file.getParent());
        // The halo record has a model variant of -1. Only that record is dropped, so the fez still
        // loads and the count is 1.
        Files.writeString(file, "{\"players\": {\"5c1d6f3a-0000-4000-8000-00000000a7e5\": ["
                + "{\"key\": \"simplehats:fez\", \"modelVariant\": 0}, {\"key\": \"simplehats:halo\", \"modelVariant\": -1}]}}");
        try (GameSession game = GameSession.start(world)) {
            assertTrue(game.run("key 39", "screen").contains("Collected Hats 1/14"));
        }
    }

    @Test
    void equipFromTheCatalogueKeepsTheHatWhenTheSaveFails() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            game.run("give simplehats:fez", "use", "key 39");
            failSaves();
            game.run("send 3 0 simplehats:fez");
            assertEquals("Could not save catalogue changes; the equipment change was not committed.", game.status());
            // The failed save must also leave the fez in the catalogue, not take it out for the
            // equip.
            assertTrue(game.run("screen").contains("Collected Hats 1/14"));
        }
    }

    @Test
    void wearingAPresetTakesOneHatFromAStack() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // The preset is saved with the fez worn, and then the slot is emptied. Wearing it
            // while two fezzes are in the inventory must use only one of them.
            game.run("slot simplehat 0 simplehats:fez", "send 5 0 Fez", "slot simplehat 0 empty", "give simplehats:fez 2", "send 6 0");
            String inventory = game.run("inventory");
            assertTrue(inventory.contains("accessory simplehat: [simplehats:fez, empty, empty]"));
            assertTrue(inventory.contains("inventory 0: simplehats:fez\n"));
        }
    }

    @Test
    void aDisplacedStackOfHatsGoesIntoTheCatalogueWhole() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // Slot 1 holds the halo, which is eaten into the catalogue. The fez pair is equipped
            // as a whole stack, and then the halo equip displaces it. The count of 2 shows that
            // both fezzes reached the catalogue.
            game.run("give simplehats:fez 2", "give simplehats:halo", "hold 1", "use", "send 3 0 simplehats:fez", "send 3 0 simplehats:halo");
            assertTrue(game.run("key 39", "screen").contains("[item 195,109] simplehats:fez\n  text 2\n"));
        }
    }

    @Test
    void wearingAPresetKeepsTheAdjustmentsWhenTheSaveFails() throws Exception {
        try (GameSession game = GameSession.start(world)) {
            // One raise is saved in the preset "Raised", and a second raise brings the live
            // adjustment to 2.0.
            game.run("key 72", "click Raise Hat 1", "click Done", "send 5 0 Raised", "key 72", "click Raise Hat 1", "click Done");
            failSaves();
            game.run("send 6 0");
            // When the save fails, wearing the preset must leave the live 2.0, not the saved 1.0.
            assertTrue(game.run("inventory").contains("adjustments: 0.1=2.0"));
        }
    }
}
