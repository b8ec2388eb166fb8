package com.sydetor.game;

import static com.sydetor.game.Game.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.sydetor.core.geometry.Shapes;
import com.sydetor.core.geometry.Vec3i;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each of the 18 tools, called over HTTP in a world started as the program starts it; each works on its own patch of ground. */
class ToolsTest {
    @BeforeAll
    static void up() {
        start();
    }

    @AfterAll
    static void down() {
        stop();
    }

    @Test
    void playerInfoReportsWhereThePlayerIsAndLooks() throws Exception {
        onServer(() -> {
            player.setXRot(90);
            return null;
        });
        JsonObject o = json(ok("player_info", "{}"));
        assertEquals(json(xyz(0, 65, 0)), o.get("position"));
        assertEquals("minecraft:overworld", o.get("dimension").getAsString());
        JsonObject look = o.getAsJsonObject("looking_at");
        assertEquals("minecraft:grass_block", look.get("block").getAsString());
        assertEquals(64, look.get("y").getAsInt());
        assertEquals("up", look.get("face").getAsString());
    }

    @Test
    void surveyTerrainMapsTheGround() throws Exception {
        for (int y = 65; y <= 69; y++) put(10, y, 10, "minecraft:stone");
        JsonObject o = json(ok("survey_terrain", "{\"min\":" + xyz(8, 0, 8) + ",\"max\":" + xyz(11, 0, 11) + ",\"step\":1}"));
        assertEquals(64, o.getAsJsonObject("ground").get("min").getAsInt());
        assertEquals(69, o.getAsJsonObject("ground").get("max").getAsInt());
        assertEquals("minecraft:grass_block", o.getAsJsonObject("legend").get("a").getAsString());
    }

    @Test
    void findBlockListsAnExactIdWithItsProperties() throws Exception {
        JsonObject o = json(ok("find_block", "{\"query\":\"oak stairs\"}"));
        assertEquals("minecraft:oak_stairs", o.get("block").getAsString());
        assertEquals(4, o.getAsJsonObject("properties").getAsJsonArray("facing").size());
        assertTrue(o.getAsJsonArray("matches").toString().contains("minecraft:oak_stairs"));
    }

    @Test
    void inspectAreaCountsTheBlocks() throws Exception {
        put(20, 65, 0, "minecraft:oak_planks");
        String palette = json(ok("inspect_area", "{\"min\":" + xyz(20, 64, 0) + ",\"max\":" + xyz(21, 65, 0) + "}"))
                .get("palette").toString();
        assertTrue(palette.contains("{\"block\":\"minecraft:grass_block\",\"count\":2}"), palette);
        assertTrue(palette.contains("{\"block\":\"minecraft:oak_planks\",\"count\":1}"), palette);
    }

    @Test
    void fillFillsTheBox() throws Exception {
        ok("fill", "{\"min\":" + xyz(30, 65, 0) + ",\"max\":" + xyz(32, 66, 2) + ",\"block\":\"stone\"}");
        assertEquals(18, count("minecraft:stone", 30, 65, 0, 32, 66, 2));
    }

    @Test
    void placeBlocksSetsEachState() throws Exception {
        ok("place_blocks", "{\"blocks\":[{\"x\":40,\"y\":65,\"z\":0,\"block\":\"minecraft:oak_stairs[facing=east]\"}]}");
        assertEquals("minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false]", block(40, 65, 0));
    }

    @Test
    void aHollowSpherePlacesExactlyThePlannedCells() throws Exception {
        ok("shape", "{\"kind\":\"sphere\",\"center\":" + xyz(60, 75, 0) + ",\"radius\":3,\"hollow\":true,\"block\":\"glass\"}");
        Set<Vec3i> planned = new HashSet<>(Shapes.sphere(new Vec3i(60, 75, 0), 3, true));
        for (int x = 56; x <= 64; x++)
            for (int y = 71; y <= 79; y++)
                for (int z = -4; z <= 4; z++)
                    assertEquals(planned.contains(new Vec3i(x, y, z)), block(x, y, z).equals("minecraft:glass"), x + " " + y + " " + z);
    }

    @Test
    void replaceSwapsOnlyTheMatchingBlocks() throws Exception {
        ok("replace", "{\"min\":" + xyz(70, 63, 0) + ",\"max\":" + xyz(72, 64, 2) + ",\"from\":\"grass_block\",\"to\":\"stone\"}");
        assertEquals(9, count("minecraft:stone", 70, 64, 0, 72, 64, 2));
        assertEquals(9, count("minecraft:dirt", 70, 63, 0, 72, 63, 2));
    }

