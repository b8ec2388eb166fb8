package com.sydetor.game;

import static com.sydetor.game.Game.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydetor.core.reveal.RevealSettings;

import java.io.IOException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A run as the session drives it, the zone wand, and the world's end; the last test stops the server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RunTest {
    @BeforeAll
    static void up() {
        start();
    }

    @AfterAll
    static void down() {
        stop();
    }

    @Test
    @Order(1)
    void withAnimationARunsBlocksReachThePlayerOverSeveralTicks() throws Exception {
        SydeTorRuntime.setRevealSettings(() -> new RevealSettings(true, 10, true));
        try {
            SydeTorRuntime.worldPort().beginRun("fill", 1000);
            ok("fill", "{\"min\":" + xyz(10, 65, 10) + ",\"max\":" + xyz(15, 68, 15) + ",\"block\":\"stone\"}");
            assertEquals(144, SydeTorRuntime.worldPort().endRun());
        } finally {
            SydeTorRuntime.setRevealSettings(null);
        }
        Set<BlockPos> shown = new HashSet<>();
        Set<Integer> ticks = new HashSet<>();
        for (var r : player.connection.received())
            if (r.packet() instanceof ClientboundBlockUpdatePacket p && p.getBlockState().toString().equals("minecraft:stone")) {
                shown.add(p.getPos());
                ticks.add(r.tick());
            }
        assertEquals(144, shown.size());
        assertTrue(ticks.size() >= 3, "ticks: " + ticks);
    }

    @Test
    @Order(2)
    void twoWandClicksMakeAZoneAndAFillOutsideItIsRefused() throws Exception {
        SydeTorRuntime.worldPort().giveWand();
        assertEquals(InteractionResult.FAIL, Launch.attack(player, new BlockPos(30, 64, 0), Direction.UP));
        assertEquals("minecraft:grass_block", block(30, 64, 0));
        assertEquals(InteractionResult.SUCCESS, Launch.use(player, new BlockPos(33, 67, 3), Direction.UP));
        var zone = SydeTorRuntime.zone().orElseThrow();
        assertEquals(30, zone.min().x());
        assertEquals(67, zone.max().y());
        assertTrue(error("fill", "{\"min\":" + xyz(33, 65, 0) + ",\"max\":" + xyz(34, 65, 0) + ",\"block\":\"stone\"}")
                .contains("outside the zone"));
        assertEquals("minecraft:air", block(33, 65, 0));
        SydeTorRuntime.worldPort().clearZone();
    }

    @Test
    @Order(3)
    void aRunHoldsFarChunksOnlyWhileItRunsAndRefusesChunksBeyondReach() throws Exception {
        ok("fill", "{\"min\":" + xyz(200, 65, 0) + ",\"max\":" + xyz(200, 65, 0) + ",\"block\":\"stone\"}");
        int tick = server.getTickCount();
        while (server.getTickCount() < tick + 2) Thread.sleep(10);
        assertFalse(onServer(() -> server.overworld().hasChunk(12, 0)));
        assertEquals("minecraft:stone", block(200, 65, 0));
        assertTrue(error("fill", "{\"min\":" + xyz(400, 65, 0) + ",\"max\":" + xyz(400, 65, 0) + ",\"block\":\"stone\"}")
                .contains("too far from the player"));
        assertFalse(onServer(() -> server.overworld().hasChunk(25, 0)));
    }

    @Test
    @Order(4)
    void stoppingTheServerStopsTheToolServer() {
        var endpoint = SydeTorRuntime.endpoint().orElseThrow();
        stop();
        assertTrue(SydeTorRuntime.endpoint().isEmpty());
        var request = HttpRequest.newBuilder(endpoint.uri()).header("Authorization", "Bearer " + endpoint.token())
                .POST(HttpRequest.BodyPublishers.ofString("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"ping\"}")).build();
        assertThrows(IOException.class, () -> HTTP.send(request, HttpResponse.BodyHandlers.ofString()));
    }
}
