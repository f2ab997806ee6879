// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtil {
    private FileUtil() {}

    /** A file name in dir, made of name and suffix, that no file there has yet (name, name (1), ...). */
    public static String findAvailableName(Path dir, String name, String suffix) throws IOException {
        String base = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        String candidate = base;
        for (int i = 1; Files.exists(dir.resolve(candidate + suffix)); i++) candidate = base + " (" + i + ")";
        return candidate + suffix;
    }
}
