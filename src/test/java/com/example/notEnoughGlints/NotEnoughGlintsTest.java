/*
 * Tests the plugin both end to end and in parts. A loopback HTTP server on a free port serves one
 * fixed byte array as the datapack. Each test writes config.yml and cached zips into its own
 * temporary directory, starts a Server for a Minecraft version id, and checks which datapack the
 * registrar discovered and which resource packs joining players were sent. Other tests call
 * GlintPacks selection and resolve, and ResourcePackListener, directly. The HTTP server is started
 * once before all tests and shared, while every test gets a fresh @TempDir, so no cache file
 * carries over.
 */
package com.example.notEnoughGlints;

import static com.example.notEnoughGlints.GlintPacks.MC_26_1_26_2;
import static com.example.notEnoughGlints.GlintPacks.MC_26_3;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The first four tests run the plugin through the stand-in server's start, which loads target/classes as Paper loads the jar. */
class NotEnoughGlintsTest {

    /**
     * Any bytes will do; tests compare downloaded and cached files byte for byte against this
     * array.
     */
    private static final byte[] ZIP = "a datapack".getBytes();
    /**
     * The cached catalog pack name that version 26.1 looks for; with this file present, startup
     * finds the pack already in place.
     */
    private static final String CATALOG_CACHE = "not_enough_glints_datapack-1.4.5-mc26.1-26.2.zip";
    private static HttpServer http;

    @TempDir
    Path work;

    @BeforeAll
    static void serveDatapack() throws IOException {
        // Port 0 lets the system pick a free port, which customDatapack reads back through
        // getAddress().getPort().
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /pack.zip is served, so other paths such as /missing.zip get the HTTP server's 404,
        // which the failed-download test relies on.
        http.createContext("/pack.zip", exchange -> {
            exchange.sendResponseHeaders(200, ZIP.length);
            exchange.getResponseBody().write(ZIP);
            exchange.close();
        });
        http.start();
    }

    @AfterAll
    static void stopServing() {
        // A delay of 0 stops at once without waiting for open exchanges.
        http.stop(0);
    }

    private Path dataDir() {
        return work.resolve("plugins/NotEnoughGlints");
    }

    private String customDatapack(String path) {
        // Setting auto-select-packs to false makes the plugin use the datapack block; url sits two
        // spaces under datapack, so callers can append more keys at that indent, such as id.
        return "auto-select-packs: false\ndatapack:\n  url: http://127.0.0.1:" + http.getAddress().getPort() + path + "\n";
    }

    private void config(String yaml) throws IOException {
        Files.createDirectories(dataDir());
        Files.writeString(dataDir().resolve("config.yml"), yaml);
    }

    private Path cache(String name) throws IOException {
        Files.createDirectories(dataDir());
        // Returns the written path so tests can compare it with what the registrar reports.
        return Files.write(dataDir().resolve(name), ZIP);
    }

    private Server start(String versionId, String... players) throws Exception {
        // Each call boots a new server over the same work directory, so a second start sees the
        // files the first one left.
        return Server.start(work, Path.of("target/classes"), versionId, players);
    }

    @Test
    void bootstrapDownloadsCustomDatapackAndRegistersIt() throws Exception {
        config(customDatapack("/pack.zip") + "  id: glints_test\n");
        // A legacy cache file is planted so the test can check that startup deletes it.
        cache(GlintPacks.LEGACY_CACHE_FILENAME);
        Server server = start("26.1");
        Path cached = dataDir().resolve(GlintPacks.CUSTOM_CACHE_FILENAME);
        assertArrayEquals(ZIP, Files.readAllBytes(cached));
        assertFalse(Files.exists(dataDir().resolve(GlintPacks.LEGACY_CACHE_FILENAME)));
        assertEquals(Map.of("glints_test", cached), server.getDatapackRegistrar().getDiscoveredPacks());
    }

    @Test
    void serverVersionPicksCachedCatalogPack() throws Exception {
        // Only the 26.3 file exists, so its registration shows that version 26.3 chose MC_26_3's
        // cache name.
        Path cached = cache("not_enough_glints_datapack-1.4.5-mc26.3.zip");
        Server server = start("26.3", "Alex");
        assertEquals(Map.of("not_enough_glints", cached), server.getDatapackRegistrar().getDiscoveredPacks());
        // With the bundled config, the catalog entry supplies url, sha1 and uuid, with the default
        // prompt and required true.
        assertEquals(List.of(new Player.ResourcePack(MC_26_3.resourcePackUuid(), MC_26_3.resourcePackUrl(),
                        MC_26_3.resourcePackSha1(), GlintPacks.DEFAULT_PROMPT, true)),
                server.getOnlinePlayers().get(0).getResourcePacks());
    }