    @Test
    void cloneTurnsTheCopiedStates() throws Exception {
        put(80, 65, 0, "minecraft:oak_stairs[facing=north]");
        ok("clone", "{\"source_min\":" + xyz(80, 65, 0) + ",\"source_max\":" + xyz(80, 65, 0) + ",\"target\":" + xyz(82, 65, 0)
                + ",\"rotate\":90}");
        assertTrue(block(82, 65, 0).startsWith("minecraft:oak_stairs[facing=east"), block(82, 65, 0));
    }

    @Test
    void flattenLevelsTheGround() throws Exception {
        for (int y = 65; y <= 67; y++) put(90, y, 0, "minecraft:stone");
        put(91, 64, 0, "minecraft:air");
        ok("flatten", "{\"min\":" + xyz(89, 0, -1) + ",\"max\":" + xyz(91, 0, 1) + ",\"y\":64}");
        assertEquals(0, count("minecraft:stone", 90, 65, 0, 90, 67, 0));
        assertEquals(9, count("minecraft:grass_block", 89, 64, -1, 91, 64, 1));
    }

    @Test
    void roofLaysStairs() throws Exception {
        ok("roof", "{\"min\":" + xyz(100, 70, 0) + ",\"max\":" + xyz(104, 70, 4) + ",\"stairs\":\"oak_stairs\"}");
        assertTrue(count("minecraft:oak_stairs", 98, 69, -2, 106, 76, 6) > 10);
    }

    @Test
    void stairsClimbStepByStep() throws Exception {
        ok("stairs", "{\"from\":" + xyz(110, 65, 0) + ",\"direction\":\"east\",\"steps\":4,\"block\":\"stone_brick_stairs\"}");
        for (int i = 0; i < 4; i++) assertTrue(block(110 + i, 65 + i, 0).startsWith("minecraft:stone_brick_stairs[facing=east"));
    }

    @Test
    void archCarvesItsOpeningUnderTheRing() throws Exception {
        put(123, 65, 0, "minecraft:stone");
        ok("arch", "{\"from\":" + xyz(120, 65, 0) + ",\"to\":" + xyz(126, 65, 0) + ",\"block\":\"stone_bricks\"}");
        assertEquals("minecraft:air", block(123, 65, 0));
        assertTrue(count("minecraft:stone_bricks", 118, 65, 0, 128, 75, 0) > 5);
    }

    @Test
    void treeGrowsAPersistentTree() throws Exception {
        ok("tree", "{\"at\":[" + xyz(130, 65, 0) + "]}");
        assertTrue(block(130, 65, 0).startsWith("minecraft:oak_log"));
        assertTrue(count("minecraft:oak_leaves", 124, 65, -6, 136, 80, 6) > 10);
    }

    @Test
    void scatterFitsBlocksOnTheGround() throws Exception {
        ok("scatter", "{\"min\":" + xyz(140, 65, 0) + ",\"max\":" + xyz(143, 65, 3) + ",\"density\":1,"
                + "\"palette\":{\"blocks\":[{\"block\":\"minecraft:poppy\"}]}}");
        assertEquals(16, count("minecraft:poppy", 140, 65, 0, 143, 65, 3));
    }

    @Test
    void batchRunsItsStepsFromTheOrigin() throws Exception {
        ok("batch", "{\"origin\":" + xyz(150, 65, 0) + ",\"ops\":[{\"tool\":\"fill\",\"args\":{\"min\":" + xyz(0, 0, 0)
                + ",\"max\":" + xyz(1, 0, 0) + ",\"block\":\"stone\"}},{\"tool\":\"place_blocks\",\"args\":{\"blocks\":"
                + "[{\"x\":0,\"y\":1,\"z\":0,\"block\":\"torch\"}]}}]}");
        assertEquals(2, count("minecraft:stone", 150, 65, 0, 151, 65, 0));
        assertEquals("minecraft:torch", block(150, 66, 0));
    }

    @Test
    void runCommandRunsAGameCommandAndReportsAnUnknownOne() throws Exception {
        assertEquals("Set the time to 13000", ok("run_command", "{\"command\":\"time set night\"}"));
        assertEquals(false, json(ok("player_info", "{}")).getAsJsonObject("time").get("is_day").getAsBoolean());
        assertTrue(error("run_command", "{\"command\":\"frobnicate now\"}").contains("Unknown or incomplete command"));
    }

    @Test
    void undoRestoresTheLastBuild() throws Exception {
        ok("fill", "{\"min\":" + xyz(170, 64, 0) + ",\"max\":" + xyz(171, 65, 0) + ",\"block\":\"stone\"}");
        assertTrue(ok("undo", "{}").startsWith("Undid 1 build(s), restoring 4 blocks."));
        assertEquals("minecraft:grass_block", block(170, 64, 0));
        assertEquals("minecraft:air", block(171, 65, 0));
    }
}
