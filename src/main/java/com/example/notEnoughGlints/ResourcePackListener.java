/*
 * Offers the configured resource pack to each player as they join. The constructor copies the URL,
 * UUID and prompt from the spec and config and converts the SHA-1 hex string to bytes once. Every
 * join then reuses those same values.
 */
package com.example.notEnoughGlints;

import java.util.HexFormat;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ResourcePackListener implements Listener {

    private final NotEnoughGlintsPlugin plugin;
    private final String packUrl;
    private final byte[] packHashBytes;
    private final UUID packUuid;
    /**
     * Passed to addResourcePack as the required flag, and defaults to true.
     */
    private final boolean packRequired;
    private final String packPrompt;

    public ResourcePackListener(NotEnoughGlintsPlugin plugin, GlintPacks.PackSpec packs) {
        this.plugin = plugin;
        this.packUrl = packs.resourcePackUrl();
        this.packUuid = packs.resourcePackUuid();
        this.packRequired = plugin.getConfig().getBoolean("resource-pack.required", true);
        this.packPrompt = plugin.getConfig().getString(
                "resource-pack.prompt",
                GlintPacks.DEFAULT_PROMPT
        );
        String sha1 = packs.resourcePackSha1();
        // A missing or blank hash becomes null, which the server takes as no hash; a non-hex
        // string throws here and stops the plugin enabling.
        this.packHashBytes = sha1 != null && !sha1.isBlank()
                ? HexFormat.of().parseHex(sha1)
                : null;
    }

    /**
     * MONITOR runs after all other priorities, so other handlers have already seen the join when
     * the pack is queued.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Runs on the player's own entity scheduler instead of sending directly. The null retired
        // callback means nothing runs if the player is removed before the task executes.
        player.getScheduler().run(
                plugin,
                task -> player.addResourcePack(packUuid, packUrl, packHashBytes, packPrompt, packRequired),
                null
        );
    }
}
