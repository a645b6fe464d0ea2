// Stand-in single-player game for NeoForge: loads the mods, runs an integrated server and one client, driven by text commands; the stand-in game.
package standin.neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import fonnymunkey.simplehats.SimpleHatsCommon;
import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import simplehatsonhats.HatStandAdjustmentStorage;
import simplehatsonhats.api.HatStandMatchExtensions;
import simplehatsonhats.api.HatStandMimicExtensions;
import simplehatsonhats.skinfix.HatSlotAdjustmentServerStore;
import simplehatsonhats.skinfix.HatStandFullCopyServer;

public final class Game {
    private static final UUID PLAYER_ID = UUID.fromString("5c1d6f3a-0000-4000-8000-00000000a7e5");
    private final Path world;
    private final Minecraft minecraft = new Minecraft();
    private final ServerLevel overworld = new ServerLevel("overworld");
    private final ServerLevel nether = new ServerLevel("the_nether");
    private final Map<String, HatDisplay> stands = new HashMap<>();
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(work -> new Thread(work, "Server thread"));
    private MinecraftServer server;
    private ServerPlayer player;
    private LocalPlayer localPlayer;
    private GuiGraphics lastFrame = new GuiGraphics();
    private int mouseX, mouseY;
    private long lastTick;
    private int serverUseTicks;

    private Game(Path world) { this.world = world; }

    static void out(String line) { System.out.println(line); }

