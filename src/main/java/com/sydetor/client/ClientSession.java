/*
 * Holds the client-wide objects that are built once when this class is first loaded: the
 * conversation, command registry, settings, run statistics, prompt history and licence service.
 * Each of them is backed by a file in the loader's config directory and logs read or save failures
 * as warnings instead of throwing. The session controller is built lazily on first request and
 * wired to these same shared objects, with its own daemon worker thread. Licence refreshes run on
 * a separate single daemon thread, so callers never wait on them. The static block runs after the
 * field initializers above it, so SETTINGS is already loaded when the language is applied.
 */
package com.sydetor.client;

import com.sydetor.SydeTorMod;
import com.sydetor.core.bridge.LocatingProvider;
import com.sydetor.core.commands.CommandRegistry;
import com.sydetor.core.estimate.DurationEstimator;
import com.sydetor.core.estimate.Durations;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.license.LicenseConfig;
import com.sydetor.core.license.LicenseService;
import com.sydetor.core.license.LicenseServices;
import com.sydetor.core.license.LicenseState;
import com.sydetor.core.license.LicenseTexts;
import com.sydetor.core.reveal.RevealSettings;
import com.sydetor.core.session.SessionController;
import com.sydetor.core.settings.Detail;
import com.sydetor.core.settings.PromptHistory;
import com.sydetor.core.settings.RunStats;
import com.sydetor.core.settings.Settings;
import com.sydetor.core.settings.SettingsStore;
import com.sydetor.core.ui.Conversation;
import com.sydetor.core.ui.Tab;
import com.sydetor.core.zone.Zone;
import com.sydetor.game.SydeTorRuntime;
import com.sydetor.game.CurrentWorldPort;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.loader.api.FabricLoader;

/** Process-wide client state: one conversation and one session controller. */
public final class ClientSession {
    private static final Conversation CONVERSATION = new Conversation();
    private static final CommandRegistry REGISTRY = CommandRegistry.defaults();

    /**
     * Settings come from sydetor.json in the config directory; any read or save error goes to the
     * warning log rather than escaping class initialization.
     */
    private static final SettingsStore SETTINGS =
            SettingsStore.load(
                    FabricLoader.getInstance().getConfigDir().resolve("sydetor.json"),
                    e -> SydeTorMod.LOGGER.warn(
                            "CRAFT AI settings could not be read or saved: {}", e.toString()));

    /**
     * Run statistics live in their own file beside the settings; they feed the duration estimates
     * below and are handed to the controller to record runs.
     */
    private static final RunStats STATS =
            RunStats.load(
                    FabricLoader.getInstance().getConfigDir().resolve("sydetor-stats.json"),
                    e -> SydeTorMod.LOGGER.warn(
                            "CRAFT AI run statistics could not be read or saved: {}", e.toString()));

