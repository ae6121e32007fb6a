/*
 * Saves and restores one chunk's flow sections as a gzip-compressed file per chunk under a world
 * directory. writeChunk streams a header (magic, version, chunk hash, section count) to a
 * temporary file, then each section's Y and its arrays in a fixed order, and finally moves the
 * file over the target. readChunk checks the magic and version and reads the same fields back, in
 * the same order, into new FlowSection objects. The stored hash is handed back in LoadedChunk;
 * readChunk itself never rejects a file for its hash.
 */
package com.belvelin.flow;

import com.belvelin.BelveLin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * On-disk per-chunk cache for computed flow data.
 *
 * Format (per chunk file {cx}_{cz}.cfd.gz):
 *
 *   byte[4] MAGIC      = "CFD\0"
 *   byte    VERSION    = 1
 *   long    chunkHash
 *   ushort  sectionCount
 *   per section:
 *     int     sy
 *     byte[]  dirX
 *     byte[]  dirY
 *     byte[]  dirZ
 *     byte[]  flags
 *     byte[]  dist   (4096)
 *     long[]  visited
 */
public final class FlowCacheIO {

    private static final byte[] MAGIC = new byte[]{'C', 'F', 'D', 0};
    private static final byte VERSION = 1;
    private static final String EXT = ".cfd.gz";

    private FlowCacheIO() {}

    /** Path for a chunk's cache file under a worldDir. */
    public static Path chunkFile(Path worldDir, int cx, int cz) {
        // Chunk (3, -2) maps to "3_-2.cfd.gz", and negative coordinates keep their minus sign.
        return worldDir.resolve(cx + "_" + cz + EXT);
    }

