package com.sydetor.game;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.Supplier;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The world started as the program starts it, and the tools called over HTTP with the runtime's endpoint and token. */
public final class Game {
    static final HttpClient HTTP = HttpClient.newHttpClient();
    public static MinecraftServer server;
    public static ServerPlayer player;

    private Game() {
    }

    public static void start() {
        server = Launch.startServer();
        player = server.getPlayerList().getPlayers().get(0);
    }

    public static void stop() {
        Launch.stopServer(server);
    }

    /** The tools/call result: {"content":[{"type":"text","text":...}],"isError":...}. */
    static JsonObject call(String tool, String args) throws Exception {
        var endpoint = SydeTorRuntime.endpoint().orElseThrow();
        String body = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"tools/call\",\"params\":{\"name\":\"" + tool
                + "\",\"arguments\":" + args + "}}";
        var request = HttpRequest.newBuilder(endpoint.uri()).header("Authorization", "Bearer " + endpoint.token())
                .header("Content-Type", "application/json").header("Accept", "application/json, text/event-stream")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return JsonParser.parseString(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body())
                .getAsJsonObject().getAsJsonObject("result");
    }

    private static String text(JsonObject result) {
        return result.getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
    }

    public static String ok(String tool, String args) throws Exception {
        JsonObject result = call(tool, args);
        assertFalse(result.get("isError").getAsBoolean(), () -> text(result));
        return text(result);
    }

    static String error(String tool, String args) throws Exception {
        JsonObject result = call(tool, args);
        assertTrue(result.get("isError").getAsBoolean(), () -> text(result));
        return text(result);
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    public static <T> T onServer(Supplier<T> job) {
        return Launch.onServer(server, job);
    }

    /** The block at x y z as "ns:id[k=v,...]". */
    public static String block(int x, int y, int z) {
        return onServer(() -> BlockIds.format(server.overworld().getBlockState(new BlockPos(x, y, z))));
    }

    static void put(int x, int y, int z, String block) {
        onServer(() -> server.overworld().setBlock(new BlockPos(x, y, z), BlockIds.parseState(block), 3));
    }

    /** How many blocks in the box are of the given id. */
    static int count(String id, int x0, int y0, int z0, int x1, int y1, int z1) {
        return onServer(() -> {
            int n = 0;
            for (int x = x0; x <= x1; x++)
                for (int y = y0; y <= y1; y++)
                    for (int z = z0; z <= z1; z++)
                        if (BlockIds.format(server.overworld().getBlockState(new BlockPos(x, y, z))).split("\\[")[0].equals(id)) n++;
            return n;
        });
    }

    public static String xyz(int x, int y, int z) {
        return "{\"x\":" + x + ",\"y\":" + y + ",\"z\":" + z + "}";
    }
}
