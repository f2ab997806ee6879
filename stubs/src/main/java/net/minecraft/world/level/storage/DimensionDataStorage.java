// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Saved data of one level, each kind in <dataFolder>/<id>.dat (namespace folder for non-minecraft ids), {"data": ...}. */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    /** The loaded data, read from its file the first time; null if there is none. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData d = cache.get(type);
        if (d == null && !cache.containsKey(type)) {
            d = read(type);
            cache.put(type, d);
        }
        return (T) d;
    }

    public synchronized <T extends SavedData> void set(SavedDataType<T> type, T data) { cache.put(type, data); }

    public Path getDataFile(Identifier id) {
        return "minecraft".equals(id.getNamespace()) ? dataFolder.resolve(id.getPath() + ".dat")
                : dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = getDataFile(type.id());
        if (!Files.isRegularFile(file)) return null;
        try {
            // The stored tag is decoded as it is. The game first upgrades data from older versions
            // using the type's data-fix kind, which this stub's SavedDataType drops.
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            Tag data = root.get("data");
            return data == null ? null : type.codec().fromTag(data);
        } catch (IOException | RuntimeException e) {
            System.err.println("[DimensionDataStorage] could not read " + file + ": " + e);
            return null;
        }
    }

    /** Writes every dirty data to its file. */
    public synchronized void saveAndJoin() {
        for (Map.Entry<SavedDataType<?>, SavedData> e : cache.entrySet())
            if (e.getValue() != null && e.getValue().isDirty()) write(e.getKey(), e.getValue());
    }
    public void save() { saveAndJoin(); }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        Path file = getDataFile(type.id());
        try {
            Files.createDirectories(file.getParent());
            // Only the data key goes into the root here. The game also writes the data version
            // beside it.
            CompoundTag root = new CompoundTag();
            root.put("data", type.codec().toTag((T) data));
            NbtIo.writeCompressed(root, file);
            data.setDirty(false);
        } catch (IOException | RuntimeException e) {
            System.err.println("[DimensionDataStorage] could not write " + file + ": " + e);
        }
    }
}
