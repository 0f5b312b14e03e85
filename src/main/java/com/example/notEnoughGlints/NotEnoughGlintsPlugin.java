/*
 * Sets up the join-time resource pack. It reads settings through Bukkit's plugin config, resolves
 * a PackSpec with the same GlintPacks.resolve the bootstrap uses, logs the chosen values, and
 * registers a ResourcePackListener holding that spec.
 */
package com.example.notEnoughGlints;

import org.bukkit.plugin.java.JavaPlugin;

public class NotEnoughGlintsPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the reads below see file values
        // backed by the bundled defaults.
        saveDefaultConfig();

        boolean autoSelect = getConfig().getBoolean("auto-select-packs", true);
        // resolve replaces any absent or blank string from the fallback catalog entry.
        GlintPacks.PackSpec packs = GlintPacks.resolve(
                autoSelect,
                getConfig().getString("datapack.url"),
                getConfig().getString("resource-pack.url"),
                getConfig().getString("resource-pack.sha1"),
                getConfig().getString("resource-pack.sha512"),
                getConfig().getString("resource-pack.uuid")
        );

        getLogger().info("Pack catalog       : " + packs.catalogId());
        getLogger().info("Auto-select packs  : " + autoSelect);
        getLogger().info("Resource pack SHA-1 : " + packs.resourcePackSha1());
        getLogger().info("Resource pack UUID  : " + packs.resourcePackUuid());
        getLogger().info("Resource pack URL   : " + packs.resourcePackUrl());
        getLogger().info("Datapack URL        : " + packs.datapackUrl());

        // The spec is resolved once here, so config changes take effect only at the next enable.
        getServer().getPluginManager().registerEvents(
                new ResourcePackListener(this, packs),
                this
        );
        getLogger().info("NotEnoughGlints enabled — resource pack will be sent to players on join.");
    }

    @Override
    public void onDisable() {
        getLogger().info("NotEnoughGlints disabled.");
    }
}
