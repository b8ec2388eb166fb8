/*
 * Surveys the ground of a horizontal area by sampling columns on a grid and returning the results
 * as JSON. Each sample records its ground height, surface block id and whether the top block holds
 * fluid. run checks the span and the step first. Inside one world edit it loads the area and fills
 * three parallel grids indexed [row][col], with rows running along z and columns along x. It then
 * builds a surface legend ordered by frequency and hands the height and water grids to Terrain for
 * stats and an optional flattest-site search. Columns with no reading keep Integer.MIN_VALUE and
 * null, which come out as JSON null and '.'.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Terrain;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Ground survey of a live area: a height grid, a surface key, summary stats and an optional building site. */
final class SurveyTerrainTool extends GameTool {

	/** Largest square the survey will map in one call. */
	static final int MAX_SPAN = 256;
	/** The grid handed back is at most this many samples along each axis. */
	static final int MAX_SAMPLES_PER_AXIS = 64;
	/** When no {@code step} is given, the survey samples about this many columns per axis. */
	static final int AUTO_SAMPLES_PER_AXIS = 32;

	SurveyTerrainTool(WorldSession world) {
		super(world, "survey_terrain", """
				Maps the ground of an area (only the x and z of min and max matter, at most 256 blocks across): the \
				height of the top ground block of each column (trees are looked through), what the ground is made of, \
				and whether it is water. 'heights' has one row per z (north to south) and one number per x (west to \
				east), sampled every 'step' blocks. Also gives the lowest, highest and average ground height. With \
				'site' it finds the flattest dry spot for a footprint of that width (x) and depth (z). Use it before \
				building to place a build on good ground; then use flatten to level it.""",
				"{\"type\":\"object\",\"properties\":{"
						+ "\"min\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},"
						+ "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"y\",\"z\"]},"
						+ "\"max\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},"
						+ "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"y\",\"z\"]},"
						+ "\"step\":{\"type\":\"integer\",\"description\":\"Sample every Nth column (default: about "
						+ AUTO_SAMPLES_PER_AXIS + " samples across).\"},"
						+ "\"site\":{\"type\":\"object\",\"properties\":{\"width\":{\"type\":\"integer\"},"
						+ "\"depth\":{\"type\":\"integer\"}},\"required\":[\"width\",\"depth\"]}},"
						+ "\"required\":[\"min\",\"max\"]}");
	}

	@Override
	protected String run(JsonObject a) {
		Box area = Box.of(ToolArgs.vec(a, "min"), ToolArgs.vec(a, "max"));
		long width = area.sizeX();
		long depth = area.sizeZ();
		if (width > MAX_SPAN || depth > MAX_SPAN) {
			throw new ToolException("The area is " + width + " x " + depth + " blocks;"
					+ " survey at most " + MAX_SPAN + " x " + MAX_SPAN + ".");
		}
		int longest = (int) Math.max(width, depth);
		int requested = ToolArgs.optInt(a, "step", 0);
		// 0, the default, means automatic; negative values and values over MAX_SPAN are rejected.
		if (requested < 0 || requested > MAX_SPAN) {
			throw new ToolException("step must be between 1 and " + MAX_SPAN + ".");
		}
		// For example, an area 200 wide with no step gives ceilDiv(200,32)=7, and then max(7,
		// ceilDiv(200,64)=4) keeps 7. Asking for step 1 on the same area is raised to 4, so no
		// axis exceeds 64 samples.
		int step = requested > 0 ? requested : Math.max(1, ceilDiv(longest, AUTO_SAMPLES_PER_AXIS));
		step = Math.max(step, ceilDiv(longest, MAX_SAMPLES_PER_AXIS));
		final int stepUsed = step;
		// A partial last cell still gets a sample; since (cols-1)*step < width, every sample lies
		// inside the area.
		int cols = ceilDiv((int) width, step);
		int rows = ceilDiv((int) depth, step);
		int siteW = 0;
		int siteD = 0;
		// A missing or JSON null site leaves siteW at 0, which later means no site search.
		if (a.has("site") && !a.get("site").isJsonNull()) {
			JsonObject site = ToolArgs.object(a, "site");
			siteW = ToolArgs.integer(site, "width", "site.width");
			siteD = ToolArgs.integer(site, "depth", "site.depth");
			if (siteW < 1 || siteD < 1) {
				throw new ToolException("site.width and site.depth must be at least 1.");
			}
		}
		int sw = siteW;
		int sd = siteD;
		return world.edit("survey", ed -> {
			ServerLevel level = ed.level();
			// Columns can still be unloaded after this call, and the isLoaded check below skips
			// them.
			ed.loadWithinReach(area);
			int[][] heights = new int[rows][cols];
			boolean[][] water = new boolean[rows][cols];
			String[][] surface = new String[rows][cols];
			int waterColumns = 0;
			int treeColumns = 0;
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					int x = area.min().x() + c * stepUsed;
					int z = area.min().z() + r * stepUsed;
					// The sentinel is set first so that each continue below leaves the column
					// marked as having no reading.
					heights[r][c] = Integer.MIN_VALUE;
					if (!level.isLoaded(new BlockPos(x, level.getMinY(), z))) {
						continue;
					}
					// The heightmap gives the y just above the top motion-blocking, non-leaf
					// block, so subtracting 1 gives that block itself.
					int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
					if (y < level.getMinY()) {
						continue;
					}
					BlockState state = level.getBlockState(new BlockPos(x, y, z));
					// Water is judged on the top block, before any descent through a tree, and any
					// non-empty fluid state counts.
					boolean isWater = !state.getFluidState().isEmpty();
					// A surface of leaves or logs means a tree; its ground is what is under the trunk.
					boolean tree = false;
					// The loop steps down through logs and leaves and stops at the minimum y, so
					// even a column made wholly of logs ends.
					while (y > level.getMinY() && (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES))) {
						tree = true;
						y--;
						state = level.getBlockState(new BlockPos(x, y, z));
					}
					heights[r][c] = y;
					water[r][c] = isWater;
					surface[r][c] = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
					if (isWater) {
						waterColumns++;
					}
					if (tree) {
						treeColumns++;
					}
				}
			}
			// Surface legend: most frequent key first, single letters a-z for the map.
			Map<String, Integer> counts = new HashMap<>();
			for (String[] row : surface) {
				for (String id : row) {
					if (id != null) {
						counts.merge(id, 1, Integer::sum);
					}
				}
			}
			List<String> legendOrder = new ArrayList<>(counts.keySet());
			// Sorts by descending count. Ties keep the HashMap's order, which is not fixed, so
			// equally common blocks may swap letters between calls.
			legendOrder.sort((left, right) -> counts.get(right) - counts.get(left));

