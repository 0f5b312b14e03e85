// Stand-in for the Paper server's ServerBuildInfo: answers the version id the server was started with.
package io.papermc.paper;

public record ServerBuildInfo(String minecraftVersionId) {

    private static ServerBuildInfo current = new ServerBuildInfo(null);

    public static ServerBuildInfo buildInfo() {
        return current;
    }

    public static void startedAs(String minecraftVersionId) {
        current = new ServerBuildInfo(minecraftVersionId);
    }
}
