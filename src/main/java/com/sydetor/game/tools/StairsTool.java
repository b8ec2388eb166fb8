/*
 * Validates the JSON arguments for a straight or spiral staircase, gets a list of planned cells
 * (steps, railing, pillar, cleared air) from Staircases, and writes that plan inside one world
 * edit. All argument checks run before the edit starts: the block must be a stairs block, support
 * and support_depth must be given together, and each kind rejects the other kind's count key.
 * Inside the edit, the plan's bounding box is required first. Support columns are then probed
 * against the live level and, when a zone exists, trimmed to writable positions. The full count is
 * checked and taken from the budget, and only then are plan cells and support blocks set, in that
 * order.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Cardinal;
import com.sydetor.core.geometry.StairShape;
import com.sydetor.core.geometry.Staircases;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds straight or spiral staircases in one call ({@link Staircases}); every step faces up the way you walk.
 */
final class StairsTool extends GameTool {

	/**
	 * The schema's ranges and defaults are applied again in run through ArchitectureArgs.range and
	 * required, so a change to one should be mirrored in the other; the spiral headroom limit of 4
	 * exists only in run.
	 */
	StairsTool(WorldSession world) {
		super(world, "stairs", """
				Builds a staircase of stairs blocks in one call, every step facing up the way you walk. kind \
				straight: steps from 'from' (the first, lowest step) climbing one block per block toward 'direction', \
				'width' blocks wide and centred on from, with an optional railing (a fence, wall or iron bars) one \
				block above the outer steps of a flight 3 or more wide, or on both sides of a 1 or 2-wide flight. kind \
				spiral: steps winding around a square ring 'radius' blocks from a centre column (8 steps per turn at \
				radius 1), one block up per step, starting from the middle of the 'start' side, with an optional \
				central 'pillar'; by default 2 blocks of headroom are cleared above every step, so it can be cut \
				through a solid tower. 'support' fills under the steps down to solid ground. Examples: \
				{"kind":"straight","from":{"x":4,"y":65,"z":2},"direction":"north","steps":6,"width":3,"block":"minecraft:stone_brick_stairs","railing":"minecraft:oak_fence"} \
				and {"kind":"spiral","center":{"x":0,"y":65,"z":0},"height":16,"block":"minecraft:spruce_stairs",\
				"pillar":"minecraft:spruce_log"}. Every block placed or cleared counts against the block limit.""",
				"{\"type\":\"object\",\"properties\":{"
						+ "\"kind\":{\"type\":\"string\",\"enum\":[\"straight\",\"spiral\"],\"default\":\"straight\","
						+ "\"description\":\"straight (default): a flight of steps from from toward direction. "
						+ "spiral: steps winding up around a centre column.\"},"
						+ "\"block\":{\"type\":\"string\",\"description\":\"Stairs block for the steps, e.g. "
						+ "minecraft:oak_stairs. Facing, half and shape are set by the tool.\"},"
						+ "\"from\":" + ArchitectureArgs.vec("Straight: the first, lowest step.")
						+ ",\"direction\":{\"type\":\"string\",\"enum\":[\"north\",\"south\",\"east\",\"west\"],"
						+ "\"description\":\"Straight: the way you walk up (north is -z, east is +x). Required for straight.\"},"
						+ "\"steps\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":64,"
						+ "\"description\":\"Straight: the number of steps (required for straight); step i is i blocks "
						+ "along direction and i blocks up from from.\"},"
						+ "\"width\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":9,\"default\":1,"
						+ "\"description\":\"Straight: steps per row, centred on from; an even width reaches one block "
						+ "further to the right, facing up. Default 1.\"},"
						+ "\"railing\":{\"type\":\"string\",\"description\":\"Straight: a fence, wall or bars block, e.g. "
						+ "minecraft:oak_fence, placed one block above each outer step of a flight 3 or more wide "
						+ "(beside the steps of a 1 or 2-wide flight).\"},"
						+ "\"headroom\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":6,\"description\":\"Blocks of "
						+ "air cleared above every step: straight 0-6 (default 0), spiral 0-4 (default 2).\"},"
						+ "\"center\":" + ArchitectureArgs.vec("Spiral: the bottom of the centre column; the first step is at this y.")
						+ ",\"height\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":128,"
						+ "\"description\":\"Spiral: the number of steps (required for spiral), which is also how many "
						+ "blocks it climbs.\"},"
						+ "\"radius\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":3,\"default\":1,"
						+ "\"description\":\"Spiral: how far the steps are from the centre column; one turn is 8 x "
						+ "radius steps. Default 1.\"},"
						+ "\"clockwise\":{\"type\":\"boolean\",\"default\":true,\"description\":\"Spiral: climbs "
						+ "clockwise seen from above (north up). Default true.\"},"
						+ "\"start\":{\"type\":\"string\",\"enum\":[\"north\",\"south\",\"east\",\"west\"],"
						+ "\"default\":\"south\",\"description\":\"Spiral: the side of the ring where the first step "
						+ "is, in its middle. Default south.\"},"
						+ "\"pillar\":{\"type\":\"string\",\"description\":\"Spiral: block for the centre column over "
						+ "the whole height, e.g. minecraft:stone_bricks.\"},"
						+ "\"support\":{\"type\":\"string\",\"description\":\"Block filled under every step down to "
						+ "solid ground, e.g. minecraft:cobblestone. Needs support_depth.\"},"
						+ "\"support_depth\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":64,\"default\":0,"
						+ "\"description\":\"How many blocks the support may go down under each step; it stops at the "
						+ "first solid block. Default 0: no support.\"}"
						+ "},\"required\":[\"block\"]}");
	}

