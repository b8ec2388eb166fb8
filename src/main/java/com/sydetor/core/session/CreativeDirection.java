/*
 * Builds a randomized creative direction for one build, as text for the model plus its separate
 * parts. forSeed seeds a single SplittableRandom, draws one entry from each of the seven string
 * tables in a fixed order, and redraws the light or the character when it clashes with the lens or
 * story already drawn. It then draws three numeric targets and formats everything into one text
 * block. The coherence rules compare the drawn strings with equals against the named constants, so
 * each constant is both a table entry and a rule key. Changing any table's contents or order, or
 * the order of draws, changes what an existing seed yields.
 */
package com.sydetor.core.session;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SplittableRandom;

/**
 * A different creative direction for every build, drawn from a seed.
 *
 * <p>These tables push the model away from the same few safe ideas, so two builds of the same thing
 * do not come out alike, while each listed choice stays a familiar architectural idea.
 */
public final class CreativeDirection {
	// The mood buckets the coherence rules talk about — one string each so the rules can refer to them.
	static final String RUIN_LENS = "an ancient ruin reclaimed by nature: broken walls, fallen stones, roots and moss";
	/**
	 * Both decay markers are checked in forSeed: if the drawn lens is RUIN_LENS or the drawn story
	 * is this one, the build counts as decayed.
	 */
	static final String ABANDONED_STORY = "the place was abandoned decades ago: broken windows, overgrowth, a rusty gate";
	/**
	 * PRISTINE and MAINTAINED sit in CHARACTERS and make up FRESH_CHARACTERS, so editing either
	 * text changes the table entry and the rule together.
	 */
	static final String PRISTINE = "pristine and crisp, brand new, no decay: keep every edge clean";
	static final String MAINTAINED = "carefully maintained: fresh coloured accents and tidy gardens";
	/** The characters that contradict a ruined or abandoned build. */
	static final Set<String> FRESH_CHARACTERS = Set.of(PRISTINE, MAINTAINED);
	/**
	 * This is the only light with a condition: forSeed keeps it only when the drawn lens is in
	 * MODERN_LENSES and otherwise redraws.
	 */
	static final String MODERN_LIGHT = "restrained modern lighting: end_rod lines and light strips of sea_lantern behind glass";
	// The lenses that are allowed to light a build like a modern building would.
	static final String ART_DECO = "elegant Art Deco geometry: stepped setbacks, vertical fins, gilded accents";
	/**
	 * Brutalist, solarpunk and industrial are named constants only because MODERN_LENSES needs
	 * them; their strings also appear in LENSES through these same references.
	 */
	static final String BRUTALIST = "Brutalist massing softened by greenery: board-formed concrete, deep recesses, climbing plants";
	static final String SOLARPUNK = "solarpunk optimism: living roofs, glass, copper, wind vanes, vines on every ledge";
	static final String INDUSTRIAL = "industrial-age brick and iron: sawtooth roofs, big arched windows, chimneys, catwalks";
	/**
	 * Set.of tests membership with equals, so a lens added here only takes effect if the same
	 * string is also in LENSES.
	 */
	static final Set<String> MODERN_LENSES = Set.of(ART_DECO, BRUTALIST, SOLARPUNK, INDUSTRIAL);

