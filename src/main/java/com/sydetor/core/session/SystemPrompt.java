package com.sydetor.core.session;

import com.sydetor.core.settings.Detail;
import com.sydetor.core.zone.Zone;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Composition of the system prompt.
 *
 * <p>The prompt lives as UTF-8 text under {@code assets/sydetor/prompts/} rather than as a string
 * literal.
 */
public final class SystemPrompt {

  private static final String DIR = "/assets/sydetor/prompts/";

  // Last-ditch only: used when the system prompt resource is missing, so a missing resource costs
  // quality rather than taking the build down.
  private static final String FALLBACK =
      "You build inside the player's Minecraft world by calling tools. "
          + "Call player_info first, prefer fill and shape over place_blocks, respect the block limit, "
          + "keep narration short.";

  // Read once and keyed by resource name.
  private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

  private SystemPrompt() {
  }

  /**
   * The base prompt followed by the style catalogue, if present; the fallback if the base prompt is
   * missing.
   */
  public static String load() {
    String text = read("system");
    if (text.isEmpty()) {
      return FALLBACK;
    }
    String styles = read("styles");
    return styles.isEmpty() ? text : text + "\n\n" + styles;
  }

  public static String compose(Detail detail, int limit) {
    return compose(detail, limit, null);
  }

  public static String compose(Detail detail, int limit, Long seed) {
    return compose(detail, limit, seed, null);
  }

  /** The full prompt: base, detail level, creative direction, zone, then the block limit. */
  public static String compose(Detail detail, int limit, Long seed, Zone zone) {
    // Clamped to 1 through 100,000, so zero or a negative limit still declares one block.
    int n = Math.max(1, Math.min(100_000, limit));
    // The detail section is appended even if its resource is missing, leaving a blank separator.
    StringBuilder out = new StringBuilder(load())
        .append("\n\n").append(read("detail-" + detail.key()));
    // The seed picks a creative direction, except for the quick detail level.
    if (seed != null && detail != Detail.RAPIDE) {
      // The same seed always selects the same direction.
      out.append("\n\n").append(CreativeDirection.forSeed(seed).text());
    }
    // The selection comes after the creative direction.
    if (zone != null) {
      out.append("\n\n").append(zone.promptSection());
    }
    // The limit is always last, after base, detail, direction and zone.
    return out
        .append("\n\nBlock limit for this build: ").append(n)
        .append(" blocks in total, across all tool calls. Size the build to fit it.")
        .toString();
  }

  private static String read(String name) {
    // Missing resources are cached as empty too, so absence is detected once and never retried.
    return CACHE.computeIfAbsent(name, n -> {
      try (InputStream in = SystemPrompt.class.getResourceAsStream(DIR + n + ".txt")) {
        // Stripped so the sections join with exactly one blank line between them.
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).strip();
      } catch (IOException e) {
        return "";
      }
    });
  }
}
