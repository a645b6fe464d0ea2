// Stand-in single-player game for Fabric: loads the mods from fabric.mod.json, runs an integrated server and one client, driven by text commands; the stand-in game.
package standin.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fonnymunkey.simplehats.SimpleHatsCommon;
import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.netty.buffer.Unpooled;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_647;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import simplehatsonhats.HatStandAdjustmentStorage;
import simplehatsonhats.api.HatStandMatchExtensions;
import simplehatsonhats.skinfix.HatSlotAdjustmentServerStore;
import simplehatsonhats.skinfix.HatStandFullCopyServer;
import simplehatsonhats.skinfix.HatStandMimicServer;

public final class Game {
    private static final UUID PLAYER_ID = UUID.fromString("5c1d6f3a-0000-4000-8000-00000000fab1");
    private static final Set<String> BUILT_IN = Set.of("minecraft", "java", "fabricloader", "fabric-api", "simplehats", "accessories");
    private static final PacketSender SENDER = new PacketSender() { };
    private final Path world;
    private final class_310 client;
    private final class_1661 inventory = new class_1661();
    private final Map<String, HatDisplay> stands = new LinkedHashMap<>();
    private final List<class_647> particles = new ArrayList<>();
    private final List<String> chat = new ArrayList<>();
    private String actionBar = "";
    private MinecraftServer server;
    private class_3222 original;
    private class_3222 player;
    private class_2535 connection;
    private class_332 lastFrame = new class_332();
    private int mouseX = -1;
    private int mouseY = -1;
    private int useTicks;
    private long lastTick;

    private Game(Path world, int guiScale) {
        this.world = world;
        this.client = new class_310(guiScale);
    }

    static void out(String line) { System.out.println(line); }

    public static void main(String[] args) throws Exception {
        Path world = null;
        boolean shoh = true;
        int guiScale = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--no-shoh" -> shoh = false;
                case "--gui-scale" -> guiScale = Integer.parseInt(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (world == null) throw new IllegalArgumentException("Usage: standin.fabric.Game --world <dir> [--no-shoh] [--gui-scale N]");
        class_1802.AIR.maxCount();
        SimpleHatsCommon.MOD_REGISTRY.getHatList();
        Game game = new Game(world, guiScale);
        game.start(shoh);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            out("> " + line);
            if (line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                game.command(line.split(" "), line);
            } catch (RuntimeException failure) {
                out("error: " + failure);
            }
        }
        game.stopServer();
        out("bye");
        System.exit(0);
    }

