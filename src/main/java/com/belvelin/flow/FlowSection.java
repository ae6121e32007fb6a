package com.belvelin.flow;

import java.util.Arrays;

/**
 * Precomputed 16×16×16 flow data for one chunk section.
 *
 * Persisted on disk:
 *   - dx, dy, dz         (signed byte each → direction component: d/127)
 *   - flags              (byte → hasFlow bit, settled bit, tunnel bit)
 *   - distField          (byte, 0 = unreached, 1..255 = distance value)
 */
public final class FlowSection {

    public static final int SIZE = 16;
    public static final int CELLS = SIZE * SIZE * SIZE; // 4096
    /**
     * Sentinel for a cell with no distance. The constructor fills every cell with it, so a fresh
     * section reads 0 from dist().
     */
    public static final short UNREACHED = Short.MAX_VALUE;


    private final byte[] dirX  = new byte[CELLS];
    private final byte[] dirY  = new byte[CELLS];
    private final byte[] dirZ  = new byte[CELLS];
    private final byte[] flags = new byte[CELLS];

    /** 4096-bit visited bitmask (one bit per cell). */
    private final long[] visited = new long[CELLS / 64];
    
    /**
     * Distance per cell; UNREACHED marks cells without a value.
     */
    private final short[] dist = new short[CELLS];

    private static final byte FLAG_HAS_FLOW        = 1;
    private static final byte FLAG_SETTLED         = 2;
    private static final byte FLAG_TUNNEL_CURRENT  = 4;

    public FlowSection() {
        Arrays.fill(dist, UNREACHED);
    }

    // ── Indexing ─────────────────────────────────────────────────────────────

    public static int idx(int lx, int ly, int lz) {
        // The layout runs x fastest, then z, then y. For example, (1,2,3) gives (2*16+3)*16+1 =
        // 561. Results stay in 0..4095 only for coordinates 0..15, and nothing checks this.
        return (ly * SIZE + lz) * SIZE + lx;
    }

    // ── Reads ────────────────────────────────────────────────────────────────

    public boolean hasFlow(int i)        { return (flags[i] & FLAG_HAS_FLOW) != 0; }
    public boolean isSettled(int i)      { return (flags[i] & FLAG_SETTLED) != 0; }
    public boolean isTunnelCurrent(int i){ return (flags[i] & FLAG_TUNNEL_CURRENT) != 0; }

    public float dirX(int i) { return dirX[i] / 127f; }
    public float dirY(int i) { return dirY[i] / 127f; }
    public float dirZ(int i) { return dirZ[i] / 127f; }

    // ── Writes ───────────────────────────────────────────────────────────────

    public void setFlow(int i, float fx, float fy, float fz, boolean settled) {
        dirX[i] = clampToByte(fx);
        dirY[i] = clampToByte(fy);
        dirZ[i] = clampToByte(fz);
        // Replaces all flag bits, so any tunnel bit set earlier is cleared.
        flags[i] = (byte) (FLAG_HAS_FLOW | (settled ? FLAG_SETTLED : 0));
    }

    /** Stores a flow direction and marks the cell as a tunnel current. */
    public void setFlowTunnel(int i, float fx, float fy, float fz) {
        dirX[i] = clampToByte(fx);
        dirY[i] = clampToByte(fy);
        dirZ[i] = clampToByte(fz);
        // Replaces all flag bits, so the settled bit is cleared.
        flags[i] = (byte) (FLAG_HAS_FLOW | FLAG_TUNNEL_CURRENT);
    }

    private static byte clampToByte(float v) {
        if (v >  1f) v =  1f;
        if (v < -1f) v = -1f;
        // The result ranges over -127..127 and is never -128, so reads stay within -1..1. For
        // example, 0.5 stores round(63.5) = 64 and reads back as about 0.504.
        return (byte) Math.round(v * 127f);
    }

    public void clear(int i) {
        // Distance and visited bits are left as they are.
        flags[i] = 0;
        dirX[i] = dirY[i] = dirZ[i] = 0;
    }

    // ── Visited bitset ───────────────────────────────────────────────────────
    public boolean isVisited(int i) {
        // The cell maps to word i/64, bit i%64. For example, cell 130 is bit 2 of word 2.
        return (visited[i >> 6] & (1L << (i & 63))) != 0;
    }

    public void markVisited(int i) {
        visited[i >> 6] |= (1L << (i & 63));
    }
    
    /**
     * Returns the backing array itself, so writes through it change this section.
     */
    public long[] visitedBits() { return visited; }

    public void mergeVisitedFrom(FlowSection other) {
        long[] src = other.visited;
        // The bitwise OR only adds bits, so nothing is ever unmarked here.
        for (int i = 0; i < visited.length; i++) this.visited[i] |= src[i];
    }

    // ── Distance field ──

    /** Returns the raw short value (UNREACHED if unlabeled). */
    public short getDist(int i) {
        return dist[i];
    }

    public void setDist(int i, short d) {
        dist[i] = d;
    }

    /** 0 = unreached, otherwise the distance capped at 255. */
    public int dist(int i) {
        short d = dist[i];
        if (d == UNREACHED) return 0;
        // Masking reads negative shorts as 32768..65535, so they are capped at 255 too. For
        // example, 300 and -1 both give 255.
        return Math.min(255, d & 0xFFFF);
    }

    /** Same as {@link #dist(int)}: 0 for unreached, otherwise the distance capped at 255. */
    public int distInt(int i) {
        short d = dist[i];
        return d == UNREACHED ? 0 : Math.min(255, d & 0xFFFF);
    }

    // ── Raw backing arrays (serialization) ───────────────────────────────────

    byte[] dirXBytes() { return dirX; }
    byte[] dirYBytes() { return dirY; }
    byte[] dirZBytes() { return dirZ; }
    byte[] flagsBytes(){ return flags; }

    /** UNREACHED encodes as 0 in the persisted byte (0 = unlabeled on load). */
    byte[] distBytes() {
        byte[] out = new byte[CELLS];
        for (int i = 0; i < CELLS; i++) {
            short d = dist[i];
            // A stored distance of 0 is also written as 0, so it reloads as UNREACHED. A value of
            // 255 casts to byte -1.
            out[i] = (d == UNREACHED) ? 0 : (byte) Math.min(255, d & 0xFFFF);
        }
        return out;
    }

    void readDistBytes(byte[] bytes) {
        // A shorter array leaves the remaining cells unchanged, and extra bytes are ignored.
        for (int i = 0; i < CELLS && i < bytes.length; i++) {
            // The mask undoes the signed byte, so -1 reads back as 255.
            int v = bytes[i] & 0xFF;
            dist[i] = (v == 0) ? UNREACHED : (short) v;
        }
    }
}