	/**
	 * The first table drawn; pick uses r.nextInt(size), so inserting or removing an entry shifts
	 * which lens every later index maps to for the same seed.
	 */
	static final List<String> LENSES = List.of(
			"weathered medieval craftsmanship: timber framing, rough stone, honest joinery",
			ART_DECO,
			"sun-baked Mediterranean village charm: whitewashed walls, terracotta roofs, blue shutters",
			"Nordic longhouse practicality: heavy timber, steep roofs, turf and stone",
			"Moorish patterns: horseshoe arches, bands of tilework, inner courtyards",
			"Victorian ornament: bay windows, fish-scale roofs, iron railings, tall chimneys",
			BRUTALIST,
			"Edo-period restraint: low roofs, deep eaves, wooden lattices, quiet gardens",
			"colonial verandas: columns, louvred shutters, wide porches, hipped roofs",
			"Gothic verticality: pointed arches, buttresses, tracery, tall narrow openings",
			"Renaissance symmetry: loggias, pilasters, balanced windows, a calm skyline",
			INDUSTRIAL,
			SOLARPUNK,
			RUIN_LENS,
			"desert-fortress adobe: thick rounded walls, small deep windows, flat roofs with parapets",
			"alpine chalet: deep overhanging eaves, carved balconies, a stone base, stacked woodpiles",
			"baroque drama: bulging facades, pediments, gilded details, a grand entrance",
			"rustic farmstead: asymmetrical outbuildings, fences, lean-tos and honest repairs");

	/**
	 * Materials are drawn second and no rule checks them against the other picks. Block names are
	 * given in their underscore form, as the model is to place them.
	 */
	static final List<String> MATERIALS = List.of(
			"warm sandstone, terracotta, dark_oak_planks and copper accents (cut_copper, copper_block)",
			"cool deepslate_bricks, tuff_bricks, stone_bricks and spruce_planks with light_blue_stained_glass",
			"earthy mud_bricks, packed_mud, spruce_log, moss_block and brown_terracotta",
			"bright white_concrete, quartz_block, smooth_stone, oak_planks warmth and black_concrete frames",
			"red bricks, stone_bricks, dark_oak_log beams and a deepslate_tiles roof",
			"cherry_planks, bamboo_planks, stripped_bamboo_block, white_concrete walls and a deepslate_tiles roof",
			"weathered copper: oxidized_cut_copper, weathered_cut_copper, copper_block, polished_andesite and dark_oak_planks",
			"pale birch_planks, birch_log, white_wool accents, a stone_bricks plinth and a red_terracotta roof",
			"blackstone, polished_blackstone_bricks, crimson_planks and gold_block details",
			"sun-bleached sandstone, cut_sandstone, smooth_sandstone, acacia_planks and orange_terracotta",
			"mossy_stone_bricks, mossy_cobblestone, spruce_log, moss_block and vine",
			"prismarine_bricks, dark_prismarine, sea_lantern, oxidized_copper and white_stained_glass",
			"purpur_block, amethyst_block, end_stone_bricks, cherry_planks and glowstone",
			"granite, polished_granite, andesite, stone_bricks, jungle_planks and flowering_azalea_leaves",
			"quartz_bricks, smooth_quartz, polished_diorite, birch_planks and gold_block accents",
			"banded terracotta: yellow_terracotta, orange_terracotta, brown_terracotta, white_terracotta and spruce_planks");

	/**
	 * Silhouettes are drawn third and pass through unfiltered; the aspect, storeys and dominance
	 * numbers are drawn independently of them.
	 */
	static final List<String> SILHOUETTES = List.of(
			"an asymmetric composition: one dominant tower or volume off-centre, lower wings stepping away from it",
			"stepped terraces that follow the slope of the land",
			"a cantilevered volume floating over a recessed base",
			"a central courtyard enclosed by wings of different heights",
			"a tall narrow landmark rising from a low, wide base",
			"a long, low horizontal composition with a single vertical accent",
			"a rounded plan built from cylinders and half domes instead of boxes",
			"twin volumes joined by a bridge or a gallery",
			"a slightly crooked, organic lean: towers that are not perfectly vertical, roofs that sag a little",
			"an L-shaped plan wrapping around a garden",
			"a cluster of connected buildings of different sizes, like a small complex that grew over time",
			"a stacked silhouette: each floor smaller than the one below, with balconies on the setbacks",
			"a radial composition around a central feature",
			"a split-level composition: floors offset by half a storey with outdoor stairs between them");