    @Test
    void firstStartWritesBundledConfig() throws Exception {
        // The cached pack lets startup finish without any download, since no config points at the
        // local server.
        cache(CATALOG_CACHE);
        start("26.1");
        // The path is relative, so the test must run from the project root, where target/classes
        // also lives.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
                Files.readString(dataDir().resolve("config.yml")));
    }

    @Test
    void joiningPlayerGetsConfiguredResourcePack() throws Exception {
        cache(GlintPacks.CUSTOM_CACHE_FILENAME);
        config("""
                auto-select-packs: false
                resource-pack:
                  url: http://127.0.0.1/glints.zip
                  sha1: 00112233445566778899aabbccddeeff00112233
                  uuid: 123e4567-e89b-12d3-a456-426614174000
                  required: false
                  prompt: Take the glints
                """);
        Server server = start("26.1", "Alex");
        // Every configured field reaches the player unchanged, including required false.
        assertEquals(List.of(new Player.ResourcePack(UUID.fromString("123e4567-e89b-12d3-a456-426614174000"),
                        "http://127.0.0.1/glints.zip", "00112233445566778899aabbccddeeff00112233",
                        "Take the glints", false)),
                server.getOnlinePlayers().get(0).getResourcePacks());
    }

    @Test
    void versionIdPicksCatalogEntry() {
        // Text after the minor number is ignored: 26.1-rc1 reads as minor 1.
        assertEquals(1, GlintPacks.minecraftMinor("26.1-rc1"));
        // Minor 1 or 2, or an id with no readable minor such as empty, 26, 26.x or null, selects
        // the first catalog entry.
        for (String id : new String[] {"26.1", "26.2", "26.1-rc1", "", "26", "26.x", null}) {
            assertSame(MC_26_1_26_2, GlintPacks.selectForVersionId(id), id);
        }
        // Minor 3 and above selects MC_26_3, so 26.4 still gets it.
        for (String id : new String[] {"26.3", "26.4"}) {
            assertSame(MC_26_3, GlintPacks.selectForVersionId(id), id);
        }
    }

    @Test
    void blankCustomValuesFallBackToFirstCatalogEntry() {
        // The arguments are auto-select, datapack URL, resource pack URL, sha1, prompt and uuid. A
        // blank URL, a null sha1 and an unparsable uuid each take the first catalog entry's value,
        // while prompt abc is kept.
        assertEquals(new GlintPacks.PackSpec("custom", "http://127.0.0.1/d.zip", GlintPacks.CUSTOM_CACHE_FILENAME,
                        MC_26_1_26_2.resourcePackUrl(), MC_26_1_26_2.resourcePackSha1(), "abc",
                        MC_26_1_26_2.resourcePackUuid()),
                GlintPacks.resolve(false, "http://127.0.0.1/d.zip", " ", null, "abc", "not-a-uuid"));
        // An empty datapack URL likewise falls back to the first catalog entry's URL.
        assertEquals(MC_26_1_26_2.datapackUrl(), GlintPacks.resolve(false, "", "r", "s", "t", null).datapackUrl());
    }

    @Test
    void failedDownloadLeavesNoFileAndStartupGoesOn() throws Exception {
        // The local server does not serve this path, so the download fails with a 404.
        config(customDatapack("/missing.zip"));
        Server server = start("26.1", "Alex");
        try (Stream<Path> files = Files.list(dataDir())) {
            // Only config.yml remains, so the failed download leaves no partial or empty file.
            assertEquals(List.of(dataDir().resolve("config.yml")), files.toList());
        }
        assertTrue(server.getDatapackRegistrar().getDiscoveredPacks().isEmpty());
        // The resource pack is still sent, so the failed datapack does not stop join handling.
        assertEquals(1, server.getOnlinePlayers().get(0).getResourcePacks().size());
    }

    @Test
    void bootstrapReadsOddConfigValues() throws Exception {
        Path cached = cache(CATALOG_CACHE);
        // A YAML list as root and an id indented one space too deep both leave the plugin on the
        // cached catalog pack.
        for (String yaml : new String[] {"- not a mapping\n", customDatapack("/pack.zip") + "   id: x\n"}) {
            config(yaml);
            assertEquals(Map.of("not_enough_glints", cached), start("26.1").getDatapackRegistrar().getDiscoveredPacks());
        }

        // Quoted, auto-select-packs is a string rather than a boolean, yet the custom datapack is
        // still downloaded.
        config(customDatapack("/pack.zip").replace("false", "'false'"));
        start("26.1");
        assertTrue(Files.exists(dataDir().resolve(GlintPacks.CUSTOM_CACHE_FILENAME)));
    }

    @Test
    void listenerParsesTheSha1() throws Exception {
        NotEnoughGlintsPlugin plugin = new NotEnoughGlintsPlugin();
        // The plugin is set up by hand rather than through start, so the listener can be built and
        // called directly.
        plugin.init(new Server(), "NotEnoughGlints", dataDir());
        Player player = new Player("Alex");
        // A blank sha1 on the spec must reach the player as no hash at all.
        new ResourcePackListener(plugin, new GlintPacks.PackSpec("custom", null, null, "http://127.0.0.1/r.zip", " ",
                null, UUID.randomUUID())).onJoin(new PlayerJoinEvent(player));
        assertNull(player.getResourcePacks().get(0).sha1());

        cache(GlintPacks.CUSTOM_CACHE_FILENAME);
        // A non-hex sha1 in the config makes startup itself throw.
        config("auto-select-packs: false\nresource-pack:\n  sha1: not-hex\n");
        assertThrows(IllegalArgumentException.class, () -> start("26.1"));
    }
}
