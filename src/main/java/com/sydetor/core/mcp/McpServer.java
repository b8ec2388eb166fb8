package com.sydetor.core.mcp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The mod's local tool server: MCP over Streamable HTTP, for the agent CLI.
 *
 * <p>Stateless: every POST carries JSON-RPC messages and gets one plain JSON answer, so no session
 * id and no event stream are needed. It listens on the loopback address only, and every request
 * must present the bearer token of the agent's MCP config, since any local process can reach a
 * loopback port.
 */
public final class McpServer implements AutoCloseable {

    /**
     * Runs a tool call where the tools may touch the world. In the game that is the server thread
     * ({@code executor::call}), because the world session is not thread-safe.
     */
    @FunctionalInterface
    public interface Dispatcher {
        ToolResult run(Callable<ToolResult> job) throws Exception;
    }

    private static final String PATH = "/mcp";
    /** Protocol versions spoken, oldest first; a client asking for another one gets the last. */
    private static final List<String> VERSIONS =
            List.of("2024-11-05", "2025-03-26", "2025-06-18", "2025-11-25");
    /** Handler threads: a call waiting on the server thread must not keep others from an answer. */
    private static final int THREADS = 4;

    private final Map<String, McpTool> tools = new LinkedHashMap<>();
    private final byte[] expectedAuth;
    private final Dispatcher dispatcher;
    /**
     * Set by start and cleared by close; uri() needs start to have run first.
     */
    private HttpServer http;
    private ExecutorService pool;

    /**
     * Tools are keyed by name. A later tool with a name already given replaces the earlier one and
     * keeps its position.
     */
    public McpServer(List<McpTool> tools, String token, Dispatcher dispatcher) {
        // Insertion order keeps tools/list in the order the tools were given.
        for (McpTool tool : tools) this.tools.put(tool.name(), tool);
        // The whole header value is compared, so the scheme, its case and the single space after
        // it must match exactly.
        this.expectedAuth = ("Bearer " + token).getBytes(StandardCharsets.UTF_8);
        this.dispatcher = Objects.requireNonNull(dispatcher);
    }

