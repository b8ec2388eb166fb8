// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import com.google.gson.JsonObject;

import net.fabricmc.loader.impl.Launch;

/** The loaded mods and the game's folders; the game folder is -Dhost.gameDir, else ./run. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("host.gameDir", "run"));
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The mod with this id, from the fabric.mod.json on the class path. */
    public Optional<ModContainer> getModContainer(String id) {
        JsonObject mod = Launch.metadata();
        // Other ids, even minecraft, give empty here, unlike the real loader.
        if (!mod.has("id") || !mod.get("id").getAsString().equals(id)) return Optional.empty();
        String version = mod.get("version").getAsString();
        return Optional.of(() -> () -> () -> version);
    }
}
