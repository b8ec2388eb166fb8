// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.loader.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The host's start: reads fabric.mod.json, initialises the mod's main entry points, and runs a
 * singleplayer world with one player, firing the server events the mod registered for.
 */
public final class Launch {
    private static JsonObject metadata;
    private static boolean initialized;
    private static boolean clientStarted;

    private Launch() {
    }

    /** fabric.mod.json from the class path. */
    public static synchronized JsonObject metadata() {
        if (metadata == null) {
            try (InputStream in = Launch.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                if (in == null) throw new IllegalStateException("No fabric.mod.json on the class path");
                metadata = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return metadata;
    }

    /** Calls onInitialize of each "main" entry point, once per run as the loader does. */
    public static synchronized void initMods() {
        if (initialized) return;
        initialized = true;
        for (Object mod : entrypoints("main")) ((ModInitializer) mod).onInitialize();
    }

    /**
     * The game client starts, once per run: after the main entry points, onInitializeClient of each
     * "client" one; then the game takes the keys and picture-in-picture renderers the mods registered.
     */
    public static synchronized void startClient() {
        initMods();
        if (clientStarted) return;
        clientStarted = true;
        for (Object mod : entrypoints("client")) ((ClientModInitializer) mod).onInitializeClient();
        Minecraft mc = Minecraft.getInstance();
        mc.options.keyMappings.addAll(KeyMappingHelper.keyMappings());
        mc.gameRenderer.pictureInPictureRenderers.addAll(
                PictureInPictureRendererRegistry.create(new PictureInPictureRendererRegistry.Context()));
    }

    /** One client tick has run. */
    public static void clientTick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
    }

    /** The client joins a world: its own singleplayer one (local) or a remote server's. */
    public static void joinWorld(boolean local) {
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel();
        mc.setLocalServer(local);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new ClientPacketListener(), new PacketSender() {
        }, mc);
    }

    /** One frame with the mouse at x, y (GUI pixels): the HUD the mods added, then the open screen. */
    public static GuiGraphicsExtractor frame(int mouseX, int mouseY) {
        return Minecraft.getInstance().gameRenderer.extractFrame(mouseX, mouseY,
                g -> HudElementRegistry.extractAll(g, new DeltaTracker() {
                }));
    }

