// Stand-in for Fabric Loader's mod loading: reads every fabric.mod.json on the class path, checks that
// each mixin config it names is there and was handed to Mixin (the weaving itself is done by
// standin.MixinAgent), then calls all `main` entrypoints and after them all `client` ones.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class Loader {
    private Loader() {
    }

    public static void load() {
        ClassLoader loader = Loader.class.getClassLoader();
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonObject mod : mods) {
            for (String config : values(mod, "mixins", "config")) {
                if (loader.getResource(config) == null) throw new IllegalStateException("mixin config " + config + " not found");
                if (!MixinAgent.CONFIGS.contains(config)) {
                    throw new IllegalStateException("mixin config " + config + " not applied: run with -javaagent:<stubs jar>=" + config);
                }
            }
        }
        for (JsonObject mod : mods) {
            for (String type : entrypoints(mod, "main")) create(type, ModInitializer.class).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (String type : entrypoints(mod, "client")) create(type, ClientModInitializer.class).onInitializeClient();
        }
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        JsonObject all = mod.getAsJsonObject("entrypoints");
        return all == null ? List.of() : values(all, kind, "value");
    }

    /** Entries of a list that holds strings or objects with the string under {@code field}. */
    private static List<String> values(JsonObject json, String key, String field) {
        List<String> out = new ArrayList<>();
        if (json.has(key)) {
            for (JsonElement e : json.getAsJsonArray(key)) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get(field).getAsString() : e.getAsString());
            }
        }
        return out;
    }

    private static <T> T create(String type, Class<T> kind) {
        try {
            return kind.cast(Class.forName(type, true, Loader.class.getClassLoader()).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + type, e);
        }
    }
}
