// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.sounds.SoundManager;

/** The client: one per process. A host sets {@link #level} when a world is loaded and drives the screen. */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    /** The loaded world, or null on the title screen. */
    public ClientLevel level;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ShaderManager shaderManager = new ShaderManager();
    private final TextInputManager textInputManager = new TextInputManager();
    private volatile boolean localServer;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** Whether the world played is this client's own singleplayer server. */
    public boolean isLocalServer() {
        return localServer;
    }

    /** A host joins a world: its own singleplayer one, or a remote server. */
    public void setLocalServer(boolean local) {
        localServer = local;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public TextInputManager textInputManager() {
        return textInputManager;
    }
}