    /** A new instance of each class that fabric.mod.json lists under the key. */
    private static List<Object> entrypoints(String key) {
        JsonObject entrypoints = metadata().getAsJsonObject("entrypoints");
        List<Object> mods = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(key)) return mods;
        for (JsonElement e : entrypoints.getAsJsonArray(key)) {
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                mods.add(Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Could not start entry point " + name, ex);
            }
        }
        return mods;
    }

    /** Initialises the mods, then starts a world with one player standing on the grass at 0, 0. */
    public static MinecraftServer startServer() {
        initMods();
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server.overworld(), "Player", UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)));
        player.setPos(0.5, ChunkAccess.SURFACE + 1, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        server.start(() -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server),
                () -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server),
                () -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server));
        return server;
    }

    /** Stops the world and waits for the server thread to end. */
    public static void stopServer(MinecraftServer server) {
        server.halt(true);
    }

    /** Runs the job on the server thread and waits for its result. */
    public static <T> T onServer(MinecraftServer server, Supplier<T> job) {
        CompletableFuture<T> result = new CompletableFuture<>();
        server.execute(() -> {
            try {
                result.complete(job.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.join();
    }

    /** The player left-clicks a block: the callbacks answer first; if they all pass, the block breaks. */
    public static InteractionResult attack(ServerPlayer player, BlockPos pos, Direction face) {
        return onServer(player.level().getServer(), () -> {
            InteractionResult r = AttackBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, pos, face);
            if (r == InteractionResult.PASS) player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            return r;
        });
    }

    /** The player right-clicks a block; with nothing in this world to open or place, only the callbacks act. */
    public static InteractionResult use(ServerPlayer player, BlockPos pos, Direction face) {
        return onServer(player.level().getServer(), () -> UseBlockCallback.EVENT.invoker()
                .interact(player, player.level(), InteractionHand.MAIN_HAND, new BlockHitResult(pos, face, false)));
    }

    /**
     * Plays the game from standard input, one line a step: "/command" runs a command as the player,
     * "attack x y z" and "use x y z" click a block, "key [ctrl+][shift+][alt+]NAME" presses a key,
     * "type TEXT" types it, "click X Y" and "scroll X Y AMOUNT" use the mouse (GUI pixels), "wait N"
     * lets N ticks pass, "shot FILE.png" saves the current frame, "blocks X1 Y1 Z1 X2 Y2 Z2" lists
     * the blocks in that box; "stop" (or the end of input) leaves the world.
     */
    public static void main(String[] args) throws Exception {
        startClient();
        MinecraftServer server = startServer();
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        ScheduledExecutorService client = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Render thread"));
        // The client ticks and draws a frame 20 times a second from the title screen on, so its first
        // tick comes before the join; the mouse stays where it last clicked.
        double[] mouse = {0, 0};
        client.scheduleAtFixedRate(() -> {
            try {
                clientTick();
                frame((int) mouse[0], (int) mouse[1]);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
        onClient(client, () -> joinWorld(true));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String read; (read = in.readLine()) != null && !read.strip().equals("stop"); ) {
            String line = read.strip();
            String[] w = line.split("\\s+");
            try {
                if (line.startsWith("/")) {
                    CommandSource chat = new CommandSource() {
                        public void sendSystemMessage(Component m) { System.out.println("[chat] " + m.getString()); }
                        public boolean acceptsSuccess() { return true; }
                        public boolean acceptsFailure() { return true; }
                        public boolean shouldInformAdmins() { return false; }
                    };
                    CommandSourceStack source = new CommandSourceStack(chat, player.position(), player.getRotationVector(),
                            player.level(), PermissionSet.ALL_PERMISSIONS, player.getName(), server).withEntity(player);
                    onServer(server, () -> {
                        try {
                            return server.getCommands().getDispatcher().execute(line.substring(1), source);
                        } catch (Exception e) {
                            System.out.println("[chat] " + e.getMessage());
                            return 0;
                        }
                    });
                } else if (w.length == 4 && (w[0].equals("attack") || w[0].equals("use"))) {
                    BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    if (w[0].equals("attack")) attack(player, pos, Direction.UP);
                    else use(player, pos, Direction.UP);
                } else if (w.length == 2 && w[0].equals("key")) {
                    onClient(client, () -> key(mc, w[1]));
                } else if (w[0].equals("type") && line.length() > 5) {
                    onClient(client, () -> {
                        if (mc.gui.screen() != null) line.substring(5).codePoints().forEach(c -> mc.gui.screen().charTyped(new CharacterEvent(c)));
                    });
                } else if ((w.length == 3 && w[0].equals("click")) || (w.length == 4 && w[0].equals("scroll"))) {
                    MouseButtonEvent at = new MouseButtonEvent(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    onClient(client, () -> {
                        mouse[0] = at.x();
                        mouse[1] = at.y();
                        Screen screen = mc.gui.screen();
                        if (screen == null) return;
                        if (w[0].equals("scroll")) {
                            screen.mouseScrolled(at.x(), at.y(), 0, Double.parseDouble(w[3]));
                        } else {
                            screen.mouseClicked(at, false);
                            screen.mouseReleased(at);
                        }
                    });
                } else if (w.length == 2 && w[0].equals("wait")) {
                    Thread.sleep(50L * Integer.parseInt(w[1]));
                } else if (w.length == 2 && w[0].equals("shot")) {
                    onClient(client, () -> {
                        frame((int) mouse[0], (int) mouse[1]).save(Path.of(w[1]));
                        System.out.println("Saved " + w[1]);
                    });
                } else if (w.length == 7 && w[0].equals("blocks")) {
                    int[] c = new int[6];
                    for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(w[i + 1]);
                    onServer(server, () -> {
                        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++)
                            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++)
                                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
                                    BlockState state = server.overworld().getBlockState(new BlockPos(x, y, z));
                                    if (!state.isAir()) System.out.println(x + " " + y + " " + z + " " + BlockStateParser.serialize(state));
                                }
                        return null;
                    });
                } else if (!line.isBlank()) {
                    System.out.println("Type /command, attack x y z, use x y z, key NAME, type TEXT, click X Y, "
                            + "scroll X Y AMOUNT, wait TICKS, shot FILE.png, blocks X1 Y1 Z1 X2 Y2 Z2 or stop.");
                }
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
        // Leaving: the screen closes, the client disconnects, then the integrated server stops.
        onClient(client, () -> {
            mc.gui.setScreen(null);
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), mc);
            mc.level = null;
        });
        client.shutdownNow();
        stopServer(server);
    }

    /** A key pressed and released: the open screen takes it, else the key mappings bound to it. */
    private static void key(Minecraft mc, String spec) {
        String[] parts = spec.toUpperCase(Locale.ROOT).split("\\+");
        int modifiers = 0;
        for (int i = 0; i < parts.length - 1; i++)
            modifiers |= switch (parts[i]) {
                case "CTRL" -> KeyEvent.CONTROL;
                case "SHIFT" -> KeyEvent.SHIFT;
                case "ALT" -> KeyEvent.ALT;
                default -> throw new IllegalArgumentException("Unknown modifier " + parts[i]);
            };
        String name = parts[parts.length - 1];
        int code = scancode(name);
        if (mc.gui.screen() != null) {
            mc.gui.screen().keyPressed(new KeyEvent(code, modifiers));
        } else {
            KeyMapping.set(code, true);
            KeyMapping.set(code, false);
        }
    }

    /** The SDL scancode of a key name: A-Z, 0-9, ENTER, ESCAPE, BACKSPACE, TAB, SPACE, arrows, HOME, END, PAGEUP, PAGEDOWN, DELETE. */
    private static int scancode(String name) {
        if (name.length() == 1 && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z') return 4 + name.charAt(0) - 'A';
        if (name.length() == 1 && name.charAt(0) >= '1' && name.charAt(0) <= '9') return 30 + name.charAt(0) - '1';
        return switch (name) {
            case "0" -> 39;
            case "ENTER" -> 40;
            case "ESCAPE", "ESC" -> 41;
            case "BACKSPACE" -> 42;
            case "TAB" -> 43;
            case "SPACE" -> 44;
            case "HOME" -> 74;
            case "PAGEUP" -> 75;
            case "DELETE" -> 76;
            case "END" -> 77;
            case "PAGEDOWN" -> 78;
            case "RIGHT" -> 79;
            case "LEFT" -> 80;
            case "DOWN" -> 81;
            case "UP" -> 82;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    /** Runs the step on the client's thread, between two frames, and waits for it. */
    private static void onClient(ScheduledExecutorService client, Runnable step) {
        try {
            client.submit(step).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        }
    }
}
