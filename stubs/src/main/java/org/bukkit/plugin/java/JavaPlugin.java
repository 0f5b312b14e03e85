// Stand-in for the Paper server's JavaPlugin: the class named as main in paper-plugin.yml.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private String name;
    private Path dataFolder;
    private FileConfiguration config;

    public void init(Server server, String name, Path dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder);
            Files.copy(bundled, file);
            System.out.println("[Server] Saved the bundled config.yml to " + file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Bukkit also sets the bundled config.yml as defaults; this stub does not, so missing keys
     * fall back only to def.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(dataFolder.resolve("config.yml"));
        }
        return config;
    }
}
