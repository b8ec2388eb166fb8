package com.sydetor.client;

import com.sydetor.SydeTorMod;
import com.sydetor.o.a;
import com.sydetor.o.bv;
import com.sydetor.o.by;
import com.sydetor.o.ea;
import com.sydetor.o.f;
import com.sydetor.o.fv;
import com.sydetor.o.i;
import com.sydetor.o.l;
import com.sydetor.o.s;
import com.sydetor.o.t;
import com.sydetor.o.x;
import com.sydetor.o.z;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Client entry point: registers keys and HUD layers, then mirrors client state into a on every
 * tick.
 */
public class SydeTorClient implements ClientModInitializer {

    public static final KeyMapping.Category CATEGORY =
        KeyMapping.Category.register(SydeTorMod.id("main"));

    public static final KeyMapping OPEN = new KeyMapping(
        "key.sydetor.open", 14, CATEGORY);

    public static final KeyMapping VOICE = new KeyMapping(
        "key.sydetor.voice", 25, CATEGORY);

    /**
     * Last finish count acted on; a new count means one more finished result to pass to s.
     */
    private static long seenFinish = 0;
    /**
     * Starts null, so the first tick always passes the current language to bv.
     */
    private static String seenLanguageCode;
    private static List<String> systemLanguages = List.of();
    private static boolean voiceHeld = false;

    @Override
    public void onInitializeClient() {
        fv.a(a::j);
        KeyMappingHelper.registerKeyMapping(OPEN);
        KeyMappingHelper.registerKeyMapping(VOICE);

        systemLanguages = by.a();

        HudElementRegistry.addLast(SydeTorMod.id("status_pill"), new t());
        HudElementRegistry.addLast(SydeTorMod.id("voice_pill"), new z());
        HudElementRegistry.addLast(SydeTorMod.id("update_pill"), new x());
        PictureInPictureRendererRegistry.register(context -> new l());
        ClientTickEvents.END_CLIENT_TICK.register(SydeTorClient::tick);

        f.a();

        // Both flags start false here and are set true only once a server connection is joined.
        a.a(false);
        a.b(false);

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // a.A() also runs on disconnect, clearing state on both sides of a session.
            a.A();
            a.a(true);
            a.b(true);
            a.s();
            f.a(client);
            if (f.d()) a.f().a(bv.a("multiplayer.joined"));
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            f.c();
            a.A();
        });
    }

    private static void tick(Minecraft client) {
        // Language is compared each tick so a change made in options applies without a restart.
        String code = client.options.languageCode;
        if (!code.equals(seenLanguageCode)) {
            seenLanguageCode = code;
            bv.a(code, systemLanguages);
        }

        long finishCount = a.f().f();
        if (finishCount != seenFinish) {
            seenFinish = finishCount;
            ea.b last = a.f().e();
            // When e() returns null, the new count is still recorded and nothing is passed on.
            if (last != null) s.a(last.c());
        }

        // Report whether a client world is loaded.
        boolean hasWorld = client.level != null;
        a.d(hasWorld);

        // Report window focus and whether the panel screen is open.
        boolean focused = client.isWindowActive();
        boolean panelOpen = client.gui.screen() instanceof i;
        a.a(focused, panelOpen);

        // Every queued press is drained; the panel opens only with a world loaded and no other
        // screen open.
        while (OPEN.consumeClick()) {
            if (client.level != null && client.gui.screen() == null) {
                client.gui.setScreen(new i());
            }
        }

        voiceKey(client);

        a.e(client.level != null);
    }

    /** Push-to-talk: holding the voice key with no screen open starts voice, releasing it stops; queued presses are discarded. */
    private static void voiceKey(Minecraft client) {
        // Queued presses are dropped because push-to-talk follows the live key state only.
        while (VOICE.consumeClick()) {
        }
        // Without a world, voice is stopped and the held flag reset, so rejoining starts from
        // released.
        if (client.level == null) {
            a.w();
            voiceHeld = false;
            return;
        }
        boolean held = client.gui.screen() == null && VOICE.isDown();
        // d() and e() fire only on a change of state, not on every tick the key stays down.
        if (held != voiceHeld) {
            voiceHeld = held;
            if (held) {
                a.u().d();
            } else {
                a.u().e();
            }
        }
        a.v();
    }

    /** Opens the panel screen directly. */
    public static void openPanel(Minecraft client) {
        client.gui.setScreen(new i());
    }
}
