// Stand-in for Fabric Loader's ModInitializer: the `main` entrypoint type, called by standin.Loader.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
