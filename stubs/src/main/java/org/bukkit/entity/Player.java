// Stand-in for the Paper server's Player: runs scheduled tasks at once and records the packs sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class Player {

    private final String name;
    private final Scheduler scheduler = new Scheduler();
    private final List<ResourcePack> resourcePacks = new ArrayList<>();

    public Player(String name) {
        this.name = name;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force) {
        if (hash != null && hash.length != 20) {
            throw new IllegalArgumentException("Resource pack hash must be null or 20 bytes, not " + hash.length);
        }
        ResourcePack pack = new ResourcePack(id, url, hash == null ? null : HexFormat.of().formatHex(hash), prompt, force);
        resourcePacks.add(pack);
        System.out.println("[Server] " + name + " was sent " + pack);
    }

    public List<ResourcePack> getResourcePacks() {
        return resourcePacks;
    }

    public record ResourcePack(UUID uuid, String url, String sha1, String prompt, boolean required) {
    }

    /** The player's own scheduler; the task is handed this scheduler as its handle. */
    public final class Scheduler {

        public void run(JavaPlugin plugin, Consumer<Scheduler> task, Runnable retired) {
            task.accept(this);
        }
    }
}