    /**
     * Built during class initialization, so license() never returns an unset value.
     */
    private static final LicenseService LICENSE = createLicense();
    /**
     * A single daemon thread runs licence checks one at a time in submission order and does not
     * keep the JVM alive at exit.
     */
    private static final ExecutorService LICENSE_WORKER =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "sydetor-license");
                t.setDaemon(true);
                return t;
            });

    /**
     * Null until the first call to controller(); only that synchronized method reads or writes it.
     */
    private static SessionController controller;
    private static final PromptHistory PROMPTS;

    static {
        // Applies the saved language now, and the listener re-applies it after every settings
        // change so translated texts follow the user's choice.
        I18n.apply(SETTINGS.get().language());
        SETTINGS.onChange(() -> I18n.apply(SETTINGS.get().language()));
        PROMPTS =
                PromptHistory.load(
                        FabricLoader.getInstance().getConfigDir().resolve("sydetor-history.json"),
                        e -> SydeTorMod.LOGGER.warn(
                                "CRAFT AI prompt history could not be read or saved: {}", e.toString()));
    }

    /** The tab that was open in the panel — survives closing and reopening it. */
    private static volatile Tab lastTab = Tab.CREATE;

    private ClientSession() {}

    /**
     * Builds the licence service from environment-variable configuration, a licence file in the
     * config directory, this mod's version, a device label from the OS name and architecture, a
     * warning logger and the wall clock.
     */
    private static LicenseService createLicense() {
        // Falls back to "?" when no mod container with the id "sydetor" is loaded.
        String version = FabricLoader.getInstance().getModContainer("sydetor")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
        return LicenseServices.create(
                LicenseConfig.from(System.getenv()),
                FabricLoader.getInstance().getConfigDir().resolve("sydetor-license.json"),
                version,
                LicenseConfig.deviceLabel(System.getProperty("os.name"), System.getProperty("os.arch")),
                e -> SydeTorMod.LOGGER.warn("CRAFT AI licence problem: {}", e.toString()),
                System::currentTimeMillis);
    }

    public static LicenseService license() {
        return LICENSE;
    }

    /**
     * Refresh the licence off-thread. With {@code announce}, say in the chat why building is
     * stopped when the answer is no.
     */
    public static void checkLicense(boolean announce) {
        // The check runs on LICENSE_WORKER, so the caller returns at once; a refusal is posted to
        // the conversation from that worker thread.
        LICENSE_WORKER.execute(() -> {
            try {
                LicenseState s = LICENSE.ready();
                if (announce && !s.allowsBuilding()) {
                    CONVERSATION.system(LicenseTexts.refusal(s));
                }
            } catch (RuntimeException e) {
                // A runtime failure is logged rather than thrown out of the task, so one bad check
                // only produces a warning.
                SydeTorMod.LOGGER.warn("CRAFT AI licence check failed: {}", e.toString());
            }
        });
    }

    public static Conversation conversation() {
        return CONVERSATION;
    }

    public static PromptHistory prompts() {
        return PROMPTS;
    }

    public static Tab lastTab() {
        return lastTab;
    }

    public static void rememberTab(Tab tab) {
        lastTab = tab;
    }

    public static SettingsStore settings() {
        return SETTINGS;
    }

    /** Per-build presentation options, freshly built from the current settings. */
    public static RevealSettings revealSettings() {
        // Reads the settings at call time, so each build picks up the latest animation, speed and
        // sound choices.
        Settings s = SETTINGS.get();
        return new RevealSettings(s.animate(), s.buildSpeed().targetTicks(), s.sounds());
    }

    public static RunStats stats() {
        return STATS;
    }

    /** Blocks in the current build zone, or 0 when none is set. */
    public static long zoneVolume() {
        // The volume is a long, so a large zone cannot overflow it; with no zone the estimate
        // works from a volume of 0.
        return SydeTorRuntime.zone().map(Zone::volume).orElse(0L);
    }

    /** The predicted run length for a mode, from recent runs. */
    public static DurationEstimator.Range estimate(
            Detail detail) {
        // The estimate uses only recent runs recorded for the same detail mode and model, scaled
        // against the current zone volume.
        String model = SETTINGS.get().model();
        return DurationEstimator.estimate(
                detail, model, STATS.recent(detail, model), zoneVolume());
    }

    /** One estimate line for the mode currently in use. */
    public static String estimateLine() {
        // Joins the mode's label and the formatted range with a middle dot, for example a label,
        // then " · ", then the range text.
        var detail = SETTINGS.get().detail();
        return detail.label() + " · " + Durations.range(estimate(detail));
    }

    public static CommandRegistry registry() {
        return REGISTRY;
    }

    /**
     * Synchronized so two threads asking at the same moment cannot build two controllers; the
     * endpoint supplier yields null while no endpoint is available, and the seed supplier draws a
     * fresh random long on each call.
     */
    public static synchronized SessionController controller() {
        if (controller == null) {
            controller =
                    new SessionController(
                            REGISTRY,
                            LocatingProvider.standard(),
                            new CurrentWorldPort(),
                            CONVERSATION,
                            () -> SydeTorRuntime.endpoint().orElse(null),
                            SETTINGS,
                            workDir(),
                            Executors.newSingleThreadExecutor(r -> {
                                Thread t = new Thread(r, "sydetor-session");
                                t.setDaemon(true);
                                return t;
                            }),
                            () -> ThreadLocalRandom.current().nextLong(),
                            STATS,
                            System::currentTimeMillis,
                            LICENSE);
        }
        return controller;
    }

    /** Call when the connected world changes — wipes the visible conversation and the session. */
    public static void worldChanged() {
        // Calling controller() builds the controller first if none exists yet; the session is
        // reset before the visible lines are cleared.
        controller().reset();
        CONVERSATION.cleared();
    }

    /**
     * Makes a fresh temporary directory prefixed "sydetor-run"; if that fails, it falls back to
     * the system temporary directory itself. It is called once, when the controller is built.
     */
    private static Path workDir() {
        try {
            return Files.createTempDirectory("sydetor-run");
        } catch (IOException e) {
            return Path.of(System.getProperty("java.io.tmpdir"));
        }
    }
}