    /** Starts listening on a free loopback port. */
    public void start() throws IOException {
        // Port 0 lets the system pick a free port, which uri() reads back. A backlog of 0 means
        // the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newFixedThreadPool(THREADS, r -> {
            Thread t = new Thread(r, "sydetor-mcp");
            // Daemon, so a call stuck on a stopped server thread never keeps the game alive.
            t.setDaemon(true);
            return t;
        });
        // Without its own executor, the HttpServer would handle every exchange one at a time on
        // its dispatcher thread.
        http.setExecutor(pool);
        // Contexts match by path prefix, so paths below /mcp also reach this handler.
        http.createContext(PATH, this::handle);
        http.start();
    }

    /** The URL the agent posts to. */
    public URI uri() {
        InetSocketAddress address = http.getAddress();
        try {
            // This constructor brackets an IPv6 loopback literal.
            return new URI("http", null, address.getAddress().getHostAddress(), address.getPort(),
                    PATH, null, null);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops listening. It does not wait for calls in progress: it is called on the server thread,
     * which those calls may be waiting for; their handlers are interrupted instead.
     */
    @Override
    public void close() {
        // A second close, or a close before start, does nothing.
        if (http == null) return;
        http.stop(0);
        // This interrupts the handler threads, including one that is still waiting on the
        // dispatcher.
        pool.shutdownNow();
        http = null;
    }

    /**
     * Checks run in order: token, then method, then body parse. Only then is the message answered.
     */
    private void handle(HttpExchange exchange) throws IOException {
        // try-with-resources closes the exchange on every path, including the early returns and a
        // thrown IOException.
        try (exchange) {
            // The token is checked first, so an unauthenticated request gets a 401 and nothing
            // else.
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Constant time, so the token can't be guessed byte by byte from response timings.
            if (auth == null || !MessageDigest.isEqual(auth.getBytes(StandardCharsets.UTF_8), expectedAuth)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
                send(exchange, 401, null);
                return;
            }
            // GET (a server-to-client stream) and DELETE (ending a session) have nothing to serve.
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, null);
                return;
            }
            JsonElement body;
            try {
                body = JsonParser.parseString(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (JsonParseException e) {
                // JSON-RPC answers a parse error with a null id, since no id could be read.
                send(exchange, 400, error(JsonNull.INSTANCE, -32700, "Parse error"));
                return;
            }
            JsonObject reply = answer(body);
            // Notifications and responses get no answer: 202 with an empty body.
            send(exchange, reply == null ? 202 : 200, reply);
        }
    }

    /** The reply to one message; {@code null} for a notification or a response. */
    private JsonObject answer(JsonElement message) {
        // A batch is a JSON array, not an object, so it is answered as one invalid request rather
        // than message by message.
        if (!message.isJsonObject()) return error(JsonNull.INSTANCE, -32600, "Invalid Request");
        JsonObject m = message.getAsJsonObject();
        JsonElement id = m.get("id");
        // With no id the message is a notification, and with no method it is a response. An
        // explicit "id": null is present, so it is still answered.
        if (id == null || !m.has("method")) return null;
        String method = string(m, "method");
        JsonObject params = object(m, "params");
        // A missing or non-string method falls to Method not found.
        return switch (method == null ? "" : method) {
            case "initialize" -> success(id, initialize(params));
            case "ping" -> success(id, new JsonObject());
            case "tools/list" -> success(id, list());
            case "tools/call" -> call(id, params);
            default -> error(id, -32601, "Method not found: " + method);
        };
    }

    private JsonObject initialize(JsonObject params) {
        String asked = string(params, "protocolVersion");
        // The tool list is fixed for the server's life, so no change notifications.
        JsonObject capabilities =
                JsonParser.parseString("{\"tools\":{\"listChanged\":false}}").getAsJsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("name", "sydetor");
        // This is null when the jar manifest has no implementation version, and "?" is reported
        // then.
        info.addProperty("version", Objects.requireNonNullElse(
                McpServer.class.getPackage().getImplementationVersion(), "?"));
        JsonObject result = new JsonObject();
        // A supported requested version is echoed back; any other gets the newest.
        result.addProperty("protocolVersion", VERSIONS.contains(asked) ? asked : VERSIONS.getLast());
        result.add("capabilities", capabilities);
        result.add("serverInfo", info);
        return result;
    }

    private JsonObject list() {
        JsonArray list = new JsonArray();
        for (McpTool tool : tools.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", tool.name());
            entry.addProperty("description", tool.description());
            entry.add("inputSchema", tool.inputSchema());
            list.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("tools", list);
        return result;
    }

    private JsonObject call(JsonElement id, JsonObject params) {
        McpTool tool = tools.get(string(params, "name"));
        // A missing or non-string name also ends here, because the lookup then finds no tool.
        if (tool == null) return error(id, -32602, "Unknown tool: " + string(params, "name"));
        JsonObject arguments = object(params, "arguments");
        ToolResult outcome;
        try {
            // The tool runs through the dispatcher, so this handler thread blocks until the call
            // finishes.
            outcome = dispatcher.run(() -> tool.call(arguments));
        } catch (Exception e) {
            // Restores the interrupt flag, such as the one set by close(), so the thread still
            // sees it after this catch.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            // A failed call is the model's to read and correct, not a protocol error.
            outcome = ToolResult.error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        JsonObject text = new JsonObject();
        text.addProperty("type", "text");
        text.addProperty("text", outcome.text());
        JsonArray content = new JsonArray();
        content.add(text);
        JsonObject result = new JsonObject();
        result.add("content", content);
        // isError marks a failed tool while the JSON-RPC reply itself stays a success.
        result.addProperty("isError", outcome.isError());
        return success(id, result);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Only a JSON string counts: numbers and booleans read as null rather than being
        // converted.
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : null;
    }

    /** The member as an object; absent means empty, as MCP allows params and arguments to be left out. */
    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A value that is present but not an object is treated as empty too.
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject success(JsonElement id, JsonObject result) {
        return reply(id, "result", result);
    }

    private static JsonObject error(JsonElement id, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return reply(id, "error", error);
    }

    private static JsonObject reply(JsonElement id, String key, JsonObject value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("jsonrpc", "2.0");
        // The id is echoed as the same JSON element, so a numeric id stays numeric and a string id
        // stays a string.
        reply.add("id", id);
        reply.add(key, value);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        if (body == null) {
            // A length of -1 means no body: nothing is written after the headers.
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is counted in bytes, not characters, so non-ASCII text is sized correctly.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