    /**
     * Write a chunk's section data to disk atomically (tmp + rename).
     * @param sectionsBySy section Y coordinate -> section data
     */
    public static void writeChunk(Path worldDir, int cx, int cz,
                                  Map<Integer, FlowSection> sectionsBySy,
                                  long chunkHash) throws IOException {
        // An empty map returns before touching the disk, so any existing file for the chunk is
        // left as it was.
        if (sectionsBySy.isEmpty()) return;       // nothing to save
        Files.createDirectories(worldDir);
        Path target = chunkFile(worldDir, cx, cz);
        // The temporary file sits next to the target, for example "3_-2.cfd.gz.tmp", so the final
        // move stays within one directory.
        Path tmp = target.resolveSibling(target.getFileName().toString() + ".tmp");

        IOException writeError = null;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(tmp))))) {
            out.write(MAGIC);
            out.writeByte(VERSION);
            out.writeLong(chunkHash);
            // The count is written as two bytes and read back unsigned, so the reader accepts 0 to
            // 65535 sections.
            out.writeShort(sectionsBySy.size());
            for (var e : sectionsBySy.entrySet()) {
                int sy = e.getKey();
                FlowSection s = e.getValue();
                out.writeInt(sy);
                // Arrays are written raw with no length prefix. The reader must take them in this
                // same order and relies on a fresh FlowSection's array sizes to know how many
                // bytes each one holds.
                writeByteArray(out, s, ArrayKind.DIR_X);
                writeByteArray(out, s, ArrayKind.DIR_Y);
                writeByteArray(out, s, ArrayKind.DIR_Z);
                writeByteArray(out, s, ArrayKind.FLAGS);
                writeByteArray(out, s, ArrayKind.DIST);
                long[] visited = s.visitedBits();
                for (long v : visited) out.writeLong(v);
            }
        } catch (IOException e) {
            // The error is kept here because the catch runs after the stream has been closed, so
            // the temporary file is no longer open when it is deleted below.
            writeError = e;
        }
        if (writeError != null) {
            try { Files.deleteIfExists(tmp); } catch (IOException ignored) {}
            throw writeError;
        }
        try {
            // Where supported, the move replaces the old file in one step; otherwise it falls back
            // to a plain replacing move. Any other failure removes the temporary file and
            // rethrows.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException amnse) {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            try { Files.deleteIfExists(tmp); } catch (IOException ignored) {}
            throw e;
        }
    }

    /**
     * Load sections for a chunk from disk. Returns null if file missing or invalid.
     * The caller is responsible for checking chunkHash equality.
     */
    public static LoadedChunk readChunk(Path worldDir, int cx, int cz) {
        Path file = chunkFile(worldDir, cx, cz);
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            byte[] magic = in.readNBytes(MAGIC.length);
            // readNBytes returns fewer bytes at end of stream, so the length check also rejects a
            // file shorter than the magic.
            if (magic.length != MAGIC.length || magic[0] != 'C' || magic[1] != 'F' ||
                magic[2] != 'D' || magic[3] != 0) {
                BelveLin.LOGGER.warn("BelveLin: bad magic in {}", file);
                return null;
            }
            int ver = in.readUnsignedByte();
            // A version mismatch returns null without logging, unlike a bad magic.
            if (ver != VERSION) return null;        // unknown version: ignore the cache
            long hash = in.readLong();
            int count = in.readUnsignedShort();
            List<LoadedSection> sections = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int sy = in.readInt();
                FlowSection s = new FlowSection();
                readByteArray(in, s, ArrayKind.DIR_X);
                readByteArray(in, s, ArrayKind.DIR_Y);
                readByteArray(in, s, ArrayKind.DIR_Z);
                readByteArray(in, s, ArrayKind.FLAGS);
                readByteArray(in, s, ArrayKind.DIST);
                long[] visited = s.visitedBits();
                // The loop length comes from the new section's own array, matching the number of
                // longs the writer emitted.
                for (int j = 0; j < visited.length; j++) visited[j] = in.readLong();
                sections.add(new LoadedSection(sy, s));
            }
            return new LoadedChunk(hash, sections);
        } catch (IOException e) {
            BelveLin.LOGGER.warn("BelveLin: failed to read cache {}: {}", file, e.toString());
            return null;
        }
    }

    /** Delete a chunk's cache file. */
    public static boolean deleteChunk(Path worldDir, int cx, int cz) {
        // Returns false both when no file existed and when the delete failed.
        try { return Files.deleteIfExists(chunkFile(worldDir, cx, cz)); }
        catch (IOException e) { return false; }
    }

    public record LoadedSection(int sy, FlowSection section) {}
    public record LoadedChunk(long hash, List<LoadedSection> sections) {}

    // ─── Internals ──────────────────────────────────────────────────────────────

    private enum ArrayKind { DIR_X, DIR_Y, DIR_Z, FLAGS, DIST }

    private static void writeByteArray(DataOutputStream out, FlowSection s, ArrayKind kind) throws IOException {
        out.write(arrayFor(s, kind));
    }

    private static void readByteArray(DataInputStream in, FlowSection s, ArrayKind kind) throws IOException {
        // DIST is not read in place: exactly CELLS bytes go into a scratch buffer and are handed
        // to readDistBytes, while the other kinds fill the section's own arrays directly.
        if (kind == ArrayKind.DIST) {
            byte[] tmp = new byte[FlowSection.CELLS];
            int read = in.readNBytes(tmp, 0, tmp.length);
            // A short read throws, so readChunk discards the partly filled section.
            if (read != tmp.length) throw new IOException("short read for " + kind + ": got " + read);
            s.readDistBytes(tmp);
            return;
        }
        byte[] arr = arrayFor(s, kind);
        int read = in.readNBytes(arr, 0, arr.length);
        if (read != arr.length) throw new IOException("short read for " + kind + ": got " + read);
    }

    private static byte[] arrayFor(FlowSection s, ArrayKind kind) {
        return switch (kind) {
            case DIR_X -> s.dirXBytes();
            case DIR_Y -> s.dirYBytes();
            case DIR_Z -> s.dirZBytes();
            case FLAGS -> s.flagsBytes();
            case DIST  -> s.distBytes();
        };
    }
}
