// Stand-in for the Paper server's lifecycle manager: keeps handlers by event type until the server fires it.
package io.papermc.paper.plugin.lifecycle.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class LifecycleEventManager {

    private final Map<Class<?>, List<Consumer<?>>> handlers = new HashMap<>();

    public <E> void registerEventHandler(Class<E> type, Consumer<? super E> handler) {
        handlers.computeIfAbsent(type, key -> new ArrayList<>()).add(handler);
    }

    @SuppressWarnings("unchecked")
    public <E> void fire(Class<E> type, E event) {
        for (Consumer<?> handler : handlers.getOrDefault(type, List.of())) {
            ((Consumer<E>) handler).accept(event);
        }
    }
}
