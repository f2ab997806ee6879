// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT: a root compound with an empty name, plain or gzip-compressed. Writes go through a temp file. */
public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }
    public static CompoundTag read(DataInput in) throws IOException { return read(in, NbtAccounter.unlimitedHeap()); }
    /**
     * The accounter is ignored in this stub, so reads have no size limit, unlike the game, which
     * throws once the budget is spent.
     */
    public static CompoundTag read(DataInput in, NbtAccounter acc) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, got " + id);
        in.readUTF();
        return (CompoundTag) Tag.read(id, in, 0);
    }

    public static void writeCompressed(CompoundTag tag, OutputStream os) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(os)));
        write(tag, out);
        out.flush();
        out.close();
    }
    public static CompoundTag readCompressed(InputStream is, NbtAccounter acc) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(is)))) {
            return read(in, acc);
        }
    }

    public static void write(CompoundTag tag, Path path) throws IOException { save(tag, path, false); }
    public static void write(CompoundTag tag, File file) throws IOException { write(tag, file.toPath()); }
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException { save(tag, path, true); }
    public static void writeCompressed(CompoundTag tag, File file) throws IOException { writeCompressed(tag, file.toPath()); }

    /** Reads a plain NBT file; null if it does not exist. */
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in);
        }
    }
    public static CompoundTag read(File file) throws IOException { return read(file.toPath()); }
    public static CompoundTag readCompressed(Path path, NbtAccounter acc) throws IOException {
        try (InputStream is = Files.newInputStream(path)) { return readCompressed(is, acc); }
    }
    public static CompoundTag readCompressed(File file) throws IOException { return readCompressed(file.toPath(), NbtAccounter.unlimitedHeap()); }

    private static void save(CompoundTag tag, Path path, boolean gzip) throws IOException {
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        try (OutputStream os = Files.newOutputStream(tmp)) {
            if (gzip) writeCompressed(tag, os);
            else {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(os));
                write(tag, out);
                out.flush();
            }
        }
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
    }
}
