// Stand-in for Fabric Loader's ClientModInitializer: the `client` entrypoint type, called by standin.Loader.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