	/**
	 * Signatures are drawn fourth with no coherence rule.
	 */
	static final List<String> SIGNATURES = List.of(
			"a hidden garden courtyard",
			"a rooftop terrace with a pergola",
			"a grand entrance stair flanked by statues",
			"a fountain or waterfall feeding a small pond",
			"a bell or clock tower",
			"a greenhouse of glass and iron",
			"a lantern-lit pier or jetty",
			"an observatory dome with a telescope",
			"a working-looking windmill or waterwheel",
			"an orchard or terraced vegetable beds",
			"a crooked chimney trailing smoke from a campfire",
			"a stained-glass rose window in jewel colours",
			"a library with a spiral staircase",
			"a forge with glowing lava and an anvil",
			"an arched gate or bridge that visitors walk through",
			"a lookout balcony with a view over the landscape",
			"a hanging garden with vines draping from the upper floors");

	/**
	 * Stories are drawn fifth, before light; ABANDONED_STORY is the entry that feeds the decay
	 * rule.
	 */
	static final List<String> STORIES = List.of(
			"the owner is a retired sea captain: ropes, barrels, a ship's wheel, maps",
			"a family of beekeepers lives and works here: hives, honey barrels, flower beds",
			"an eccentric alchemist's home: cauldrons, shelves of potions, odd instruments",
			"a royal observatory in a remote place: instruments, star charts, a quiet night sky",
			"a smugglers' hideout dressed as an innocent house: hidden doors and cellars",
			"a scholars' retreat: bookshelves everywhere, reading nooks, lecterns",
			"a festival is being prepared: banners, lanterns, long tables, hay bales",
			"winter is coming: stacked firewood, covered stores, smoke from every chimney",
			ABANDONED_STORY,
			"a busy trade hub: carts, crates, scales, notice boards, market stalls",
			"an artist's studio: easels, big north-facing windows, scattered paints",
			"a hunters' lodge: trophies, a long table, drying racks, a hearth",
			"a gardener's pride: patterned flower beds, trained fruit trees on the walls, tool sheds",
			"a lighthouse keeper's quiet life: lamps, a logbook, a rowing boat");

	/**
	 * Lights are drawn sixth. Every entry but MODERN_LIGHT is accepted for any lens, so the redraw
	 * loop in forSeed always has somewhere to end.
	 */
	static final List<String> LIGHTS = List.of(
			"golden-hour warmth: lanterns and amber accents",
			"moonlit cool whites: sea_lantern and soul_lantern against dark stone",
			"candlelit interior glow with hidden light under carpets and behind trapdoors",
			"bold coloured stained glass that glows like jewels",
			MODERN_LIGHT,
			"lived-in village light: lanterns on brackets, lit windows, braziers in the squares",
			"firelight: campfires, fireplaces, forge glow, shroomlight accents",
			"soft diffuse light: glowstone hidden in ceilings and pearlescent_froglight as warm accents");

	/**
	 * Characters are drawn last among the strings. For a decayed build the two fresh entries are
	 * rejected and the other six can still be drawn, so the redraw loop can end.
	 */
	static final List<String> CHARACTERS = List.of(
			"age the lower walls: a darker plinth, moss, cracks",
			"patched repairs and slightly uneven rooflines",
			PRISTINE,
			"vines on one facade and flower boxes on another",
			"worn paths where people walk: packed dirt, scattered gravel",
			"salt-weathered and sun-bleached on the exposed side",
			"after a recent storm: a few missing roof tiles, a leaning fence, puddles",
			MAINTAINED);

	/**
	 * One seed's creative direction, kept in its parts as well as in its finished text.
	 */
	public record Direction(
			String lens, String materials, String silhouette, String signature, String story,
			String light, String character,
			/** Plan length relative to width, 1.0..2.4. */
			double aspect,
			/** How many storeys a tall construction should have, 1..5. */
			int storeys,
			/** How much taller the tallest feature should be than the main roof, 1.3..2.6. */
			double dominance,
			/** The block the model receives, word for word. */
			String text) {}

	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private CreativeDirection() {}

