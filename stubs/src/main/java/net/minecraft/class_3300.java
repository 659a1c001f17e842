// Stand-in for Minecraft 1.20.1's class_3300 (ResourceManager): assets/<namespace>/<path> read from the class path.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * A class rather than the real interface, reading only assets/ through the class loader instead of
 * the loaded resource packs; in method_14488 the first class path entry wins, whereas in the real
 * manager a higher pack overrides a lower one.
 */
public class class_3300 {
    private final ClassLoader loader = class_3300.class.getClassLoader();

    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = loader.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }

    /** Every file under assets/<any namespace>/<startingPath>/ whose id passes the filter; the first class path entry wins. */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> found = new LinkedHashMap<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                for (String file : listFiles(root)) {
                    int slash = file.indexOf('/');
                    if (slash < 0 || !file.startsWith(startingPath + "/", slash + 1)) {
                        continue;
                    }
                    class_2960 id = new class_2960(file.substring(0, slash), file.substring(slash + 1));
                    if (!found.containsKey(id) && filter.test(id)) {
                        found.put(id, new class_3298(new URL(root, root.toString().endsWith("/") ? file : "assets/" + file)));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return found;
    }

    /** Files below an "assets" folder or jar entry, as paths relative to it. */
    private static List<String> listFiles(URL root) throws IOException {
        if (root.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                return Collections.list((Enumeration<JarEntry>) jar.entries()).stream()
                        .filter(e -> !e.isDirectory() && e.getName().startsWith("assets/"))
                        .map(e -> e.getName().substring("assets/".length())).toList();
            }
        }
        Path base;
        try {
            base = Path.of(root.toURI());
        } catch (Exception exception) {
            return List.of();
        }
        try (Stream<Path> paths = Files.walk(base)) {
            return paths.filter(Files::isRegularFile).map(p -> base.relativize(p).toString().replace('\\', '/')).toList();
        }
    }
}
