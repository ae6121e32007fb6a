/*
 * Plain mutable settings object whose field initialisers are the defaults. ConfigScreenFactory
 * reads and writes these public fields directly and repeats each bound default as its reset value,
 * so a changed initialiser must be changed in both places.
 */
package com.belvelin.config;

public final class BelveLinConfig {

    public boolean enabled = true;
    public boolean tunnelCurrents = true;
    public double minFlowSpeed = 0.02;
    public double maxFlowSpeed = 0.29;
    public double particleDensity = 0.75;
    public int detectionRange = 3;

    /**
     * playerExtensionBfs, playerExtensionCellBudget, requireSolidCeilingWithin and
     * refreshIntervalSeconds have no option in ConfigScreenFactory. Of this block, only
     * minCaveDistance and maxBfsDistance can be edited there.
     */
    public boolean playerExtensionBfs = true;
    public int playerExtensionCellBudget = 500_000;
    public int minCaveDistance = 6;
    public int requireSolidCeilingWithin = 24;

    public int maxBfsDistance = 3000;
    public int refreshIntervalSeconds = 8;

    public boolean heatShimmer = true;
    public boolean coldAirParticles = true;
    public boolean settledDust = true;
    public boolean drafts = true;

    public double densityExplored        = 0.35;
    public double densityUnexplored      = 1.0;
    /**
     * The depthDensity and yLevel fields here have no screen option either, and neither does
     * anything from skyLightMaxForParticles through biomeAwareCoarseSampling.
     */
    public double depthDensityScale      = 24.0;
    public double depthDensityMax        = 3.5;
    public int    yLevelSeaReference     = 63;
    public double yLevelScale            = 80.0;
    public double yLevelMax              = 2.0;

    public int    skyLightMaxForParticles = 7;
    public int    minDistanceForParticles = 2;
    public int    maxComputeY             = 200;
    public int    minComputeY             = -64;
    public double forwardPriorityWeight   = 8.0;
    public boolean biomeAwareCoarseSampling = true;

    public boolean persistFlowToDisk = true;
    public String  cacheDirectory    = "";
    public int fpsPauseThreshold = 30;
    public int fpsThrottleThreshold = 60;
    public int initThreads = 4;
    public int bfsBudgetPerTick = 16_384;
    public int    maxQueueSize        = 300_000;
    public int    maxBatchesPerTick   = 4;
    public int    evictIntervalTicks  = 200;

    public double fastMoveSpeed = 3.0;

    public boolean debugEnabled = false;
    public int       debugRadius  = 24;
    public int       debugStride  = 2;
}
