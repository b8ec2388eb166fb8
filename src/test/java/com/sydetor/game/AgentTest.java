package com.sydetor.game;

import static com.sydetor.game.Game.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydetor.core.bridge.LocatingProvider;
import com.sydetor.core.commands.CommandRegistry;
import com.sydetor.core.license.LicenseConfig;
import com.sydetor.core.license.LicenseResult;
import com.sydetor.core.license.LicenseService;
import com.sydetor.core.license.LicenseServices;
import com.sydetor.core.license.LicenseState;
import com.sydetor.core.license.LicenseStore;
import com.sydetor.core.license.LicenseTexts;
import com.sydetor.core.session.RunEnd;
import com.sydetor.core.session.SessionController;
import com.sydetor.core.settings.RunStats;
import com.sydetor.core.settings.SettingsStore;
import com.sydetor.core.ui.Conversation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A prompt through SessionController to the stand-in agent CLI (stubs/bin, first on PATH) and the tool server; and the licence gate before it. */
class AgentTest {
    private static final String PROMPT = "fill {\"min\":" + xyz(20, 65, 20) + ",\"max\":" + xyz(22, 65, 22) + ",\"block\":\"stone\"}\n"
            + "place_blocks {\"blocks\":[{\"x\":21,\"y\":66,\"z\":21,\"block\":\"torch\"}]}";

    @BeforeAll
    static void up() {
        start();
    }

    @AfterAll
    static void down() {
        stop();
    }

    private static String last(Conversation chat) {
        return chat.lines().getLast().text();
    }

    @Test
    void aPromptBuildsThroughTheAgentAndUndoTakesItAway(@TempDir Path dir) throws Exception {
        Conversation chat = new Conversation();
        SessionController session = new SessionController(CommandRegistry.defaults(), LocatingProvider.standard(), new CurrentWorldPort(),
                chat, () -> SydeTorRuntime.endpoint().orElse(null), SettingsStore.inMemory(), dir, Runnable::run);
        session.submit(PROMPT);
        for (long end = System.currentTimeMillis() + 30_000; chat.lastFinish() == null && System.currentTimeMillis() < end; ) Thread.sleep(20);
        assertEquals(RunEnd.DONE, chat.lastFinish().end(), () -> chat.lines().toString());
        var tools = chat.lines().stream().filter(l -> l.kind() == Conversation.Kind.TOOL).toList();
        assertEquals("fill place_blocks", tools.get(0).text() + " " + tools.get(1).text());
        assertTrue(tools.get(0).ok() && tools.get(1).ok() && tools.size() == 2, tools::toString);
        assertEquals(10, chat.lines().getLast().blocks());
        assertEquals(9, count("minecraft:stone", 20, 65, 20, 22, 65, 22));
        assertEquals("minecraft:torch", block(21, 66, 21));
        session.submit("/undo");
        assertEquals(0, count("minecraft:stone", 20, 65, 20, 22, 65, 22));
        assertEquals("minecraft:air", block(21, 66, 21));
    }

    @Test
    void aRunThatFailsBeforeTheAgentStartsLeavesTheSessionFree(@TempDir Path dir) {
        Conversation chat = new Conversation();
        SessionController session = new SessionController(CommandRegistry.defaults(), LocatingProvider.standard(), new CurrentWorldPort(),
                chat, () -> SydeTorRuntime.endpoint().orElse(null), SettingsStore.inMemory(), dir, Runnable::run, () -> {
                    throw new IllegalStateException("no seed");
                });
        session.submit(PROMPT);
        session.submit(PROMPT);
        assertEquals(2, chat.finishSeq(), () -> chat.lines().toString());
        assertEquals(RunEnd.FAILED, chat.lastFinish().end());
    }

    @Test
    void theLicenceServerRefusesTheKeyAndThePromptIsNotBuilt(@TempDir Path dir) throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/license_server.py").start();
        try {
            String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            Path ledger = dir.resolve("sydetor-license.json");
            LicenseService license = LicenseServices.create(
                    LicenseConfig.from(Map.of("SYDETOR_SUPABASE_URL", url, "SYDETOR_SUPABASE_KEY", "sb_publishable_test")),
                    ledger, "1.0.0", "Linux · amd64", e -> {}, System::currentTimeMillis);
            Conversation chat = new Conversation();
            SessionController session = new SessionController(CommandRegistry.defaults(), LocatingProvider.standard(), new CurrentWorldPort(),
                    chat, () -> SydeTorRuntime.endpoint().orElse(null), SettingsStore.inMemory(), dir, Runnable::run, () -> 0L,
                    RunStats.inMemory(), System::currentTimeMillis, license);

            session.submit("CRAFT-ABCD-EFGH-JKLM-NP23");
            assertTrue(new BufferedReader(new InputStreamReader(server.getErrorStream())).readLine().contains("POST /rest/v1/rpc/activate_license"));
            assertEquals(LicenseTexts.refused(LicenseResult.refused(LicenseResult.Kind.INVALID_KEY, 0)), last(chat));
            assertEquals(LicenseState.Status.UNLICENSED, license.state().status());

            session.submit(PROMPT);
            assertEquals(LicenseTexts.refusal(license.state()), last(chat));
            assertTrue(chat.lines().stream().noneMatch(l -> l.kind() == Conversation.Kind.USER));
            assertEquals(0, count("minecraft:stone", 20, 65, 20, 22, 65, 22));

            session.submit("/license release");
            assertEquals(LicenseTexts.released(), last(chat));
            assertEquals(null, LicenseStore.load(ledger, e -> {}).key());
        } finally {
            server.destroy();
        }
    }
}