	/**
	 * The direction for one seed. Every pick comes from the same seeded generator, so the same seed
	 * always yields the same direction.
	 */
	public static Direction forSeed(long seed) {
		// Every later draw, including the redraws, consumes this one generator in sequence, which
		// is what ties the whole Direction to the seed.
		SplittableRandom r = new SplittableRandom(seed);
		String lens = pick(r, LENSES);
		String materials = pick(r, MATERIALS);
		String silhouette = pick(r, SILHOUETTES);
		String signature = pick(r, SIGNATURES);
		String story = pick(r, STORIES);
		String light = pick(r, LIGHTS);
		// Each redraw consumes another value from r, so a rejection also shifts the numbers drawn
		// afterwards. For example, a Gothic lens with MODERN_LIGHT redraws until some other light
		// appears.
		while (light.equals(MODERN_LIGHT) && !MODERN_LENSES.contains(lens))
			light = pick(r, LIGHTS);
		// Computed only after the story is drawn, since the story is one of its two inputs.
		boolean decayed = lens.equals(RUIN_LENS) || story.equals(ABANDONED_STORY);
		String character = pick(r, CHARACTERS);
		// Only decayed builds filter characters; a non-decayed build keeps whatever was drawn,
		// PRISTINE included.
		while (decayed && FRESH_CHARACTERS.contains(character))
			character = pick(r, CHARACTERS);
		// Drawn in a fixed order on purpose: reordering these calls would change the direction an
		// unchanged seed produces.
		double aspect = Math.round((1.0 + r.nextDouble() * 1.4) * 10) / 10.0;
		// nextInt(5) gives 0..4, so storeys falls in 1..5. Aspect is 1.0 plus nextDouble times
		// 1.4, rounded to a tenth; a draw of 0.5 gives 1.7.
		int storeys = 1 + r.nextInt(5);
		// 1.3 plus a value in [0,1) times 1.3, rounded to one decimal, gives 1.3..2.6. A draw of
		// 0.5 gives 1.95, which Math.round(19.5) turns into 20 and so 2.0.
		double dominance = Math.round((1.3 + r.nextDouble() * 1.3) * 10) / 10.0;
		// The preamble tells the model that the player's request and any build it continues take
		// precedence over this direction. Locale.ROOT keeps the decimal point a dot whatever the
		// default locale is, so the ratio reads "1:1.7" everywhere.
		String text = "Creative direction for THIS build (it is drawn at random for each request, so "
				+ "that no two builds look alike). Use it as inspiration where it suits what the player "
				+ "asked for; the player's words always win, and if a line contradicts the request, "
				+ "ignore that line. If the request continues or extends a build from earlier in this "
				+ "conversation (an interior, a garden, an extension, a repair), keep that build's own "
				+ "style and ignore this direction."
				+ "\n- Cultural lens: " + lens
				+ "\n- Materials mood: " + materials
				+ "\n- Silhouette: " + silhouette
				+ "\n- Signature feature: " + signature
				+ "\n- Story detail: " + story
				+ "\n- Light: " + light
				+ "\n- Character: " + character
				+ "\n" + String.format(Locale.ROOT,
						"- Numbers to start from (adapt them to the subject, ignore them for subjects with a fixed shape):"
								+ " footprint ratio about 1:%.1f, about %d storeys, tallest feature about %.1f times the main roof height.",
						aspect, storeys, dominance);
		// The parts are returned alongside the text, so callers can read individual choices
		// without parsing the formatted block.
		return new Direction(lens, materials, silhouette, signature, story, light, character,
				aspect, storeys, dominance, text);
	}

	private static String pick(SplittableRandom r, List<String> list) {
		// nextInt(bound) is uniform over 0..size-1, so every entry in a table is equally likely;
		// each table here is non-empty, so the bound is valid.
		return list.get(r.nextInt(list.size()));
	}
}