	@Override
	protected String run(JsonObject a) {
		// Stripping and lower-casing lets " Spiral " match the spiral case; any other text reaches
		// the default branch.
		String kind = ToolArgs.optString(a, "kind", "straight").strip().toLowerCase(Locale.ROOT);
		BlockState block = BlockIds.parseState(ToolArgs.string(a, "block"));
		// The check runs on the parsed state, and the message repeats the raw argument so the
		// caller sees exactly what was sent.
		if (!ArchitectureArgs.isStairs(block)) {
			throw new ToolException("block must be a stairs block (an id ending in _stairs, such as minecraft:oak_stairs), got "
					+ ToolArgs.string(a, "block") + ".");
		}
		BlockState support = ArchitectureArgs.optBlock(a, "support");
		int supportDepth = ArchitectureArgs.range(a, "support_depth", 0, 0, 64);
		// Together with the next check, this makes support and support_depth both-or-neither; the
		// default depth of 0 means no support.
		if (support != null && supportDepth == 0) {
			throw new ToolException("support needs support_depth (1-64): how many blocks it may go down under each"
					+ " step. It stops at the first solid block, so 16 is a good value.");
		}
		if (support == null && supportDepth > 0) {
			throw new ToolException("support_depth needs a support block, e.g. minecraft:cobblestone.");
		}
		List<Staircases.Cell> plan;
		String what;
		BlockState railing = null;
		BlockState pillar = null;
		switch (kind) {
			case "straight" -> {
				// Height is rejected only when steps is absent, so a call giving both carries on
				// and ignores height.
				if (!ArchitectureArgs.given(a, "steps") && ArchitectureArgs.given(a, "height")) {
					throw new ToolException("A straight staircase counts 'steps'; 'height' is for kind spiral.");
				}
				Vec3i from = ToolArgs.vec(a, "from");
				Cardinal direction = ArchitectureArgs.cardinal(a, "direction", null);
				int steps = ArchitectureArgs.required(a, "steps", 1, 64);
				int width = ArchitectureArgs.range(a, "width", 1, 1, 9);
				railing = ArchitectureArgs.optBlock(a, "railing");
				int headroom = ArchitectureArgs.range(a, "headroom", 0, 0, 6);
				// The railing is passed only as a flag; Staircases plans RAILING cells, and the
				// actual block is substituted when the plan is written.
				plan = Staircases.straight(from, direction, steps, width, railing != null, headroom);
				what = "a straight staircase of " + steps + " steps climbing " + direction.name().toLowerCase(Locale.ROOT)
						+ (width > 1 ? ", " + width + " wide" : "");
			}
			case "spiral" -> {
				if (!ArchitectureArgs.given(a, "height") && ArchitectureArgs.given(a, "steps")) {
					throw new ToolException("A spiral staircase counts 'height' (its number of steps); 'steps' is for kind straight.");
				}
				// Railing is rejected outright here, while a straight call never reads pillar and
				// so ignores it.
				if (ArchitectureArgs.given(a, "railing")) {
					throw new ToolException("railing only applies to kind straight.");
				}
				Vec3i center = ToolArgs.vec(a, "center");
				int height = ArchitectureArgs.required(a, "height", 1, 128);
				int radius = ArchitectureArgs.range(a, "radius", 1, 1, 3);
				boolean clockwise = ToolArgs.optBool(a, "clockwise", true);
				Cardinal start = ArchitectureArgs.cardinal(a, "start", Cardinal.SOUTH);
				pillar = ArchitectureArgs.optBlock(a, "pillar");
				// Spiral headroom defaults to 2 and stops at 4, unlike straight, where the default
				// is 0 and the limit 6.
				int headroom = ArchitectureArgs.range(a, "headroom", 2, 0, 4);
				plan = Staircases.spiral(center, height, radius, clockwise, start, pillar != null, headroom);
				what = "a " + (clockwise ? "clockwise" : "counter-clockwise") + " spiral staircase of " + height
						+ " steps around x=" + center.x() + " z=" + center.z() + " (radius " + radius + ")";
			}
			default -> throw new ToolException("Unknown kind '" + kind + "'. Use straight or spiral.");
		}
		// railing and pillar are assigned inside the switch, so they are not effectively final;
		// these copies let the edit lambda capture them.
		BlockState rail = railing;
		BlockState column = pillar;
		List<Vec3i> planned = new ArrayList<>(plan.size());
		// Only STEP cells raise top, so railing, pillar or headroom air above the last step
		// doesn't change the reported top-step height.
		int top = Integer.MIN_VALUE;
		for (Staircases.Cell c : plan) {
			planned.add(c.pos());
			if (c.part() == Staircases.Part.STEP) {
				top = Math.max(top, c.pos().y());
			}
		}
		int topStep = top;
		return world.edit("stairs", ed -> {
			// The box covers only planned cells; support cells below them are added later and are
			// not part of this requirement.
			ed.requireBox(bounds(planned));
			// The solid test treats anything below the level's minimum y as solid, so a support
			// column stops at the world bottom even where no solid block is found.
			List<Vec3i> under = support == null ? List.of()
					: Staircases.support(plan, supportDepth,
							point -> point.y() < ed.level().getMinY() || ArchitectureArgs.solid(ed.get(ToolArgs.pos(point))));
			if (ed.zone().isPresent()) {
				// Support points outside the writable zone are dropped without error, while plan
				// cells are never filtered here.
				under = under.stream().filter(point -> ed.mayWrite(ToolArgs.pos(point))).toList();
			}
			// Every plan cell counts, AIR cells included, so headroom clearing uses the limit just
			// as placed blocks do. The check comes before consume and before any set, so an
			// oversized build fails without changing the world.
			long n = plan.size() + under.size();
			ed.budget().check(n);
			ed.budget().consume(n);
			for (Staircases.Cell cell : plan) {
				BlockPos pos = ToolArgs.pos(cell.pos());
				// Steps take their facing from the cell and always get the STRAIGHT shape; the
				// other parts use the states chosen in run.
				BlockState state = switch (cell.part()) {
					case STEP -> ArchitectureArgs.stair(block, cell.facing(), StairShape.STRAIGHT);
					case RAILING -> rail;
					case PILLAR -> column;
					case AIR -> Blocks.AIR.defaultBlockState();
				};
				ed.set(pos, state);
			}
			// Support is placed after the plan; it stops above planned cells, so it never
			// overwrites one.
			for (Vec3i p : under) {
				ed.set(ToolArgs.pos(p), support);
			}
			// The extent in the reply covers both the plan and the support, unlike the box
			// required at the start.
			List<Vec3i> all = new ArrayList<>(planned);
			all.addAll(under);
			return "Built " + what + ", top step at y=" + topStep + ", "
					+ ArchitectureArgs.where(bounds(all))
					+ (under.isEmpty() ? "" : ", with " + under.size() + " support blocks")
					+ ". Limit left: " + ed.budget().remaining() + ".";
		});
	}

	/**
	 * Returns the smallest axis-aligned box holding every point; for example, (0,65,0) and
	 * (2,64,-1) give min (0,64,-1) and max (2,65,0). The scan starts from element 0, so an empty
	 * list fails on get(0).
	 */
	static Box bounds(List<Vec3i> points) {
		Vec3i min = points.get(0);
		Vec3i max = points.get(0);
		for (Vec3i p : points) {
			min = new Vec3i(Math.min(min.x(), p.x()), Math.min(min.y(), p.y()), Math.min(min.z(), p.z()));
			max = new Vec3i(Math.max(max.x(), p.x()), Math.max(max.y(), p.y()), Math.max(max.z(), p.z()));
		}
		return new Box(min, max);
	}
}
