/*
 * Static helpers read typed values out of a Gson JsonObject. Optional keys that are absent or JSON
 * null return their default. Missing required keys and wrongly typed values throw ToolException
 * naming the key or its dotted path.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.ToolException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;

/**
 * Typed accessors that turn malformed JSON arguments into {@link ToolException}s naming the
 * offending key.
 */
final class ToolArgs {

	private ToolArgs() {
	}

	/**
	 * An explicit JSON null is treated the same as a missing key.
	 */
	static JsonObject object(JsonObject a, String key) {
		JsonElement e = a.get(key);
		if (e == null || e.isJsonNull()) {
			throw new ToolException("Missing required argument '" + key + "'.");
		}
		if (!e.isJsonObject()) {
			throw new ToolException("Argument '" + key + "' must be an object.");
		}
		return e.getAsJsonObject();
	}

	/** Reads {@code key} as an int; {@code path} names the full dotted path for error messages. */
	static int integer(JsonObject o, String key, String path) {
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) throw new ToolException("Missing required argument '" + path + "'.");
		return toInt(e, path);
	}

	static int optInt(JsonObject a, String key, int def) {
		JsonElement e = a.get(key);
		if (e == null || e.isJsonNull()) return def;
		return toInt(e, key);
	}

	/**
	 * Accepts any JSON number that is whole and within int range: 3.0 gives 3, while 3.5 and 1e10
	 * are rejected.
	 */
	private static int toInt(JsonElement e, String path) {
		if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
			throw new ToolException("Argument '" + path + "' must be an integer.");
		}
		double d = e.getAsDouble();
		if (d != Math.rint(d) || d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) {
			throw new ToolException("Argument '" + path + "' must be an integer, got " + e.getAsString() + ".");
		}
		return (int) d;
	}

	/**
	 * Errors name nested paths such as from.x, so a caller can see which coordinate is wrong.
	 */
	static Vec3i vec(JsonObject a, String key) {
		JsonObject v = object(a, key);
		return new Vec3i(integer(v, "x", key + ".x"), integer(v, "y", key + ".y"), integer(v, "z", key + ".z"));
	}

	/**
	 * Any JSON primitive is accepted, so numbers and booleans come back as their text.
	 */
	static String string(JsonObject a, String key) {
		JsonElement e = a.get(key);
		if (e == null || e.isJsonNull()) throw new ToolException("Missing required argument '" + key + "'.");
		if (!e.isJsonPrimitive()) throw new ToolException("Argument '" + key + "' must be a string.");
		return e.getAsString();
	}

	/**
	 * Unlike string, this skips the primitive check, so a non-primitive value is handed straight
	 * to Gson's getAsString.
	 */
	static String optString(JsonObject a, String key, String def) {
		JsonElement e = a.get(key);
		return (e == null || e.isJsonNull()) ? def : e.getAsString();
	}

	/**
	 * Only JSON booleans are accepted; the string "true" is rejected.
	 */
	static boolean optBool(JsonObject a, String key, boolean def) {
		JsonElement e = a.get(key);
		if (e == null || e.isJsonNull()) return def;
		if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
			throw new ToolException("Argument '" + key + "' must be true or false.");
		}
		return e.getAsBoolean();
	}

	static BlockPos pos(Vec3i v) {
		return new BlockPos(v.x(), v.y(), v.z());
	}
}