    // What Fabric Loader does: finds every fabric.mod.json, checks dependencies, then runs the entry points.
    private void start(boolean shoh) throws Exception {
        Map<String, JsonObject> mods = new LinkedHashMap<>();
        Enumeration<URL> files = Game.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject metadata = JsonParser.parseReader(reader).getAsJsonObject();
                String id = metadata.get("id").getAsString();
                if (shoh || !id.equals("simplehats_on_hats")) mods.put(id, metadata);
            }
        }
        Set<String> loaded = new TreeSet<>(BUILT_IN);
        loaded.addAll(mods.keySet());
        for (Map.Entry<String, JsonObject> mod : mods.entrySet()) {
            JsonObject depends = mod.getValue().getAsJsonObject("depends");
            // Only the dependency ids are checked and the version ranges given as their values are
            // ignored, unlike Fabric Loader, which also refuses a mod whose dependency is present
            // in a version that does not match.
            if (depends != null) for (String dependency : depends.keySet()) {
                if (!loaded.contains(dependency)) throw new IllegalStateException(mod.getKey() + " requires " + dependency);
            }
        }
        FabricLoader.getInstance().setLoadedMods(loaded);
        out("[loader] mods: " + loaded);
        class_2561.loadLanguage(loaded);
        for (String point : List.of("main", "client")) {
            for (Map.Entry<String, JsonObject> mod : mods.entrySet()) {
                JsonObject entrypoints = mod.getValue().getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(point)) continue;
                for (JsonElement name : entrypoints.getAsJsonArray(point)) {
                    Object entry = Class.forName(name.getAsString()).getConstructor().newInstance();
                    if (point.equals("main")) ((ModInitializer) entry).onInitialize();
                    else ((ClientModInitializer) entry).onInitializeClient();
                    out("[loader] " + point + " " + mod.getKey() + ": " + name.getAsString());
                }
            }
        }
        out("[shoh] match extensions: " + HatStandMatchExtensions.matchers().keySet());
        startServer();
        join();
        settle(1);
    }

    private void startServer() {
        server = new MinecraftServer(world);
        // Only SERVER_STARTED fires here; a real server fires SERVER_STARTING first, so listeners
        // of that event never run.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        out("[server] started on " + world);
    }

    private void stopServer() {
        if (server == null) return;
        disconnect();
        // Only SERVER_STOPPING fires; a real server also fires SERVER_STOPPED once shutdown
        // finishes, so listeners of that event never run here.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server = null;
        out("[server] stopped");
    }

    // The player's inventory and accessories are kept by the game, as player data would be.
    private class_3222 newServerPlayer(class_3218 level) {
        // Every player built here holds the one shared inventory object, whereas a real respawn
        // gives the new player its own inventory and copies the items into it.
        class_3222 created = new class_3222(level, PLAYER_ID, "Player", inventory);
        if (original == null) original = created;
        else AccessoriesCapability.share(original, created);
        created.field_13987 = new class_3244(created, connection);
        return created;
    }

    private void newClientPlayer() {
        client.field_1687 = new class_638(player.world().name());
        class_746 local = new class_746(client.field_1687, PLAYER_ID, "Player", inventory);
        AccessoriesCapability.share(player, local);
        client.field_1724 = local;
    }

    private void join() {
        connection = new class_2535();
        player = newServerPlayer(server.overworld);
        newClientPlayer();
        client.setNetworkHandler(new class_634(connection));
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, SENDER, server);
        out("[server] Player joined " + player.world().name());
    }

    private void disconnect() {
        // No DISCONNECT connection event fires here, unlike on a real server, so its listeners
        // never learn the player left; only the JOIN of a later join is seen.
        connection = null;
        player = null;
        client.method_1507(null);
        client.setNetworkHandler(null);
        client.field_1724 = null;
        client.field_1687 = null;
        tick();
        out("[client] disconnected");
    }

    // One tick at the real 20 per second: packets and work of the server, item use, then the client and a frame.
    private void tick() {
        long wait = lastTick + 50 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        lastTick = System.currentTimeMillis();
        if (server != null && connection != null) {
            while (!connection.toServer.isEmpty()) receive(connection.toServer.poll(), true);
            server.runTasks();
            tickItemUse();
        }
        if (connection != null) while (!connection.toClient.isEmpty()) receive(connection.toClient.poll(), false);
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25393();
            lastFrame = new class_332();
            screen.method_25394(lastFrame, mouseX, mouseY, 0f);
        }
    }

    private boolean idle() {
        return (connection == null || connection.toServer.isEmpty() && connection.toClient.isEmpty())
                && (server == null || !server.hasTasks()) && !client.hasTasks() && (player == null || !player.isUsingItem());
    }

    // Runs at least the given ticks, then more until nothing is in flight, then one more.
    private void settle(int minimum) {
        for (int i = 0; i < minimum; i++) tick();
        for (int i = 0; i < 200 && !idle(); i++) tick();
        tick();
    }

    private void receive(class_2535.Packet packet, boolean toServer) {
        if (packet.message() != null) {
            String text = packet.message().getString();
            if (packet.overlay()) actionBar = text;
            else chat.add(text);
            out((packet.overlay() ? "[actionbar] " : "[chat] ") + text);
            return;
        }
        byte[] data = packet.data();
        out((toServer ? "[c->s] " : "[s->c] ") + packet.channel() + " " + HexFormat.ofDelimiter(" ").formatHex(data, 0, Math.min(data.length, 12))
                + (data.length > 12 ? " ... (" + data.length + " bytes)" : ""));
        class_2540 buf = new class_2540(Unpooled.wrappedBuffer(data));
        try {
            if (toServer) {
                ServerPlayNetworking.PlayChannelHandler handler = ServerPlayNetworking.receiver(packet.channel());
                if (handler != null) handler.receive(server, player, player.field_13987, buf, SENDER);
            } else {
                ClientPlayNetworking.PlayChannelHandler handler = ClientPlayNetworking.receiver(packet.channel());
                if (handler != null) handler.receive(client, client.method_1562(), buf, SENDER);
            }
        } catch (RuntimeException failure) {
            out("[" + (toServer ? "server" : "client") + "] packet " + packet.channel() + " failed: " + failure);
        }
    }

    // While an eaten item is in use, the client shows crack particles of it every 4 ticks, 5 at a time.
    private void tickItemUse() {
        if (!player.isUsingItem()) return;
        class_1799 stack = player.activeStack();
        if (++useTicks % 4 == 0 && stack.method_7909().method_7853(stack) == class_1839.field_8950 && client.field_1687 != null) {
            for (int i = 0; i < 5; i++) particles.add(new class_647(client.field_1687, 0.0, 1.6, 0.3, (i - 2) * 0.05, 0.1, 0.05, stack));
        }
        String used = stack.toString();
        if (player.tickUsing()) out("[server] finished using " + used + " after " + useTicks + " ticks");
    }

    private void command(String[] a, String line) throws Exception {
        switch (a[0]) {
            case "key" -> key(class_3675.class_307.field_1668, Integer.parseInt(a[1]));
            case "mouse" -> key(class_3675.class_307.MOUSE, Integer.parseInt(a[1]));
            case "click" -> {
                if (a.length == 3 && a[1].matches("-?\\d+") && a[2].matches("-?\\d+")) click(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                else clickLabel(line.substring(6));
            }
            case "drag" -> drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            case "scroll" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                if (client.field_1755 != null) client.field_1755.method_25401(mouseX, mouseY, Double.parseDouble(a[3]));
                settle(1);
            }
            case "type" -> {
                for (char c : line.substring(5).toCharArray()) if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
                settle(1);
            }
            case "screen" -> printScreen();
            case "tick" -> settle(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "give" -> give(a);
            case "hold" -> {
                inventory.selectedSlot = Integer.parseInt(a[1]);
                settle(1);
            }
            case "use" -> use();
            case "slot" -> {
                container(player, a[1]).method_5447(Integer.parseInt(a[2]), a[3].equals("empty") ? class_1799.field_8037 : new class_1799(item(a[3])));
                settle(1);
            }
            case "inventory" -> printInventory();
            case "stand" -> stand(a);
            case "fullcopy" -> onServer(() -> {
                out("full copy: " + HatStandFullCopyServer.execute(player, stand(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : -1));
                printStand(a[1]);
            });
            case "mimic" -> onServer(() -> {
                boolean all = a[2].equals("all");
                out("mimic: " + HatStandMimicServer.execute(player, stand(a[1]), all ? -1 : Integer.parseInt(a[2]), all ? -1 : Integer.parseInt(a[3]), all));
                printStand(a[1]);
            });
            case "send" -> {
                String key = a.length > 3 ? line.substring(line.indexOf(' ', line.indexOf(' ', 5) + 1) + 1) : "";
                Class.forName("ixvavia.fabric.AcquiredTasteFabricClient").getMethod("send", int.class, int.class, String.class)
                        .invoke(null, Integer.parseInt(a[1]), Integer.parseInt(a[2]), key);
                settle(1);
            }
            case "respawn" -> {
                class_3222 old = player;
                player = newServerPlayer((class_3218) old.world());
                newClientPlayer();
                ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, false);
                out("[server] Player respawned");
                settle(1);
            }
            case "travel" -> {
                class_3218 origin = (class_3218) player.world();
                class_3218 destination = origin == server.overworld ? server.nether : server.overworld;
                player.setWorld(destination);
                newClientPlayer();
                ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player, origin, destination);
                out("[server] Player moved to " + destination.name());
                settle(1);
            }
            case "reconnect" -> {
                disconnect();
                join();
                settle(1);
            }
            case "restart" -> {
                stopServer();
                startServer();
                join();
                settle(1);
            }
            case "particles" -> {
                particles.subList(Math.max(0, particles.size() - 5), particles.size()).forEach(p ->
                        out("particle " + p.sprite().method_45851().method_45816() + " #" + String.format("%06x", p.rgb())));
                if (particles.isEmpty()) out("no particles");
            }
            default -> out("unknown command: " + a[0]);
        }
    }

    private void onServer(Runnable work) {
        server.execute(work);
        settle(1);
    }

    // A tap of a key or mouse button: bindings see it with no screen open, the screen's handlers otherwise.
    private void key(class_3675.class_307 type, int code) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            class_304.setKeyPressed(type, code, true);
        } else if (type == class_3675.class_307.MOUSE) {
            screen.method_25402(mouseX, mouseY, code);
            if (client.field_1755 == screen) screen.method_25406(mouseX, mouseY, code);
        } else {
            // Unlike the real keyboard handler, which gets typed characters from a separate
            // character callback and passes each release to the screen's key-released handler,
            // this tap derives a lowercase character from codes 32 to 96 and never tells the
            // screen about the release.
            screen.method_25404(code, 0, 0);
            if (client.field_1755 == screen && code >= 32 && code <= 96) screen.method_25400(Character.toLowerCase((char) code), 0);
        }
        tick();
        class_304.setKeyPressed(type, code, false);
        settle(1);
    }

    private void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25402(x, y, 0);
            if (client.field_1755 == screen) screen.method_25406(x, y, 0);
        }
        settle(1);
    }

    // Clicks the middle of the widget drawn with this label in the last frame; "label#n" picks the n-th one.
    private void clickLabel(String label) {
        int index = 1;
        int hash = label.lastIndexOf('#');
        if (hash > 0 && label.substring(hash + 1).matches("\\d+")) {
            index = Integer.parseInt(label.substring(hash + 1));
            label = label.substring(0, hash);
        }
        for (class_332.Widget widget : lastFrame.widgets) {
            if (widget.label().equals(label) && --index == 0) {
                click(widget.x() + widget.width() / 2, widget.y() + widget.height() / 2);
                return;
            }
        }
        out("no widget labelled " + label);
    }

    private void drag(int x1, int y1, int x2, int y2) {
        class_437 screen = client.field_1755;
        if (screen == null) return;
        mouseX = x1;
        mouseY = y1;
        screen.method_25402(x1, y1, 0);
        for (int step = 1; step <= 4; step++) {
            double px = x1 + (x2 - x1) * (step - 1) / 4.0, py = y1 + (y2 - y1) * (step - 1) / 4.0;
            double nx = x1 + (x2 - x1) * step / 4.0, ny = y1 + (y2 - y1) * step / 4.0;
            screen.method_25403(nx, ny, 0, nx - px, ny - py);
            tick();
        }
        mouseX = x2;
        mouseY = y2;
        screen.method_25406(x2, y2, 0);
        settle(1);
    }

    private static class_1792 item(String id) {
        // A bare name is looked up as a Simple Hats item first.
        for (String candidate : id.contains(":") ? List.of(id) : List.of("simplehats:" + id, "minecraft:" + id)) {
            class_2960 parsed = class_2960.method_12829(candidate);
            if (parsed != null && class_7923.field_41178.method_17966(parsed).isPresent()) return class_7923.field_41178.method_10223(parsed);
        }
        throw new IllegalArgumentException("unknown item " + id);
    }

    private void give(String[] a) {
        class_1799 stack = new class_1799(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
        if (a.length > 3 && Integer.parseInt(a[3]) > 0) stack.method_7948().method_10569("CustomModelData", Integer.parseInt(a[3]));
        if (a.length > 4) stack.method_7911("display").method_10569("color", Integer.parseInt(a[4].replace("#", ""), 16));
        String given = stack.toString();
        out(inventory.method_7394(stack) ? "gave " + given : "inventory full, " + stack.method_7947() + " left over");
        settle(1);
    }

    // Right-click held: Item.use on the server player, then ticks until the use finishes.
    private void use() {
        class_1799 held = player.method_5998(class_1268.MAIN_HAND);
        String before = held.toString();
        // Item.use runs on the server player only; the real client also runs it locally before
        // sending the use to the server.
        class_1271<class_1799> result = held.method_7909().method_7836(player.world(), player, class_1268.MAIN_HAND);
        if (result.value() != held) player.setStackInHand(class_1268.MAIN_HAND, result.value());
        useTicks = 0;
        out("use " + before + ": " + (player.isUsingItem() ? "using" : "no use") + " (" + result.result() + ")");
        settle(1);
    }

    private void stand(String[] a) {
        HatDisplay stand = stands.computeIfAbsent(a[1], name -> new HatDisplay(server.overworld, 2, 0, 2));
        ExpandedSimpleContainer slots = container(stand, FabricLoader.getInstance().isModLoaded("simplehats_on_hats") ? "simplehat" : "hat");
        for (int i = 0; i < slots.method_5439(); i++) {
            slots.method_5447(i, i + 2 < a.length && !a[i + 2].equals("-") ? new class_1799(item(a[i + 2])) : class_1799.field_8037);
        }
        printStand(a[1]);
    }

    private HatDisplay stand(String name) {
        HatDisplay stand = stands.get(name);
        if (stand == null) throw new IllegalArgumentException("no stand " + name);
        return stand;
    }

    private void printStand(String name) {
        HatDisplay stand = stand(name);
        boolean shoh = FabricLoader.getInstance().isModLoaded("simplehats_on_hats");
        out("stand " + name + ": " + slots(container(stand, shoh ? "simplehat" : "hat")) + (shoh ? " adjustments=" + HatStandAdjustmentStorage.get(stand) : ""));
    }

    private static ExpandedSimpleContainer container(class_1309 entity, String name) {
        AccessoriesContainer container = AccessoriesCapability.get(entity).getContainers().get(name);
        if (container == null) throw new IllegalArgumentException("no accessory slot " + name);
        return container.getAccessories();
    }

    private static String slots(ExpandedSimpleContainer container) {
        List<String> stacks = new ArrayList<>();
        for (int i = 0; i < container.method_5439(); i++) stacks.add(container.method_5438(i).toString());
        return stacks.toString();
    }

    private void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out("screen: none");
            return;
        }
        lastFrame = new class_332();
        screen.method_25394(lastFrame, mouseX, mouseY, 0f);
        out("screen: " + screen.method_25440().getString() + " (" + screen.field_22789 + "x" + screen.field_22790 + ")");
        for (class_332.Widget w : lastFrame.widgets) {
            out("  " + w.kind() + " \"" + w.label() + "\"" + (w.kind().equals("field") ? " = \"" + w.shown() + "\"" : "") + (w.active() ? "" : " inactive")
                    + (w.focused() ? " focused" : "") + " at " + w.x() + "," + w.y() + " " + w.width() + "x" + w.height());
        }
        for (String drawn : lastFrame.lines) out("  " + drawn);
    }

    private void printInventory() {
        for (int slot = 0; slot < inventory.size(); slot++) {
            if (!inventory.method_5438(slot).method_7960()) out("inventory " + slot + ": " + inventory.method_5438(slot));
        }
        out("selected: " + inventory.selectedSlot);
        AccessoriesCapability.get(original).getContainers().forEach((name, container) -> out("accessory " + name + ": " + slots(container.getAccessories())));
        if (FabricLoader.getInstance().isModLoaded("simplehats_on_hats")) out("adjustments: " + HatSlotAdjustmentServerStore.adjustmentsFor(original));
        stands.keySet().forEach(this::printStand);
        out("chat: " + (chat.isEmpty() ? "" : chat.get(chat.size() - 1)));
        out("actionbar: " + actionBar);
    }
}
