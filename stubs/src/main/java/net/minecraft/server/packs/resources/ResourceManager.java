// Stand-in for Minecraft's ResourceManager: lists the JSON data and asset files on the class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

public final class ResourceManager {
    /** The client's resource manager: it serves the assets. */
    public ResourceManager() {}

    /** The file at assets/<namespace>/<path>. */
    public Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        // Looks only on the class path, under assets/; Minecraft's resource manager searches its
        // loaded resource packs in order.
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        if (url == null) throw new FileNotFoundException(id.toString());
        return new Resource(url);
    }

    /** Every `<root>/<namespace>/<dir>/**.json`, keyed by namespace and the path below dir without ".json". */
    public static Map<ResourceLocation, JsonElement> listJson(String root, String dir) {
        Map<ResourceLocation, JsonElement> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Roots packed inside a jar are skipped, so JSON in jars is never listed, unlike
                // Minecraft's loaders, which also read packs from jars.
                if (!"file".equals(url.getProtocol())) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(url.toURI()))) {
                    for (Path ns : namespaces.toList()) {
                        Path base = ns.resolve(dir);
                        if (!Files.isDirectory(base)) continue;
                        try (Stream<Path> files = Files.walk(base)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                String path = base.relativize(file).toString().replace('\\', '/');
                                try (Reader reader = Files.newBufferedReader(file)) {
                                    found.put(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString(),
                                            path.substring(0, path.length() - 5)), JsonParser.parseReader(reader));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read " + root + "/*/" + dir, e);
        }
        return found;
    }
}
