/*
 * Drives the client end to end: each of the three loaders is started once, then the panel is
 * opened with the open key and used through key, character, scroll and click events, while the
 * test reads back the conversation, the drawn texts, played sounds and the saved settings file.
 * The tests run in @Order and share state: the loaders, the game instance, the panel clock and the
 * conversation all carry over, so each test starts from whatever the one before it left. Panel
 * time moves only when shown() advances nanos.
 */
package com.sydetor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sydetor.client.ui.SydeTorScreen;
import com.sydetor.core.ClientBootstrap;
import com.sydetor.core.commands.CommandRegistry;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.license.LicenseTexts;
import com.sydetor.core.session.RunEnd;
import com.sydetor.core.settings.Settings;
import com.sydetor.core.settings.SettingsStore;
import com.sydetor.core.templates.Template;
import com.sydetor.core.templates.Templates;
import com.sydetor.core.ui.Conversation;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The client started as each loader starts it, then played with keys, characters and the mouse. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
    /**
     * Key codes as passed to KeyMapping.set and KeyEvent; DIGIT_1 + n with the Control modifier
     * picks page n + 1 of the panel.
     */
    private static final int K = 14, ENTER = 40, DIGIT_1 = 30;
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Built once in start() and shared by every test; each holds the keys, tick and join of one
     * loader.
     */
    private static Loader fabric, forge, neoForge;
    /**
     * The panel's clock value in nanoseconds; only shown() advances it, 100 ms a frame.
     */
    private static long nanos;
    /**
     * Texts of the last frame shown() extracted, kept so failure messages from texts() can list
     * what was on screen.
     */
    private static List<GuiGraphicsExtractor.Text> seen = List.of();

    @BeforeAll
    static void start() throws Exception {
        fabric = Loader.fabric();
        forge = Loader.forge();
        neoForge = Loader.neoForge();
        MC.getWindow().setSize(1280, 960, 2);
        // Hands the panel a clock that returns nanos, so its motion advances only when shown()
        // moves nanos and every run sees the same frames.
        SydeTorScreen.setNanoClock(() -> nanos);
    }

    @AfterAll
    static void end() {
        // Passes null back to the panel's clock hook and closes any screen the tests left open.
        SydeTorScreen.setNanoClock(null);
        MC.gui.setScreen(null);
    }

    @Test
    @Order(1)
    void onEachLoaderTheOpenKeyIsRegisteredAndKOpensThePanelOnTheNextTickOnlyInAWorld() {
        // For each loader, with no level the key press and tick must leave no screen; once a level
        // is set, the same press and tick open the panel.
        for (Loader loader : List.of(fabric, forge, neoForge)) {
            assertTrue(loader.registered().contains(ClientBootstrap.OPEN), loader.name());
            // Reset before each loader, as the previous loader's pass leaves the panel open and a
            // level set.
            MC.gui.setScreen(null);
            MC.level = null;
            // The key is pressed and released before the tick, and the screen is checked only
            // after the loader's tick has run.
            press(K);
            loader.tick().run();
            assertNull(MC.gui.screen(), loader.name());
            MC.level = new ClientLevel();
            press(K);
            loader.tick().run();
            assertInstanceOf(SydeTorScreen.class, MC.gui.screen(), loader.name());
        }
        // Closes the panel so test 2 opens its own.
        MC.gui.setScreen(null);
    }

    @Test
    @Order(2)
    void thePanelAnswersHelpFiltersTemplatesSendsOneToTheLicenceListsItAndKeepsSettings() {
        Conversation chat = ClientSession.conversation();
        // The refusal text for the current licence state; the test counts how often it appears in
        // the conversation.
        String refusal = LicenseTexts.refusal(ClientSession.license().state());
        fabric.join().run();
        await(() -> count(chat, refusal) == 1);   // the join's licence check speaks once
        press(K);
        fabric.tick().run();
        SydeTorScreen screen = assertInstanceOf(SydeTorScreen.class, MC.gui.screen());
        // Control with digit 1 shows the first page, where commands are typed.
        key(screen, DIGIT_1, KeyEvent.CONTROL);

        type(screen, "/help");
        key(screen, ENTER, 0);
        // Copied before waiting, so the polling lambda checks a fixed list.
        List<CommandRegistry.Spec> commands = List.copyOf(ClientSession.registry().all());
        // The reply to /help is awaited, so this polls until one conversation line holds the usage
        // of every registered command.
        await(() -> chat.lines().stream().anyMatch(l -> commands.stream().allMatch(c -> l.text().contains(c.usage()))));
        String last = commands.get(commands.size() - 1).usage();
        // Checks the reply is drawn, not only stored: some text on screen must start with the last
        // command's usage.
        assertTrue(shown(screen).stream().anyMatch(t -> t.text().startsWith(last)), () -> "no " + last + " in " + texts());

        key(screen, DIGIT_1 + 1, KeyEvent.CONTROL);
        List<String> titles = Templates.all().stream().map(Template::title).toList();
        // Template titles drawn before any search text is typed.
        List<String> before = shown(screen).stream().map(GuiGraphicsExtractor.Text::text).filter(titles::contains).toList();
        type(screen, "castle");
        List<String> matching = Templates.search("castle").stream().map(Template::title).toList();
        List<String> after = shown(screen).stream().map(GuiGraphicsExtractor.Text::text).filter(titles::contains).toList();
        assertFalse(after.isEmpty());
        // Every title drawn after typing is a search match, and at least one drawn before was not,
        // so typing narrowed the grid; a title without castle drawn before makes
        // containsAll(before) false.
        assertTrue(matching.containsAll(after) && !matching.containsAll(before), () -> before + " then " + after);
        Template castle = Templates.search("castle").get(0);
        // Clicking a card sends its template, which meets the licence check again.
        click(screen, castle.title());
        await(() -> count(chat, refusal) == 2);   // the build is refused: no licence

        key(screen, DIGIT_1 + 2, KeyEvent.CONTROL);
        // The third page shows the sent prompt; a drawn line may be cut with an ellipsis, so the
        // check drops the mark and accepts any drawn text over 12 characters that begins the
        // prompt.
        String prompt = castle.prompt().strip();
        assertTrue(shown(screen).stream().anyMatch(t -> t.text().length() > 12 && prompt.startsWith(t.text().replace("…", "").strip())),
                () -> "no " + prompt + " in " + texts());

        key(screen, DIGIT_1 + 3, KeyEvent.CONTROL);
        Path file = FabricLoader.getInstance().getConfigDir().resolve("sydetor.json");
        // The sounds setting before the click, so the toggle can be checked against its opposite.
        boolean sounds = ClientSession.settings().get().sounds();
        click(screen, I18n.t("settings.sounds"));
        // The click must already have written the file: load reads it back from disk.
        assertEquals(!sounds, load(file).sounds());
        // Scrolls the settings page before looking for the reset entry; click() fails if the entry
        // is not drawn.
        screen.mouseScrolled(640, 400, 0, -30);
        click(screen, I18n.t("settings.reset"));
        // Reset writes the defaults to the file.
        assertEquals(Settings.defaults(), load(file));
    }

    @Test
    @Order(3)
    void aFinishedRunChimesOnceAndJoiningAWorldClearsTheConversationAndAServerWorldIsNamed() {
        Conversation chat = ClientSession.conversation();
        var played = MC.getSoundManager().played();
        // Counted before the run ends, so exactly one new sound can be checked.
        int sounds = played.size();
        chat.runFinished(RunEnd.DONE, "Built.", 12);
        // Two ticks after one finished run: the chime must play on only one of them, giving sounds
        // + 1.
        fabric.tick().run();
        fabric.tick().run();
        assertEquals(sounds + 1, played.size());

        // A marker line that joining a world must remove.
        chat.system("from the last world");
        fabric.join().run();
        assertTrue(chat.lines().stream().noneMatch(l -> l.text().equals("from the last world")));
        Launch.joinWorld(false);   // a server's world, not the client's own
        // Joining a server's world adds exactly one joined line.
        assertEquals(1, count(chat, I18n.t("multiplayer.joined")));
    }

    private static void press(int key) {
        // Down then up before the next tick, as one quick tap.
        KeyMapping.set(key, true);
        KeyMapping.set(key, false);
    }

    private static void key(SydeTorScreen screen, int key, int modifiers) {
        screen.keyPressed(new KeyEvent(key, modifiers));
    }

    private static void type(SydeTorScreen screen, String text) {
        // Each code point becomes one character event, so a character outside the BMP is sent
        // once, not as two halves.
        text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
    }

    /** What the panel shows once its motion has settled: frames 100 ms apart. */
    private static List<GuiGraphicsExtractor.Text> shown(SydeTorScreen screen) {
        // Fifteen frames of 100 ms advance panel time by 1.5 s per call, with 20 ms of real sleep
        // between frames; seen keeps the last frame.
        for (int i = 0; i < 15; i++) {
            nanos += 100_000_000L;
            seen = Launch.frame(0, 0).texts();
            sleep(20);
        }
        return seen;
    }

    private static List<String> texts() {
        return seen.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    /** Clicks the middle of the text as last shown, after letting the panel settle. */
    private static void click(SydeTorScreen screen, String text) {
        var t = shown(screen).stream().filter(s -> s.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + text + " in " + texts()));
        // Clicks the centre of the text's box using integer halves: x 100 and width 41 give 120.
        screen.mouseClicked(new MouseButtonEvent(t.x() + t.width() / 2, t.y() + t.height() / 2), false);
    }

    private static long count(Conversation chat, String text) {
        return chat.lines().stream().filter(l -> l.text().equals(text)).count();
    }

    private static Settings load(Path file) {
        // Any error reported while loading fails the test.
        return SettingsStore.load(file, e -> fail(e)).get();
    }

    private static void await(BooleanSupplier done) {
        // Polls up to 250 times, 20 ms apart, about 5 s, stopping as soon as the condition holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) sleep(20);
        // Checked once more, so a timeout fails the test with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
