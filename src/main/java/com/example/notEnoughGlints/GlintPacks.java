/*
 * Picks the datapack and resource pack download set for the server. There are two fixed catalog
 * entries, chosen by the minor number of the running Minecraft version, and a custom entry built
 * from config values. resolve either delegates to that version-based choice or merges non-blank
 * custom values over the MC_26_1_26_2 entry. The bootstrap mainly uses the datapack fields of the
 * resulting PackSpec, and the plugin's listener uses the resource pack fields.
 */
package com.example.notEnoughGlints;

import io.papermc.paper.ServerBuildInfo;

import java.util.UUID;

/**
 * Pack catalog for NotEnoughGlints, shared between {@link NotEnoughGlintsBootstrap} and
 * {@link NotEnoughGlintsPlugin}.
 */
public final class GlintPacks {

    /**
     * Sent as the User-Agent header on each datapack download request.
     */
    public static final String PLUGIN_USER_AGENT = "NotEnoughGlints-Plugin/1.4.5";

    /** Default datapack id. */
    public static final String DEFAULT_DATAPACK_ID = "not_enough_glints";

    /** Legacy bootstrap cache filename, removed on startup. */
    public static final String LEGACY_CACHE_FILENAME = "not_enough_glints_datapack.zip";

    /** Cache filename for user-supplied custom packs. */
    public static final String CUSTOM_CACHE_FILENAME = "not_enough_glints_datapack-custom.zip";

    /**
     * Shown to players when resource-pack.prompt is not set in config.
     */
    public static final String DEFAULT_PROMPT = "This server uses the NotEnoughGlints resource pack.";

    /**
     * Catalog entry for servers whose minor version is below 3, including version ids that cannot
     * be parsed; it also supplies every fallback value in resolve.
     */
    public static final PackSpec MC_26_1_26_2 = new PackSpec(
            "mc26.1-26.2",
            "https://cdn.modrinth.com/data/RRCbhkMA/versions/gaXladiT/NotEnoughGlintsData-1.4.5-mc26.1-26.2.zip?mr_download_reason=standalone",
            "not_enough_glints_datapack-1.4.5-mc26.1-26.2.zip",
            "https://cdn.modrinth.com/data/RRCbhkMA/versions/gaXladiT/NotEnoughGlintsResource-1.4.5-mc26.1-26.2.zip?mr_download_reason=standalone",
            "e3a810bbac4050146442da21e5fbd5635cfe4334",
            "f6eabec83377bedf757731545ec7d40be1516f37d4af633a889ac5ca28d5a45d7105da882df0dab57fa163c0fd147b90c275901c2031231ea53c3e61e1c91793",
            UUID.fromString("3e7fc4a2-1b0d-5f8e-9c2a-6d4b7f1e0a3c")
    );

    /**
     * Chosen when the minor version is 3 or higher.
     */
    public static final PackSpec MC_26_3 = new PackSpec(
            "mc26.3",
            "https://cdn.modrinth.com/data/RRCbhkMA/versions/nxXItF0t/NotEnoughGlintsData-1.4.5-mc26.3.zip?mr_download_reason=standalone",
            "not_enough_glints_datapack-1.4.5-mc26.3.zip",
            "https://cdn.modrinth.com/data/RRCbhkMA/versions/nxXItF0t/NotEnoughGlintsResource-1.4.5-mc26.3.zip?mr_download_reason=standalone",
            "d14edfb287655faeaf8ca0ea10b34767b4029992",
            "bddba8bce1c76f308b96f2302c5c5b5e8417c45720d16a570d8f9911e6b15e03e33b407676f4616f20eb2f62ceadebdaf5afdb67f7c6040e2f03fbe81ce6230b",
            UUID.fromString("a91c6e04-2d8f-5b17-8e3a-7c5d0f9b4a12")
    );

    private GlintPacks() {
    }

    public static PackSpec selectForServer() {
        return selectForVersionId(ServerBuildInfo.buildInfo().minecraftVersionId());
    }

    /**
     * Example: "26.3" gives minor 3 and MC_26_3, while "26.2" gives 2 and MC_26_1_26_2. An
     * unparseable id yields 0 and also gets MC_26_1_26_2.
     */
    static PackSpec selectForVersionId(String versionId) {
        int minor = minecraftMinor(versionId);
        return minor >= 3 ? MC_26_3 : MC_26_1_26_2;
    }

    /**
     * With autoSelect true, all custom arguments are ignored. Otherwise each null or blank
     * argument falls back on its own to MC_26_1_26_2, so setting only a resource pack URL still
     * pairs it with the catalog hashes and UUID.
     */
    public static PackSpec resolve(
            boolean autoSelect,
            String customDatapackUrl,
            String customResourcePackUrl,
            String customSha1,
            String customSha512,
            String customUuid) {
        if (autoSelect) {
            return selectForServer();
        }

        String rpUrl = blankToNull(customResourcePackUrl);
        String sha1 = blankToNull(customSha1);
        String sha512 = blankToNull(customSha512);
        // An invalid UUID string falls back silently instead of throwing.
        UUID uuid = parseUuidOrDefault(customUuid, MC_26_1_26_2.resourcePackUuid());
        String packUrl = blankToNull(customDatapackUrl);
        if (packUrl == null) {
            packUrl = MC_26_1_26_2.datapackUrl();
        }
        if (rpUrl == null) {
            rpUrl = MC_26_1_26_2.resourcePackUrl();
        }
        if (sha1 == null) {
            sha1 = MC_26_1_26_2.resourcePackSha1();
        }
        if (sha512 == null) {
            sha512 = MC_26_1_26_2.resourcePackSha512();
        }

        // Every custom spec shares one cache filename whatever its URL, and the bootstrap
        // downloads only when that file is absent.
        return new PackSpec(
                "custom",
                packUrl,
                CUSTOM_CACHE_FILENAME,
                rpUrl,
                sha1,
                sha512,
                uuid
        );
    }

    /**
     * Returns the second dot- or hyphen-separated field as an int, or 0 when that field is missing
     * or not numeric. Example: "26.1-rc2" splits to [26, 1, rc2] and gives 1, while "26" has one
     * part and gives 0.
     */
    static int minecraftMinor(String versionId) {
        if (versionId == null || versionId.isBlank()) {
            return 0;
        }
        String[] parts = versionId.split("[.\\-]");
        if (parts.length < 2) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Treats whitespace-only strings as unset.
     */
    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    private static UUID parseUuidOrDefault(String value, UUID fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public record PackSpec(
            String catalogId,
            String datapackUrl,
            String datapackCacheFilename,
            String resourcePackUrl,
            String resourcePackSha1,
            String resourcePackSha512,
            UUID resourcePackUuid) {
    }
}
