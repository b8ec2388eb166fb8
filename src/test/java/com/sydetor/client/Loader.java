/*
 * Starts the mod the way each of Fabric, Forge and NeoForge would, and packages the result as a
 * Loader: the key mappings it registered, a Runnable that fires one client tick and one that joins
 * a world. Fabric goes through Launch; Forge and NeoForge first check the mod id in their toml
 * against the @Mod annotation, then construct the mod class, post the registration events and copy
 * what those collected into the game instance. All three add to the same Minecraft instance, so
 * their keys and renderers accumulate there.
 */
package com.sydetor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sydetor.client.platform.forge.SydeTorForge;
import com.sydetor.client.platform.neoforge.SydeTorNeoForge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterPictureInPictureRendererEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.neoforged.bus.EventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The mod started on one loader as that loader starts it: the keys it registered, its client tick and world join. */
record Loader(String name, List<KeyMapping> registered, Runnable tick, Runnable join) {
    private static final Minecraft MC = Minecraft.getInstance();

    /** Fabric: the "client" entry point of fabric.mod.json. */
    static Loader fabric() {
        // Runs the client entry point; the keys it registers are then read from KeyMappingHelper.
        Launch.startClient();
        // true joins the client's own world; ClientTest calls joinWorld(false) for a server's.
        return new Loader("Fabric", KeyMappingHelper.keyMappings(), Launch::clientTick, () -> Launch.joinWorld(true));
    }

    /** Forge: the @Mod class named in META-INF/mods.toml constructed, then the registration events fired. */
    static Loader forge() throws ReflectiveOperationException {
        // The mod id in mods.toml must equal the @Mod value on the class.
        assertEquals(modId("META-INF/mods.toml"), SydeTorForge.class.getAnnotation(net.minecraftforge.fml.common.Mod.class).value());
        SydeTorForge.class.getConstructor().newInstance();
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        RegisterKeyMappingsEvent.BUS.post(keys);
        // The collected keys are added to the game's options as well as returned as registered.
        MC.options.keyMappings.addAll(keys.keyMappings());
        AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(new ForgeLayeredDraw()));
        RegisterPictureInPictureRendererEvent pip = new RegisterPictureInPictureRendererEvent();
        RegisterPictureInPictureRendererEvent.BUS.post(pip);
        // Renderers the mod registered are added to the game renderer's list.
        MC.gameRenderer.pictureInPictureRenderers.addAll(pip.renderers());
        // The tick posts a client tick Post event; the join sets a level and local server first,
        // then posts LoggingIn.
        return new Loader("Forge", keys.keyMappings(), () -> TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post()),
                () -> {
                    enterWorld();
                    ClientPlayerNetworkEvent.LoggingIn.BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
                });
    }

    /** NeoForge: the client @Mod class constructed with its mod bus, then the registration events fired on that bus. */
    static Loader neoForge() throws ReflectiveOperationException {
        var mod = SydeTorNeoForge.class.getAnnotation(net.neoforged.fml.common.Mod.class);
        assertEquals(modId("META-INF/neoforge.mods.toml"), mod.value());
        // The mod must be declared for the client dist alone.
        assertEquals(List.of(net.neoforged.api.distmarker.Dist.CLIENT), List.of(mod.dist()));
        // A fresh mod bus, passed to the constructor and given the registration events, while tick
        // and login go to NeoForge.EVENT_BUS.
        EventBus modBus = new EventBus();
        SydeTorNeoForge.class.getConstructor(net.neoforged.bus.api.IEventBus.class).newInstance(modBus);
        // post returns the event, whose collected key mappings are read back.
        var keys = modBus.post(new net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent());
        MC.options.keyMappings.addAll(keys.keyMappings());
        modBus.post(new RegisterGuiLayersEvent());
        var pip = modBus.post(new RegisterPictureInPictureRenderersEvent());
        MC.gameRenderer.pictureInPictureRenderers.addAll(pip.renderers());
        return new Loader("NeoForge", keys.keyMappings(), () -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()),
                () -> {
                    enterWorld();
                    NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn());
                });
    }

    /**
     * A level and a local server are both in place before the login event fires.
     */
    private static void enterWorld() {
        MC.level = new ClientLevel();
        MC.setLocalServer(true);
    }

    private static String modId(String toml) {
        try (InputStream in = Loader.class.getClassLoader().getResourceAsStream(toml)) {
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
