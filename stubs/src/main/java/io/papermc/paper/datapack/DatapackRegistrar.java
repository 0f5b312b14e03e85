// Stand-in for the Paper server's datapack registrar: records and prints each discovered pack.
package io.papermc.paper.datapack;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DatapackRegistrar {

    private final Map<String, Path> discoveredPacks = new LinkedHashMap<>();

    public void discoverPack(Path path, String id) {
        discoveredPacks.put(id, path);
        System.out.println("[Server] Discovered datapack '" + id + "' at " + path);
    }

    public Map<String, Path> getDiscoveredPacks() {
        return discoveredPacks;
    }
}
