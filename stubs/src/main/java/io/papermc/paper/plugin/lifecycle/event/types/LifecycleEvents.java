// Stand-in for the Paper server's LifecycleEvents: only the datapack discovery event.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.datapack.DatapackDiscoveryEvent;

public final class LifecycleEvents {

    public static final Class<DatapackDiscoveryEvent> DATAPACK_DISCOVERY = DatapackDiscoveryEvent.class;

    private LifecycleEvents() {
    }
}
