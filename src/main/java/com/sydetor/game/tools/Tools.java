/*
 * Builds the ordered list of MCP tools for one world session: four query tools, then eleven
 * building tools, then the batch, command and undo tools. Each building tool is created once. The
 * same object goes both into the returned list and into the name-keyed map given to BatchTool, so
 * a batch step and a direct call run the same instance.
 */
package com.sydetor.game.tools;

import com.sydetor.core.mcp.McpTool;
import com.sydetor.game.WorldSession;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The full, ordered toolset exposed over MCP for the current world. */
public final class Tools {
    private Tools() {}

    public static List<McpTool> create(WorldSession world) {
        // Built once so the batch tool runs the very same instances that are listed below.
        GameTool fill = new FillTool(world);
        GameTool placeBlocks = new PlaceBlocksTool(world);
        GameTool shape = new ShapeTool(world);
        GameTool replace = new ReplaceTool(world);
        GameTool clone = new CloneTool(world);
        GameTool flatten = new FlattenTool(world);
        GameTool roof = new RoofTool(world);
        GameTool stairs = new StairsTool(world);
        GameTool arch = new ArchTool(world);
        GameTool tree = new TreeTool(world);
        GameTool scatter = new ScatterTool(world);

        // LinkedHashMap keeps the batch map's names in list order. If two tools reported the same
        // name, the later put would replace the earlier entry.
        Map<String, GameTool> building = new LinkedHashMap<>();
        for (GameTool t : List.of(fill, placeBlocks, shape, replace, clone, flatten, roof, stairs,
                arch, tree, scatter)) {
            building.put(t.name(), t);
        }

        // List.of returns an unmodifiable list, and the order written here is the order in which
        // the tools are listed.
        return List.of(
                new PlayerInfoTool(world),
                new SurveyTerrainTool(world),
                new FindBlockTool(world),
                new InspectAreaTool(world),
                fill,
                placeBlocks,
                shape,
                replace,
                clone,
                flatten,
                roof,
                stairs,
                arch,
                tree,
                scatter,
                new BatchTool(world, building),
                new RunCommandTool(world),
                new UndoTool(world));
    }
}
