/*
 * Writes flow sections with FlowCacheIO.writeChunk into a temporary directory and reads them back
 * with readChunk. The first test pins which values survive the stored form and which come back
 * rounded, along with section order and the chunk hash. The second test feeds readChunk broken or
 * missing files and expects null rather than an exception.
 */
package com.belvelin.flow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chunk file format and the byte form of a section. */
class FlowCacheIOTest {

    @Test
    void sectionsSurviveTheRoundTripInTheirByteForm(@TempDir Path dir) throws Exception {
        FlowSection a = new FlowSection();
        // After the round trip each direction component is a multiple of 1/127. Here 0.5 becomes
        // 64/127 (63.5 rounded up), -1 stays -1 and 2 is clamped to 1. The final false leaves the
        // cell unsettled.
        a.setFlow(0, 0.5f, -1f, 2f, false);
        // A zero direction still reads back as flow, and the final true reads back as settled.
        a.setFlow(1, 0, 0, 0, true);
        // -0.25 times 127 is -31.75, which reads back as -32/127. This cell comes back with flow
        // and the tunnel flag, but not settled.
        a.setFlowTunnel(4095, -0.25f, 0, 1f);
        a.setDist(0, (short) 7);
        a.setDist(1, (short) 0);
        a.setDist(2, (short) 300);
        a.setDist(4095, (short) 255);
        a.markVisited(130);
        // The LinkedHashMap keeps -3 ahead of 5, which is the order in which the loaded list is
        // checked.
        Map<Integer, FlowSection> sections = new LinkedHashMap<>();
        sections.put(-3, a);
        sections.put(5, new FlowSection());
        // The hash needs more than 32 bits, and the chunk x is negative, so narrowing the hash or
        // mishandling the sign would show.
        FlowCacheIO.writeChunk(dir, -2, 7, sections, 0x1234_5678_9abcL);

        FlowCacheIO.LoadedChunk loaded = FlowCacheIO.readChunk(dir, -2, 7);
        assertEquals(0x1234_5678_9abcL, loaded.hash());
        assertEquals(-3, loaded.sections().get(0).sy());
        assertEquals(5, loaded.sections().get(1).sy());
        FlowSection b = loaded.sections().get(0).section();
        assertArrayEquals(new float[] {64 / 127f, -1f, 1f}, new float[] {b.dirX(0), b.dirY(0), b.dirZ(0)});
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(b.hasFlow(0), b.isSettled(0), b.isTunnelCurrent(0)));
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(b.hasFlow(1), b.isSettled(1), b.isTunnelCurrent(1)));
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(b.hasFlow(4095), b.isSettled(4095), b.isTunnelCurrent(4095)));
        assertEquals(-32 / 127f, b.dirX(4095));
        // Distances travel as one byte: 0 means unreached, and more than 255 is held at 255.
        assertEquals(Arrays.asList((short) 7, FlowSection.UNREACHED, (short) 255, (short) 255, FlowSection.UNREACHED),
                Arrays.asList(b.getDist(0), b.getDist(1), b.getDist(2), b.getDist(4095), b.getDist(3)));
        assertArrayEquals(a.visitedBits(), b.visitedBits());
    }

    @Test
    void otherVersionsBadMagicAndCutFilesAreRejected(@TempDir Path dir) throws Exception {
        FlowCacheIO.writeChunk(dir, 0, 0, Map.of(0, new FlowSection()), 1L);
        byte[] whole = Files.readAllBytes(FlowCacheIO.chunkFile(dir, 0, 0));
        // Dropping the last 20 bytes cuts into the gzip data, and readChunk must answer null
        // instead of throwing.
        Files.write(FlowCacheIO.chunkFile(dir, 0, 0), Arrays.copyOf(whole, whole.length - 20));
        assertNull(FlowCacheIO.readChunk(dir, 0, 0));

        for (byte[] head : new byte[][] {{'C', 'F', 'D', 0, 2}, {'C', 'F', 'X', 0, 1}}) {
            // Closing the stream at the end of the try block writes the gzip trailer, so only the
            // header is bad. newOutputStream truncates the file, so each pass replaces the file
            // for chunk 1,0.
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(
                    Files.newOutputStream(FlowCacheIO.chunkFile(dir, 1, 0))))) {
                out.write(head);
                out.writeLong(1L);
                out.writeShort(0);
            }
            assertNull(FlowCacheIO.readChunk(dir, 1, 0));
        }
        // Chunk 2,0 was never written, so a missing file also gives null.
        assertNull(FlowCacheIO.readChunk(dir, 2, 0));
    }
}