    public static void main(String[] args) throws Exception {
        // The event bus logs through log4j's API; its plain logger needs no configuration.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Path world = null;
        Set<String> leftOut = new HashSet<>();
        int guiScale = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--no-shoh" -> leftOut.add("simplehats_on_hats");
                case "--gui-scale" -> guiScale = Integer.parseInt(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (world == null) throw new IllegalArgumentException("Usage: standin.neoforge.Game --world <dir> [--no-shoh] [--gui-scale N]");
        Game game = new Game(world);
        game.minecraft.options.guiScale().set(guiScale);
        game.start(leftOut);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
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

    private void start(Set<String> leftOut) throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        Items.AIR.getMaxStackSize();
        SimpleHatsCommon.MOD_REGISTRY.getHatList();
        AccessoriesCapability.registerSlotType("hat", 1);
        ModLoader loader = new ModLoader();
        loader.load(leftOut);
        loader.postModBus(new RegisterPayloadHandlersEvent());
        loader.postModBus(new RegisterKeyMappingsEvent());
        out("[loader] mods: " + ModList.get().ids());
        out("[shoh] match extensions: " + HatStandMatchExtensions.MATCHERS.keySet());
        player = new ServerPlayer(overworld, PLAYER_ID, "Player", (message, actionBar) -> Network.toClient(() -> minecraft.gui.show(message, actionBar)));
        startServer();
        join();
        settle(1);
    }

    // Runs server work on the server thread, the game going on once it is done.
    private void onServerThread(Runnable work) {
        try {
            serverThread.submit(work).get();
        } catch (ExecutionException failure) {
            throw failure.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(failure.getCause());
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private void startServer() {
        server = new MinecraftServer(world);
        onServerThread(() -> NeoForge.EVENT_BUS.post(new ServerStartedEvent(server)));
        out("[server] started on " + world);
    }

    private void stopServer() {
        if (server == null) return;
        disconnect();
        onServerThread(() -> NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server)));
        server = null;
        out("[server] stopped");
    }

    private void join() {
        // Joining only swaps in a fresh client level and client player and posts the login event;
        // no login handshake or chunk data crosses Network, as it would in the real game.
        minecraft.level = new ClientLevel(player.level() instanceof ServerLevel level ? level.dimension() : "overworld");
        localPlayer = new LocalPlayer(minecraft.level, PLAYER_ID, "Player");
        minecraft.player = localPlayer;
        Network.connectedPlayer = player;
        Network.clientPlayer = localPlayer;
        minecraft.setConnection(new ClientPacketListener());
        onServerThread(() -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)));
        out("[server] Player joined");
    }

    private void disconnect() {
        Network.disconnect();
        minecraft.setScreen(null);
        minecraft.setConnection(null);
        minecraft.player = null;
        minecraft.level = null;
        tick();
    }

    // One game tick at the real 20 per second: the server's part, then the client's, then a frame.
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
        // The server's part runs to completion before the client's part starts, so a packet the
        // server sends in this tick is read by the client in the same tick. The real integrated
        // server ticks on its own alongside the client, not in step with it.
        if (server != null && Network.connectedPlayer != null) {
            onServerThread(() -> {
                Network.serverReceive();
                if (player.isUsingItem()) serverUseTicks++;
                player.tickUsingItem();
            });
            syncClientPlayer();
        }
        if (minecraft.getConnection() != null) Network.clientReceive();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (minecraft.player != null) minecraft.player.tickUsingItem();
        if (minecraft.screen != null) {
            minecraft.screen.tick();
            lastFrame = new GuiGraphics();
            minecraft.screen.render(lastFrame, mouseX, mouseY, 0f);
        }
    }

    // Runs at least the given ticks, then more until no packet, task or item use is pending.
    private void settle(int minimum) {
        for (int i = 0; i < minimum; i++) tick();
        for (int i = 0; i < 100 && (!Network.idle() || player.isUsingItem() || localPlayer != null && localPlayer.isUsingItem()); i++) tick();
        tick();
    }

    // What the server sends when the player's items change: the client's copies of changed stacks.
    private void syncClientPlayer() {
        if (localPlayer == null) return;
        localPlayer.getInventory().selected = player.getInventory().selected;
        // Stacks are copied straight into the client's inventory instead of travelling as slot
        // packets through Network. Only the selected slot, the 36 main slots and the accessory
        // containers are copied here, so armor and offhand changes on the server do not reach the
        // client this way.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack server = player.getInventory().getItem(slot);
            if (!ItemStack.matches(server, localPlayer.getInventory().getItem(slot))) localPlayer.getInventory().setItem(slot, server.copy());
        }
        AccessoriesCapability.get(player).getContainers().forEach((name, container) -> {
            ExpandedSimpleContainer client = AccessoriesCapability.get(localPlayer).getContainers().get(name).getAccessories();
            for (int slot = 0; slot < client.getContainerSize(); slot++) {
                ItemStack server = container.getAccessories().getItem(slot);
                if (!ItemStack.matches(server, client.getItem(slot))) client.setItem(slot, server.copy());
            }
        });
    }

    private void command(String[] a, String line) throws Exception {
        switch (a[0]) {
            case "key" -> key(Integer.parseInt(a[1]));
            case "mouse" -> mouse(Integer.parseInt(a[1]));
            case "click" -> {
                if (a.length == 3 && a[1].matches("-?\\d+") && a[2].matches("-?\\d+")) click(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                else clickLabel(line.substring(6));
            }
            case "drag" -> drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            case "scroll" -> {
                moveMouse(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                if (minecraft.screen != null) minecraft.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[3]));
                settle(1);
            }
            case "type" -> {
                for (char c : line.substring(5).toCharArray()) if (minecraft.screen != null) minecraft.screen.charTyped(c, 0);
                settle(1);
            }
            case "screen" -> printScreen();
            case "tick" -> settle(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "give" -> give(a);
            case "hold" -> onServer(() -> player.getInventory().selected = Integer.parseInt(a[1]));
            case "use" -> use();
            case "slot" -> onServer(() -> container(player, a[1]).setItem(Integer.parseInt(a[2]),
                    a[3].equals("empty") ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[3])))));
            case "inventory" -> printInventory();
            case "stand" -> onServer(() -> stand(a));
            case "send" -> {
                Object payload = Class.forName("ixvavia.neoforge.CatalogueActionPayload").getConstructor(int.class, int.class, String.class)
                        .newInstance(Integer.parseInt(a[1]), Integer.parseInt(a[2]), a.length > 3 ? line.substring(line.indexOf(a[3], line.indexOf(a[2]) + a[2].length())) : "");
                PacketDistributor.sendToServer((CustomPacketPayload) payload);
                settle(1);
            }
            // The same ServerPlayer object stays after this event. Vanilla respawn builds a new
            // ServerPlayer, so state kept on the player object carries over here.
            case "respawn" -> onServer(() -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player)));
            case "travel" -> {
                onServerThread(() -> {
                    // The client level is swapped in directly after the server moves the player,
                    // with no respawn packet crossing Network. The client player keeps its object
                    // and only its level changes.
                    player.setLevel(player.level() == overworld ? nether : overworld);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
                    out("[server] Player moved to " + ((ServerLevel) player.level()).dimension());
                });
                minecraft.level = new ClientLevel(((ServerLevel) player.level()).dimension());
                localPlayer.setLevel(minecraft.level);
                settle(1);
            }
            case "reconnect" -> {
                disconnect();
                join();
                settle(1);
            }
            case "restart" -> {
                // The same ServerPlayer, inventory included, joins the new server. In the real
                // game a restart reads the player back from the world save, so there only what was
                // saved survives.
                stopServer();
                startServer();
                join();
                settle(1);
            }
            case "particles" -> {
                List<Particle> recent = minecraft.particleEngine.recent;
                recent.subList(Math.max(0, recent.size() - 5), recent.size()).forEach(p -> out("particle " + p));
                if (recent.isEmpty()) out("no particles");
            }
            case "fullcopy", "mimic" -> {
                if (ModList.get().isLoaded("simplehats_on_hats")) shohStandAction(a);
                else out("Simple Hats on Hats is not loaded");
            }
            default -> out("unknown command: " + a[0]);
        }
    }

    private void shohStandAction(String[] a) {
        switch (a[0]) {
            case "fullcopy" -> onServer(() -> {
                HatDisplay stand = stand(a[1]);
                out("full copy: " + HatStandFullCopyServer.execute(player, stand, a.length > 2 ? Integer.parseInt(a[2]) : -1));
                printStand(a[1]);
            });
            case "mimic" -> onServer(() -> {
                HatDisplay stand = stand(a[1]);
                boolean all = a[2].equals("all");
                out("mimic: " + HatStandMimicExtensions.mimic(player, stand, all ? -1 : Integer.parseInt(a[2]), all ? -1 : Integer.parseInt(a[3]), all));
                printStand(a[1]);
            });
        }
    }

    // A player action the server carries out: sent as a packet, handled in the next server tick.
    private void onServer(Runnable work) {
        Network.toServer(work);
        settle(1);
    }

    private void key(int code) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
        Screen screen = minecraft.screen;
        if (screen == null) {
            KeyMapping.set(key, true);
        } else {
            screen.keyPressed(code, 0, 0);
            // On a screen, a key code from 32 to 96 also types its lowercased character at once.
            // GLFW would deliver that character as a separate event, shaped by the keyboard
            // layout.
            if (minecraft.screen == screen && code >= 32 && code <= 96) screen.charTyped(Character.toLowerCase((char) code), 0);
        }
        tick();
        KeyMapping.set(key, false);
        settle(1);
    }

    private void mouse(int button) {
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        if (minecraft.screen == null) {
            KeyMapping.set(key, true);
        } else {
            // Press and release reach the screen within one call, with no tick or frame between
            // them.
            minecraft.screen.mouseClicked(mouseX, mouseY, button);
            if (minecraft.screen != null) minecraft.screen.mouseReleased(mouseX, mouseY, button);
        }
        KeyMapping.set(key, false);
        settle(1);
    }

    private void moveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    private void click(int x, int y) {
        moveMouse(x, y);
        if (minecraft.screen != null) {
            minecraft.screen.mouseClicked(x, y, 0);
            if (minecraft.screen != null) minecraft.screen.mouseReleased(x, y, 0);
        }
        settle(1);
    }

    // Clicks the middle of the widget drawn with this label in the last frame; "label#n" picks the n-th such widget.
    private void clickLabel(String label) {
        int index = 1;
        int hash = label.lastIndexOf('#');
        if (hash > 0 && label.substring(hash + 1).matches("\\d+")) {
            index = Integer.parseInt(label.substring(hash + 1));
            label = label.substring(0, hash);
        }
        for (Object[] placed : lastFrame.widgets) {
            if (((AbstractWidget) placed[0]).getMessage().getString().equals(label) && --index == 0) {
                click((int) (((double) placed[1] + (double) placed[3]) / 2), (int) (((double) placed[2] + (double) placed[4]) / 2));
                return;
            }
        }
        out("no widget labelled " + label);
    }

    private void drag(int x1, int y1, int x2, int y2) {
        Screen screen = minecraft.screen;
        if (screen == null) return;
        moveMouse(x1, y1);
        screen.mouseClicked(x1, y1, 0);
        int steps = 4;
        for (int i = 1; i <= steps; i++) {
            double px = x1 + (x2 - x1) * (i - 1) / (double) steps, py = y1 + (y2 - y1) * (i - 1) / (double) steps;
            double nx = x1 + (x2 - x1) * i / (double) steps, ny = y1 + (y2 - y1) * i / (double) steps;
            screen.mouseDragged(nx, ny, 0, nx - px, ny - py);
            tick();
        }
        moveMouse(x2, y2);
        screen.mouseReleased(x2, y2, 0);
        settle(1);
    }

    private void give(String[] a) {
        ResourceLocation id = ResourceLocation.tryParse(a[1]);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            out("unknown item " + a[1]);
            return;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), a.length > 2 ? Integer.parseInt(a[2]) : 1);
        if (a.length > 3 && Integer.parseInt(a[3]) > 0) stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(Integer.parseInt(a[3])));
        if (a.length > 4) stack.set(DataComponents.DYED_COLOR, new DyedItemColor(Integer.parseInt(a[4], 16), true));
        String given = stack.toString();
        onServer(() -> out(player.getInventory().add(stack) ? "gave " + given : "inventory full, " + stack.getCount() + " left over"));
    }

    private void use() {
        ItemStack held = localPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        boolean started = held.use(minecraft.level, localPlayer, InteractionHand.MAIN_HAND).consumesAction();
        // The server's use goes as a plain task through Network rather than as an encoded use-item
        // packet, so no payload codec is involved.
        Network.toServer(() -> player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND));
        out("use " + held + (started ? ": using" : ": no use"));
        serverUseTicks = 0;
        settle(1);
        if (serverUseTicks > 0) out("[server] Player used the item for " + serverUseTicks + " ticks");
    }

    private void stand(String[] a) {
        HatDisplay stand = new HatDisplay(overworld, 2, 0, 2);
        boolean shoh = ModList.get().isLoaded("simplehats_on_hats");
        ExpandedSimpleContainer slots = container(stand, shoh ? "simplehat" : "hat");
        for (int i = 2; i < a.length && i - 2 < slots.getContainerSize(); i++) {
            if (!a[i].equals("-")) slots.setItem(i - 2, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[i]))));
        }
        stands.put(a[1], stand);
        printStand(a[1]);
    }

    private void printStand(String name) {
        HatDisplay stand = stand(name);
        out("stand " + name + ": " + stand + (ModList.get().isLoaded("simplehats_on_hats") ? " adjustments=" + HatStandAdjustmentStorage.get(stand) : ""));
    }

    private HatDisplay stand(String name) {
        HatDisplay stand = stands.get(name);
        if (stand == null) throw new IllegalArgumentException("no stand " + name);
        return stand;
    }

    private static ExpandedSimpleContainer container(net.minecraft.world.entity.LivingEntity entity, String name) {
        AccessoriesContainer container = AccessoriesCapability.get(entity).getContainers().get(name);
        if (container == null) throw new IllegalArgumentException("no accessory slot " + name);
        return container.getAccessories();
    }

    private void printScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            out("screen: none");
            return;
        }
        out("screen: " + screen.getTitle().getString() + " (" + screen.width + "x" + screen.height + ")");
        for (AbstractWidget widget : screen.children()) {
            out("  widget \"" + widget.getMessage().getString() + "\"" + (widget.active ? "" : " inactive")
                    + (widget.isFocused() ? " focused" : "") + (widget.getTooltip() != null ? " tooltip=\"" + widget.getTooltip().message().getString() + "\"" : ""));
        }
        for (String text : lastFrame.text) out("  text " + text);
    }

    private void printInventory() {
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) out("inventory " + slot + ": " + stack);
        }
        AccessoriesCapability.get(player).getContainers().forEach((name, container) -> {
            StringBuilder slots = new StringBuilder();
            for (int i = 0; i < container.getAccessories().getContainerSize(); i++) slots.append(i == 0 ? "" : ", ").append(container.getAccessories().getItem(i));
            out("accessory " + name + ": [" + slots + "]");
        });
        if (ModList.get().isLoaded("simplehats_on_hats")) out("adjustments: " + HatSlotAdjustmentServerStore.adjustmentsFor(player));
        List<String> chat = minecraft.gui.chat;
        out("chat: " + (chat.isEmpty() ? "" : chat.get(chat.size() - 1)));
        out("actionbar: " + minecraft.gui.actionBar);
    }
}
