/*
 * Runs a list of tool operations in order inside one "batch" world edit, dispatching each one to a
 * GameTool looked up by name. Before the edit starts, the ops array is checked for presence,
 * non-emptiness and size, and the optional origin is read. Each op's args are deep-copied and
 * shifted by the origin through LocalCoords.offset, then passed to that tool's run. Each result
 * line is collected, and the first failure ends the loop with a message naming the step and
 * listing the steps that finished.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.LocalCoords;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.core.journal.LimitExceededException;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs several operations in one call, in order, as a single edit.
 */
final class BatchTool extends GameTool {

    /** More ops per call than this and the request is rejected outright. */
    static final int MAX_OPS = 60;

    /**
     * Maps a tool name, as given in an op's "tool" field, to the tool instance that runs it. Any
     * name present in this map can be dispatched, whatever the schema enum lists.
     */
    private final Map<String, GameTool> tools;

    BatchTool(WorldSession world, Map<String, GameTool> tools) {
        super(world, "batch",
              "Runs up to 60 building operations in one call, in order: each op is "
              + "{tool, args} with tool one of fill, place_blocks, shape, replace, clone, "
              + "flatten, roof, stairs, arch, tree, scatter. This is the way to build: "
              + "send a whole section (foundation, walls, windows, roof...) at once instead "
              + "of one call per box. If 'origin' is given, every position in the ops is "
              + "relative to it (x, y, z offsets from the origin), which keeps the numbers "
              + "small and the geometry easy to get right. Operations run one after another; "
              + "if one fails the batch stops there, what came before stays built, and the "
              + "answer says which step failed and why.",
              "{\"type\":\"object\",\"properties\":{"
              + "\"origin\":{\"type\":\"object\",\"properties\":{"
              + "\"x\":{\"type\":\"integer\"},\"y\":{\"type\":\"integer\"},"
              + "\"z\":{\"type\":\"integer\"}},"
              + "\"required\":[\"x\",\"y\",\"z\"]},"
              + "\"ops\":{\"type\":\"array\",\"minItems\":1,\"maxItems\":" + MAX_OPS + ","
              + "\"items\":{\"type\":\"object\",\"properties\":{"
              + "\"tool\":{\"type\":\"string\",\"enum\":[\"fill\",\"place_blocks\",\"shape\","
              + "\"replace\",\"clone\",\"flatten\",\"roof\",\"stairs\","
              + "\"arch\",\"tree\",\"scatter\"]},"
              + "\"args\":{\"type\":\"object\"}},"
              + "\"required\":[\"tool\",\"args\"]}}},"
              + "\"required\":[\"ops\"]}");
        // The map supplied by the caller is kept as given and only read, by name, in run.
        this.tools = tools;
    }

    @Override
    protected String run(JsonObject a) {
        // A missing, non-array or empty "ops" is rejected before any edit starts.
        JsonElement raw = a.get("ops");
        if (raw == null || !raw.isJsonArray() || raw.getAsJsonArray().isEmpty()) {
            throw new ToolException("Missing required argument 'ops' "
                                    + "(a non-empty array of {tool, args}).");
        }
        JsonArray ops = raw.getAsJsonArray();
        // For example, 61 ops fails with "Too many operations: 61 (max 60)" and nothing runs.
        if (ops.size() > MAX_OPS) {
            throw new ToolException("Too many operations: " + ops.size()
                                    + " (max " + MAX_OPS + "). Split the batch.");
        }

        // With no origin, or a null one, the offsets stay 0 and the op positions are used as
        // given.
        int ox = 0;
        int oy = 0;
        int oz = 0;
        if (a.has("origin") && !a.get("origin").isJsonNull()) {
            Vec3i origin = ToolArgs.vec(a, "origin");
            ox = origin.x();
            oy = origin.y();
            oz = origin.z();
        }
        // These are final copies because the lambda below may only capture effectively final
        // locals.
        final int dx = ox;
        final int dy = oy;
        final int dz = oz;

        return world.edit("batch", ed -> {
            List<String> done = new ArrayList<>();
            for (int i = 0; i < ops.size(); i++) {
                // The label is set before parsing, so a failure before the tool is known reads
                // "Step 3 of 5".
                String step = "Step " + (i + 1) + " of " + ops.size();
                try {
                    if (!ops.get(i).isJsonObject()) {
                        throw new ToolException("must be an object {tool, args}.");
                    }
                    JsonObject op = ops.get(i).getAsJsonObject();
                    String name = ToolArgs.string(op, "tool");
                    GameTool tool = tools.get(name);
                    if (tool == null) {
                        throw new ToolException("unknown tool '" + name
                                + "'. Use fill, place_blocks, shape, replace, clone, flatten, "
                                + "roof, stairs, arch, tree or scatter.");
                    }
                    // Once the name resolves, the label adds it, giving for example "Step 3 of 5
                    // (arch)".
                    step = "Step " + (i + 1) + " of " + ops.size() + " (" + name + ")";
                    // The offset is applied to a deep copy, so the caller's request JSON keeps its
                    // local coordinates.
                    JsonObject args = ToolArgs.object(op, "args").deepCopy();
                    LocalCoords.offset(name, args, dx, dy, dz);
                    done.add((i + 1) + ". " + name + ": " + tool.run(args));
                } catch (ToolException | IllegalArgumentException | LimitExceededException e) {
                    throw new ToolException(step + " failed: " + e.getMessage()
                                            + partial(done));
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new ToolException(step + " failed: " + e + partial(done));
                }
            }
            // One line per op, in the form "i. tool: result".
            return String.join("\n", done);
        });
    }

    /**
     * Builds the suffix appended to a failure message, with a leading space. With no steps done it
     * says nothing was built; after three steps it is " Steps 1-3 were built:" followed by their
     * lines.
     */
    private static String partial(List<String> done) {
        if (done.isEmpty()) {
            return " Nothing was built.";
        }
        return " Steps 1-" + done.size() + " were built:\n" + String.join("\n", done);
    }
}
