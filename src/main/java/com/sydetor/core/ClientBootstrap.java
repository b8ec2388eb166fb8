package com.sydetor.core;

import com.sydetor.SydeTorMod;
import com.sydetor.client.ClientSession;
import com.sydetor.client.ui.GlassBackdrop;
import com.sydetor.client.ui.Sounds;
import com.sydetor.client.ui.StatusPill;
import com.sydetor.client.ui.SydeTorScreen;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.i18n.SystemLanguages;
import com.sydetor.core.ui.Conversation;
import com.sydetor.game.SydeTorRuntime;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Client start shared by the loaders: registers the key, the HUD layer and the glass renderer
 * through the loader's platform, then mirrors client state on every tick.
 */
public final class ClientBootstrap {

    public static final KeyMapping.Category KEY_CATEGORY =
        KeyMapping.Category.register(SydeTorMod.id("main"));

    public static final KeyMapping OPEN = new KeyMapping(
        "key.sydetor.open", 14, KEY_CATEGORY);

    /**
     * Last finish count acted on; a new count means one more finished result to pass to Sounds.
     */
    private static long seenFinish = 0;
    /**
     * Starts null, so the first tick always passes the current language to I18n.
     */
    private static String seenLanguageCode;
    private static List<String> systemLanguages = List.of();

    private ClientBootstrap() {}

    public static void init(ClientPlatform platform) {
        PlatformRegistry.setPlatform(platform);
        SydeTorRuntime.setRevealSettings(ClientSession::revealSettings);
        platform.registerKeyMapping(OPEN);

        // Read once at start; tick hands this same list to I18n on each language change.
        systemLanguages = SystemLanguages.current();

        // One StatusPill instance serves every HUD frame.
        platform.registerHudLayer(SydeTorMod.id("status_pill"), new StatusPill()::extractRenderState);
        platform.registerPictureInPictureRenderer(GlassBackdrop.State.class, GlassBackdrop::new);
        platform.onClientTick(ClientBootstrap::tick);

        platform.onJoin(client -> {
            // worldChanged() also runs on disconnect, clearing state on both sides of a session.
            ClientSession.worldChanged();
            ClientSession.checkLicense(true);
            if (!client.isLocalServer()) {
                ClientSession.conversation().system(I18n.t("multiplayer.joined"));
            }
        });
        platform.onDisconnect(client -> ClientSession.worldChanged());
    }

    private static void tick(Minecraft client) {
        // Language is compared each tick so a change made in options applies without a restart.
        String code = client.options.languageCode;
        if (!code.equals(seenLanguageCode)) {
            seenLanguageCode = code;
            I18n.gameLanguage(code, systemLanguages);
        }

        long finishCount = ClientSession.conversation().finishSeq();
        // A jump of more than one between ticks still plays a single sound, for the latest finish
        // only.
        if (finishCount != seenFinish) {
            seenFinish = finishCount;
            Conversation.Finish last = ClientSession.conversation().lastFinish();
            // When lastFinish() returns null, the new count is still recorded and nothing is played.
            if (last != null) Sounds.finished(last.end());
        }

        // Every queued press is drained; the panel opens only with a world loaded and no other
        // screen open.
        while (OPEN.consumeClick()) {
            // A press while a screen is open or no world is loaded is consumed and dropped, not
            // kept for later.
            if (client.level != null && client.gui.screen() == null) {
                client.gui.setScreen(new SydeTorScreen());
            }
        }
    }

    /** Opens the panel screen directly. */
    public static void openPanel(Minecraft client) {
        // Unlike the key, this does not check for a world or an open screen; it replaces whatever
        // screen is showing.
        client.gui.setScreen(new SydeTorScreen());
    }
}
