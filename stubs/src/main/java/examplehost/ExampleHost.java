// Example host, a stand-in for the game (Minecraft and NeoForge are not served here): boots a mod as NeoForge
// does, runs its integrated server and client in one thread, and reads console lines that act as players do.
package examplehost;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureClient;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.bukkit.Bukkit;

public final class ExampleHost {
    private static final String TOOLKIT = "pmwudat:damage_assessment_toolkit";

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Level level = new Level(false);
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();

    private ExampleHost(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Loads the mod whose {@code @Mod} class is named, with Exposure beside it, and starts a server whose
     * config and world live under the run folder; booting again over the same folder is a restart.
     */
    public static ExampleHost boot(String modClassName, Path runFolder) throws Exception {
        Class<?> modClass = Class.forName(modClassName);
        ModList.setLoaded(Set.of(modClass.getAnnotation(Mod.class).value(), Exposure.ID));
        Exposure.init();
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().screen = null;

        Files.createDirectories(runFolder.resolve("config"));
        IEventBus modBus = BusBuilder.builder().build();
        // A new game bus per boot drops the handlers of an earlier boot; NeoForge keeps one final
        // bus for the whole process.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        // Only a public (IEventBus, ModContainer) constructor is found; NeoForge also accepts
        // other parameter lists, such as the bus alone.
        modClass.getConstructor(IEventBus.class, ModContainer.class)
                .newInstance(modBus, new ModContainer(runFolder.resolve("config")));
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());

        Path world = Files.createDirectories(runFolder.resolve("world"));
        ExampleHost host = new ExampleHost(new MinecraftServer(world));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(host.server));
        return host;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = boot(args[0], Path.of(args.length > 1 ? args[1] : "run"));
        System.out.println("Server started. Type lines such as: alice /tordb");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                host.handle(line);
            }
        }
    }

    /** Runs one console line; what it causes is printed, and a screen that opens or closes is named. */
    public void handle(String line) {
        Screen before = Minecraft.getInstance().screen;
        String[] words = line.stripLeading().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "click" -> {
                    String[] xy = rest.split(" ");
                    screen().mouseClicked(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0);
                }
                case "type" -> rest.chars().forEach(c -> screen().charTyped((char) c, 0));
                case "key" -> screen().keyPressed(Integer.parseInt(rest), 0, 0);
                case "screen" -> printScreen(screen());
                default -> handlePlayer(words[0], rest);
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        }
        Screen after = Minecraft.getInstance().screen;
        if (after != before) {
            System.out.println(after == null ? "(screen closed)" : "(screen opened: " + after.getTitle().getString() + ")");
        }
    }

    private void handlePlayer(String name, String action) throws CommandSyntaxException {
        if (name.equals("console")) {
            dispatcher.execute(command(action), new CommandSourceStack(server, null));
            return;
        }
        ServerPlayer player = players.computeIfAbsent(name, n -> new ServerPlayer(server, n,
                100.5 + 40 * players.size(), -250.5 + 25 * players.size()));
        Minecraft client = Minecraft.getInstance();
        if (client.player != player) {
            // The client logs in as this player; what the last one had open is gone.
            client.player = player;
            // Writing the field skips the removed call that the game's setScreen makes on the old
            // screen.
            client.screen = null;
        }
        if (action.startsWith("/")) {
            // Failures reach handle as exceptions, whereas the game's command path reports them to
            // the source instead.
            dispatcher.execute(command(action), new CommandSourceStack(server, player));
        } else if (action.equals("op")) {
            player.setPermissionLevel(2);
            System.out.println("Made " + name + " a server operator");
        } else if (action.startsWith("grant ")) {
            String node = action.substring(6).strip();
            // A grant only adds the node name to the player's set; Bukkit has no such map and
            // grants through permission attachments.
            Bukkit.PERMISSIONS.computeIfAbsent(player.getUUID(), u -> ConcurrentHashMap.newKeySet()).add(node);
            System.out.println("Granted " + node + " to " + name);
        } else if (action.equals("use")) {
            Item toolkit = Item.byName(TOOLKIT);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(toolkit));
            // This runs once with its result ignored, whereas the game calls use on both the
            // client and the server.
            toolkit.use(level, player, InteractionHand.MAIN_HAND);
        } else if (action.startsWith("photo ")) {
            takePhoto(player, action.substring(6).strip());
        } else if (action.startsWith("suggest ")) {
            String partial = command(action.substring(8));
            System.out.println("suggestions: " + String.join(", ",
                    dispatcher.getCompletionSuggestions(dispatcher.parse(partial, new CommandSourceStack(server, player)))
                            .join().getList()));
        } else {
            System.out.println("error: unknown action: " + action);
        }
    }

    private static String command(String typed) {
        return typed.startsWith("/") ? typed.substring(1) : typed;
    }

    /** A 64 x 48 picture whose colours follow the id, stored as that exposure, and a photograph of it. */
    private static void takePhoto(ServerPlayer player, String id) {
        int width = 64;
        int height = 48;
        int[] argb = new int[width * height];
        int tint = id.hashCode() & 0xFF;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                argb[y * width + x] = 0xFF000000 | (x * 4) << 16 | (y * 5) << 8 | tint;
            }
        }
        ExposureClient.storeExposure(id, new ExposureClient.RenderedImage(width, height, argb));
        ItemStack photo = new ItemStack(Exposure.Items.PHOTOGRAPH.get());
        photo.set(Exposure.DataComponents.PHOTOGRAPH_FRAME,
                Frame.EMPTY.toMutable().setIdentifier(ExposureIdentifier.id(id)).toImmutable());
        player.getInventory().add(photo);
        System.out.println("Photo " + id + " given to " + player.getName().getString());
    }

    private static Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return screen;
    }

    /** Lists the widgets, then what one frame of the screen draws. */
    private static void printScreen(Screen screen) {
        System.out.println("screen: " + screen.getTitle().getString());
        for (AbstractWidget widget : screen.children()) {
            StringBuilder row = new StringBuilder(widget instanceof EditBox ? "  field  " : "  button ");
            row.append(widget.getX()).append(',').append(widget.getY()).append(' ')
                    .append(widget.getWidth()).append('x').append(widget.getHeight())
                    .append(" \"").append(widget.getMessage().getString()).append('"');
            if (widget instanceof EditBox box) {
                row.append(" = \"").append(box.getValue()).append('"');
            }
            if (!widget.active) {
                row.append(" (inactive)");
            }
            System.out.println(row);
        }
        GuiGraphics graphics = new GuiGraphics();
        // The screen is drawn once with the mouse at 0,0, where the game redraws each frame at the
        // real cursor position.
        screen.render(graphics, 0, 0, 0);
        graphics.drawn().forEach(drawn -> System.out.println("  " + drawn));
    }
}
