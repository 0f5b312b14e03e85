// Stand-in for the Paper server's BootstrapContext: what a bootstrapper is handed.
package io.papermc.paper.plugin.bootstrap;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.nio.file.Path;

import org.slf4j.Logger;

/**
 * An interface in Paper; here a concrete class built by the caller.
 */
public final class BootstrapContext {

    private final Logger logger;
    private final Path dataDirectory;
    private final LifecycleEventManager lifecycleManager;

    public BootstrapContext(Logger logger, Path dataDirectory, LifecycleEventManager lifecycleManager) {
        this.logger = logger;
        this.dataDirectory = dataDirectory;
        this.lifecycleManager = lifecycleManager;
    }

    public Logger getLogger() {
        return logger;
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }

    public LifecycleEventManager getLifecycleManager() {
        return lifecycleManager;
    }
}
