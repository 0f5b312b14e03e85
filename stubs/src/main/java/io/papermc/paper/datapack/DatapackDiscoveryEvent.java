// Stand-in for the Paper server's datapack discovery event.
package io.papermc.paper.datapack;

public record DatapackDiscoveryEvent(DatapackRegistrar registrar) {
}