			JsonObject o = new JsonObject();
			JsonObject origin = new JsonObject();
			origin.addProperty("x", area.min().x());
			origin.addProperty("z", area.min().z());
			o.add("origin", origin);
			o.addProperty("step", stepUsed);
			o.addProperty("columns", cols);
			o.addProperty("rows", rows);
			// One row per z (north to south), one number per x (west to east); JSON null where a column has no ground reading.
			JsonArray hs = new JsonArray();
			JsonArray surfaceRows = new JsonArray();
			for (int r = 0; r < rows; r++) {
				JsonArray row = new JsonArray();
				StringBuilder letters = new StringBuilder();
				for (int c = 0; c < cols; c++) {
					row.add(heights[r][c] == Integer.MIN_VALUE ? JsonNull.INSTANCE
							: new JsonPrimitive(heights[r][c]));
					if (surface[r][c] == null) {
						letters.append('.');
					} else {
						int i = legendOrder.indexOf(surface[r][c]);
						// Ids past the 26th most frequent print as '?' and are absent from the
						// legend.
						letters.append(i < 26 ? (char) ('a' + i) : '?');
					}
				}
				hs.add(row);
				surfaceRows.add(letters.toString());
			}
			o.add("heights", hs);
			o.add("surface", surfaceRows);
			JsonObject legend = new JsonObject();
			for (int i = 0; i < Math.min(26, legendOrder.size()); i++) {
				legend.addProperty(String.valueOf((char) ('a' + i)), legendOrder.get(i));
			}
			o.add("legend", legend);
			Terrain.Stats stats = Terrain.stats(heights);
			if (stats != null) {
				JsonObject st = new JsonObject();
				st.addProperty("min", stats.min());
				st.addProperty("max", stats.max());
				// Rounds to one decimal: a mean of 64.26 becomes 642.6, rounds to 643, and gives
				// 64.3.
				st.addProperty("mean", Math.round(stats.mean() * 10.0) / 10.0);
				st.addProperty("range", stats.range());
				o.add("ground", st);
			}
			o.addProperty("water_columns", waterColumns);
			o.addProperty("tree_columns", treeColumns);
			if (sw > 0) {
				// The footprint is converted from blocks to samples, with depth given first as
				// rows and width as columns; for example, width 10 at step 4 spans 3 columns.
				Terrain.Site site = Terrain.flattestSite(heights, water,
						ceilDiv(sd, stepUsed), ceilDiv(sw, stepUsed));
				if (site == null) {
					o.addProperty("site", "none: no dry, loaded spot of " + sw + " x " + sd
							+ " fits in the surveyed area");
				} else {
					JsonObject s = new JsonObject();
					// The site's grid cell is mapped back to the block coordinates of its first
					// sample.
					s.addProperty("x", area.min().x() + site.col() * stepUsed);
					s.addProperty("z", area.min().z() + site.row() * stepUsed);
					s.addProperty("width", sw);
					s.addProperty("depth", sd);
					s.addProperty("ground_y", site.medianHeight());
					s.addProperty("max_deviation", site.maxDeviation());
					o.add("site", s);
				}
			}
			return o.toString();
		});
	}

	/**
	 * Rounds up for a positive b and a non-negative a; for example, ceilDiv(200,32) is 231/32 = 7.
	 */
	private static int ceilDiv(int a, int b) {
		return (a + b - 1) / b;
	}
}
