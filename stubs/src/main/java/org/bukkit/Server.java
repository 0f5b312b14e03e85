// Stand-in for the Paper server: loads one plugin as Paper does, joins the named players, then stops.
package org.bukkit;

import io.papermc.paper.ServerBuildInfo;
import io.papermc.paper.datapack.DatapackDiscoveryEvent;
import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit's Server, an interface the running server implements, this stub is a class that
 * loads one plugin and disables it right after the named players join, where Paper disables
 * plugins only at shutdown.
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final DatapackRegistrar datapackRegistrar = new DatapackRegistrar();
    private final List<Player> onlinePlayers = new ArrayList<>();

    /** Arguments: the plugin (jar or classes folder), the Minecraft version id, then player names. */
    public static void main(String[] args) throws Exception {
        start(Path.of(""), Path.of(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
    }

    /** Runs the plugin with plugins/&lt;name&gt; under workDir as its data directory. */
    public static Server start(Path workDir, Path plugin, String versionId, String... playerNames) throws Exception {
        Server server = new Server();
        ServerBuildInfo.startedAs(versionId);
        ClassLoader loader = new URLClassLoader(new URL[] {plugin.toUri().toURL()}, Server.class.getClassLoader());
        Map<String, String> descriptor;
        try (InputStream in = loader.getResourceAsStream("paper-plugin.yml")) {
            descriptor = new Yaml().load(in);
        }
        String name = descriptor.get("name");
        Path dataDir = workDir.resolve("plugins").resolve(name);

        LifecycleEventManager lifecycle = new LifecycleEventManager();
        PluginBootstrap bootstrap = (PluginBootstrap) loader.loadClass(descriptor.get("bootstrapper"))
                .getDeclaredConstructor().newInstance();
        bootstrap.bootstrap(new BootstrapContext(LoggerFactory.getLogger(name), dataDir, lifecycle));
        lifecycle.fire(LifecycleEvents.DATAPACK_DISCOVERY, new DatapackDiscoveryEvent(server.datapackRegistrar));

        JavaPlugin main = (JavaPlugin) loader.loadClass(descriptor.get("main")).getDeclaredConstructor().newInstance();
        main.init(server, name, dataDir);
        main.onEnable();
        for (String playerName : playerNames) {
            Player player = new Player(playerName);
            server.onlinePlayers.add(player);
            server.pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        main.onDisable();
        return server;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public DatapackRegistrar getDatapackRegistrar() {
        return datapackRegistrar;
    }

    public List<Player> getOnlinePlayers() {
        return onlinePlayers;
    }
}
