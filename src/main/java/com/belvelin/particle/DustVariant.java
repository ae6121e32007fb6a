package com.belvelin.particle;

/**
 * Visual variants per environment (all use the same sprite; tint and motion only).
 */
public enum DustVariant {
    /** Normal stone cave: pale dust. */
    CAVE (0.70f, 0.76f, 0.86f, 0.060f, 0.040f, 0.090f, 0.0000f, 80, 1.00f, 0.08),
    /** Lush cave: green, slowly rising pollen. */
    LUSH (0.62f, 0.84f, 0.50f, 0.070f, 0.060f, 0.120f, 0.0035f, 110, 0.58f, 0.055),
    /** Sculk area: dark purple spores. */
    SCULK(0.38f, 0.33f, 0.48f, 0.045f, 0.028f, 0.058f, 0.0000f, 95, 0.75f, 0.045);

    public final float baseR, baseG, baseB;
    public final float colorJitter;
    public final float scaleMin, scaleMax;
    public final float driftY;
    public final int maxAgeBase;
    /** Transport speed relative to air velocity. */
    public final float speedMul;
    /** Fraction of the gap to the flow velocity closed each tick. */
    public final double blend;

    /**
     * Argument order is r, g, b, jitter, scale min and max, vertical drift per tick, base lifetime
     * in ticks, speedMul, blend. A blend of 1 snaps to the flow at once, and 0 never steers.
     */
    DustVariant(float r, float g, float b, float jitter, float sMin, float sMax, float drift, int age, float speed, double blend) {
        this.baseR = r; this.baseG = g; this.baseB = b;
        this.colorJitter = jitter; this.scaleMin = sMin; this.scaleMax = sMax;
        this.driftY = drift; this.maxAgeBase = age; this.speedMul = speed; this.blend = blend;
    }
}
