/*
 * Runs before the server discovers datapacks and makes the glint datapack available to it.
 * bootstrap removes an old cache file, parses config.yml itself with SnakeYAML and resolves a
 * PackSpec through GlintPacks. If that spec's cache file is absent, it downloads the datapack into
 * the data directory, then registers a DATAPACK_DISCOVERY handler pointing at the cached file. The
 * helpers section, stringValue and readBoolean turn missing or wrongly typed entries into empty
 * maps, null or a fallback.
 */
package com.example.notEnoughGlints;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Runs in Paper's bootstrap phase, before datapack discovery. Downloads the
 * datapack on first run, caches it in the plugin data directory, and
 * registers it for discovery.
 */
@SuppressWarnings("UnstableApiUsage")
public class NotEnoughGlintsBootstrap implements PluginBootstrap {

    @Override
    public void bootstrap(@NotNull BootstrapContext context) {
        Logger logger = context.getLogger();
        Path dataDir = context.getDataDirectory();

        // Runs before any config reading, and a failure here only logs a warning.
        deleteLegacyCache(dataDir, logger);

        // Returns an empty map when the file is absent or unreadable, which makes auto-select
        // default to true. On a first start the file may not exist yet, since the plugin writes
        // its default config later, in onEnable.
        Map<String, Object> config = loadConfig(dataDir, logger);
        GlintPacks.PackSpec packs = resolvePacks(config);
        String datapackId = readDatapackId(config);
        // The cache path depends on the chosen spec, so the two catalog entries are cached under
        // different filenames.
        Path cacheFile = dataDir.resolve(packs.datapackCacheFilename());

        logger.info("[NotEnoughGlints] Using pack catalog '" + packs.catalogId() + "'.");

        // Only existence is checked, so a present cache file is used as it is on every later
        // start.
        if (!Files.exists(cacheFile)) {
            logger.info("[NotEnoughGlints] Datapack not cached — downloading from Modrinth...");
            try {
                // Creates the data directory on first run so the temp file can be written.
                Files.createDirectories(dataDir);
                downloadFile(packs.datapackUrl(), cacheFile);
                logger.info("[NotEnoughGlints] Datapack downloaded and cached successfully.");
            } catch (Exception e) {
                logger.error("[NotEnoughGlints] Failed to download datapack: " + e.getMessage());
                logger.error("[NotEnoughGlints] The datapack will not be registered this session.");
                return;
            }
        } else {
            logger.info("[NotEnoughGlints] Datapack cache found — skipping download.");
        }

        // The handler runs later, during discovery, using the path and id captured here.
        context.getLifecycleManager().registerEventHandler(
                LifecycleEvents.DATAPACK_DISCOVERY,
                event -> {
                    try {
                        event.registrar().discoverPack(cacheFile, datapackId);
                        logger.info("[NotEnoughGlints] Datapack '" + datapackId + "' registered.");
                    } catch (Exception e) {
                        logger.error("[NotEnoughGlints] Failed to register datapack: " + e.getMessage());
                    }
                }
        );
    }

    /**
     * The auto-select check is done here so the custom sections are read only when needed; the
     * resolve call below always takes the custom path.
     */
    private GlintPacks.PackSpec resolvePacks(Map<String, Object> root) {
        // A quoted string is read with Boolean.parseBoolean, so "TRUE" gives true and "yes" gives
        // false. Any other type, such as a number, keeps the default true.
        boolean autoSelect = readBoolean(root, "auto-select-packs", true);
        if (autoSelect) {
            return GlintPacks.selectForServer();
        }

        Map<?, ?> resourcePack = section(root, "resource-pack");
        Map<?, ?> datapack = section(root, "datapack");
        return GlintPacks.resolve(
                false,
                stringValue(datapack, "url"),
                stringValue(resourcePack, "url"),
                stringValue(resourcePack, "sha1"),
                stringValue(resourcePack, "sha512"),
                stringValue(resourcePack, "uuid")
        );
    }

    private void deleteLegacyCache(Path dataDir, Logger logger) {
        Path legacy = dataDir.resolve(GlintPacks.LEGACY_CACHE_FILENAME);
        try {
            if (Files.deleteIfExists(legacy)) {
                logger.info("[NotEnoughGlints] Removed legacy datapack cache '"
                        + GlintPacks.LEGACY_CACHE_FILENAME + "'.");
            }
        } catch (IOException e) {
            logger.warn("[NotEnoughGlints] Could not delete legacy datapack cache: " + e.getMessage());
        }
    }

    /**
     * A missing, blank or non-string datapack.id gives the default id.
     */
    private String readDatapackId(Map<String, Object> root) {
        String id = stringValue(section(root, "datapack"), "id");
        if (id == null || id.isBlank()) {
            return GlintPacks.DEFAULT_DATAPACK_ID;
        }
        return id;
    }

    private Map<String, Object> loadConfig(Path dataDir, Logger logger) {
        Path configFile = dataDir.resolve("config.yml");
        if (!Files.exists(configFile)) {
            return Map.of();
        }

        try (BufferedReader reader = Files.newBufferedReader(configFile)) {
            Object loaded = new Yaml().load(reader);
            // An empty file or a scalar root is not a map and falls through to the empty map
            // below.
            if (loaded instanceof Map<?, ?> mapValue) {
                return (Map<String, Object>) mapValue;
            }
        } catch (IOException | YAMLException e) {
            logger.warn("[NotEnoughGlints] Could not read config.yml in bootstrap: " + e.getMessage());
        }
        return Map.of();
    }

    /**
     * Never returns null, so callers can use get on the result without checking.
     */
    private static Map<?, ?> section(Map<String, Object> root, String key) {
        if (root == null) {
            return Map.of();
        }
        Object section = root.get(key);
        if (section instanceof Map<?, ?> mapValue) {
            return mapValue;
        }
        return Map.of();
    }

    /**
     * Non-string values, such as numbers or booleans, and blank strings come back as null.
     */
    private static String stringValue(Map<?, ?> section, String key) {
        Object value = section.get(key);
        if (value instanceof String text && !text.isBlank()) {
            return text;
        }
        return null;
    }

    private static boolean readBoolean(Map<String, Object> root, String key, boolean fallback) {
        if (root == null) {
            return fallback;
        }
        Object value = root.get(key);
        if (value instanceof Boolean flag) {
            return flag;
        }
        if (value instanceof String text && !text.isBlank()) {
            return Boolean.parseBoolean(text);
        }
        return fallback;
    }

    private void downloadFile(String url, Path target) throws IOException, InterruptedException {
        // Builds a new client on each call and follows every redirect.
        HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .build();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", GlintPacks.PLUGIN_USER_AGENT)
                .GET()
                .build();

        // Download to a temp file first, then atomically rename so a half-written
        // download can never be mistaken for a valid cache.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        try {
            HttpResponse<Path> response = client.send(request, HttpResponse.BodyHandlers.ofFile(temp));
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // removes the partial file and fails.
            if (response.statusCode() != 200) {
                Files.deleteIfExists(temp);
                throw new IOException("Unexpected HTTP " + response.statusCode() + " from: " + url);
            }
            // ATOMIC_MOVE throws if the file system cannot rename atomically, and that is handled
            // like any other failure below.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            Files.deleteIfExists(temp);
            throw e;
        }
    }
}
