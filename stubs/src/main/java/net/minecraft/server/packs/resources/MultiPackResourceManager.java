// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/** Packs = every classpath root holding <type>/ (mod resources), then extra directories (world datapacks). */
public class MultiPackResourceManager implements ResourceManager {
    private final List<Path> typeRoots = new ArrayList<>();

    /**
     * Vanilla builds the manager from a list of pack objects. This stub instead scans every
     * class-path root for the type directory, then each extra directory, and logs and skips a
     * failed scan.
     */
    public MultiPackResourceManager(PackType type, List<Path> extraPackDirs) {
        try {
            Enumeration<URL> urls = MultiPackResourceManager.class.getClassLoader().getResources(type.getDirectory());
            while (urls.hasMoreElements()) {
                Path p = toPath(urls.nextElement().toURI());
                if (p != null && Files.isDirectory(p)) typeRoots.add(p);
            }
        } catch (Exception e) {
            System.out.println("[Server] resource scan failed: " + e);
        }
        for (Path dir : extraPackDirs) {
            Path p = dir.resolve(type.getDirectory());
            if (Files.isDirectory(p)) typeRoots.add(p);
        }
    }

    private static Path toPath(URI uri) throws IOException {
        if ("file".equals(uri.getScheme())) return Path.of(uri);
        if ("jar".equals(uri.getScheme())) {
            FileSystem fs;
            try { fs = FileSystems.newFileSystem(uri, Map.of()); }
            catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
            return fs.provider().getPath(uri);
        }
        return null;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (Path root : typeRoots)
            try (Stream<Path> s = Files.list(root)) {
                s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString().replace("/", "")));
            } catch (IOException ignored) {}
        return out;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        Optional<Resource> found = Optional.empty();
        for (Path root : typeRoots) {
            Path f = root.resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(f)) found = Optional.of(new Resource(root.toString(), f));
        }
        return found;
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new LinkedHashMap<>();
        for (Path root : typeRoots) {
            for (String ns : namespacesIn(root)) {
                Path base = root.resolve(ns).resolve(path);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> s = Files.walk(base)) {
                    s.filter(Files::isRegularFile).sorted().forEach(f -> {
                        String rel = root.resolve(ns).relativize(f).toString().replace('\\', '/');
                        Identifier id = Identifier.tryParse(ns + ":" + rel);
                        if (id != null && filter.test(id)) out.put(id, new Resource(root.toString(), f));
                    });
                } catch (IOException ignored) {}
            }
        }
        return out;
    }

    private static List<String> namespacesIn(Path root) {
        List<String> out = new ArrayList<>();
        try (Stream<Path> s = Files.list(root)) {
            s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString().replace("/", "")));
        } catch (IOException ignored) {}
        return out;
    }
}
