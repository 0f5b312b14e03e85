// Stand-in for the Paper server's PluginBootstrap: the class named as bootstrapper in paper-plugin.yml.
package io.papermc.paper.plugin.bootstrap;

public interface PluginBootstrap {

    void bootstrap(BootstrapContext context);
}
