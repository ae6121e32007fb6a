/*
 * Builds the mod's settings screen with YetAnotherConfigLib, binding each option straight to the
 * fields of the BelveLinConfig object that ConfigManager.get() returns when the screen is created.
 * The options are arranged in five categories: general, airflow, effects, advanced with a nested
 * performance group, and debug. Edits go into that object through setter lambdas. The save
 * callback then writes it out through ConfigManager and passes three threading and queue settings
 * to FlowEngine. A button in the advanced category deletes the current world's cache through
 * FlowManager as soon as it is pressed, separate from saving, and reports the outcome with a text
 * message.
 */
package com.belvelin.config;

import com.belvelin.flow.FlowEngine;
import com.belvelin.flow.FlowManager;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.BooleanControllerBuilder;
import dev.isxander.yacl3.api.controller.DoubleSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.StringControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Holds one static builder method and keeps no state between calls, so each create call builds a
 * fresh screen definition. Its simple name is the same as Mod Menu's ConfigScreenFactory
 * interface. That is why ModMenuIntegration, which imports that interface, refers to this class by
 * its full package name. Renaming or moving this class means updating that method reference too.
 */
public final class ConfigScreenFactory {

    /**
     * Private, so this class is reached only through its static create method.
     */
    private ConfigScreenFactory() {}

    /**
     * Assembles the whole option tree in one builder chain, builds it and hands parent to
     * generateScreen. Each numeric option pairs a range with a step. The particleDensity slider
     * runs 0.0 to 3.0 in steps of 0.05, so its default of 0.75 is the fifteenth step.
     * maxBfsDistance runs 50 to 3000 in steps of 50, with its default at the top. The initThreads
     * upper bound is read from availableProcessors() each time create runs and kept at least 1 by
     * Math.max; on an 8-core machine that slider runs 1 to 8. Options outside a group sit directly
     * in their category, and the advanced category lists its direct options before the performance
     * group.
     */
    public static class_437 create(class_437 parent) {
        // Every getter and setter lambda below captures this one reference, so the screen reads
        // and writes the fields of this object, not a copy. Java requires the captured cfg to be
        // effectively final, which is why it is fetched once into a local. The setters only change
        // fields in memory; ConfigManager.save() in the save callback is what persists them. The
        // save lambda also captures cfg, so the engine is configured from this same object.
        BelveLinConfig cfg = ConfigManager.get();
        // Categories, groups and options appear on screen in the order they are added here. Each
        // label key has a matching "<key>.tooltip" description key. The first argument of every
        // binding is the reset default and must match the initialiser in BelveLinConfig: for
        // example, a maxFlowSpeed default of 0.29 in both places.
        return YetAnotherConfigLib.createBuilder()
                .title(class_2561.method_43471("belvelin.config.title"))

                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("belvelin.config.category.general"))
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.enabled"))
                                .description(OptionDescription.of(class_2561.method_43471("belvelin.config.enabled.tooltip")))
                                .binding(true, () -> cfg.enabled, v -> cfg.enabled = v)
                                .controller(BooleanControllerBuilder::create)
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("belvelin.config.category.airflow"))
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.tunnelCurrents"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.tunnelCurrents.tooltip")))
                                .binding(true, () -> cfg.tunnelCurrents, v -> cfg.tunnelCurrents = v)
                                .controller(BooleanControllerBuilder::create)
                                .build())
                        .option(Option.<Double>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.minFlowSpeed"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.minFlowSpeed.tooltip")))
                                .binding(0.02, () -> cfg.minFlowSpeed, v -> cfg.minFlowSpeed = v)
                                .controller(o -> DoubleSliderControllerBuilder.create(o)
                                        .range(0.0, 1.0).step(0.01))
                                .build())
                        .option(Option.<Double>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.maxFlowSpeed"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.maxFlowSpeed.tooltip")))
                                .binding(0.29, () -> cfg.maxFlowSpeed, v -> cfg.maxFlowSpeed = v)
                                .controller(o -> DoubleSliderControllerBuilder.create(o)
                                        .range(0.0, 2.0).step(0.01))
                                .build())
                        .option(Option.<Double>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.particleDensity"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.particleDensity.tooltip")))
                                .binding(0.75, () -> cfg.particleDensity, v -> cfg.particleDensity = v)
                                .controller(o -> DoubleSliderControllerBuilder.create(o)
                                        .range(0.0, 3.0).step(0.05))
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.detectionRange"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.detectionRange.tooltip")))
                                .binding(3, () -> cfg.detectionRange, v -> cfg.detectionRange = v)
                                .controller(o -> IntegerSliderControllerBuilder.create(o)
                                        .range(2, 16).step(1))
                                .build())
                        .option(Option.<Double>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.densityExplored"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.densityExplored.tooltip")))
                                .binding(0.35, () -> cfg.densityExplored, v -> cfg.densityExplored = v)
                                .controller(o -> DoubleSliderControllerBuilder.create(o)
                                        .range(0.0, 2.0).step(0.05))
                                .build())
                        .option(Option.<Double>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.densityUnexplored"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.densityUnexplored.tooltip")))
                                .binding(1.0, () -> cfg.densityUnexplored, v -> cfg.densityUnexplored = v)
                                .controller(o -> DoubleSliderControllerBuilder.create(o)
                                        .range(0.0, 2.0).step(0.05))
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("belvelin.config.category.effects"))
                        .group(OptionGroup.createBuilder()
                                .option(toggle("belvelin.config.heatShimmer",
                                        () -> cfg.heatShimmer, v -> cfg.heatShimmer = v))
                                .option(toggle("belvelin.config.coldAirParticles",
                                        () -> cfg.coldAirParticles, v -> cfg.coldAirParticles = v))
                                .option(toggle("belvelin.config.settledDust",
                                        () -> cfg.settledDust, v -> cfg.settledDust = v))
                                .option(toggle("belvelin.config.drafts",
                                        () -> cfg.drafts, v -> cfg.drafts = v))
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("belvelin.config.category.advanced"))
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.persistFlowToDisk"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.persistFlowToDisk.tooltip")))
                                .binding(true, () -> cfg.persistFlowToDisk, v -> cfg.persistFlowToDisk = v)
                                .controller(BooleanControllerBuilder::create)
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.cacheDirectory"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.cacheDirectory.tooltip")))
                                .binding("", () -> cfg.cacheDirectory, v -> cfg.cacheDirectory = v)
                                .controller(StringControllerBuilder::create)
                                .build())
                        .option(ButtonOption.createBuilder()
                                .name(class_2561.method_43471("belvelin.config.deleteCacheCurrent"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.deleteCacheCurrent.tooltip")))
                                .action((screen, opt) -> {
                                    // Runs as soon as the button is pressed, outside the save
                                    // callback, so the cache is deleted even if the rest of the
                                    // screen's edits are then discarded. The boolean from
                                    // deleteCurrentWorldCache selects the message below: true
                                    // shows the cleared text, false the no-active-world text. The
                                    // result is computed before the null checks, so the deletion
                                    // is attempted whether or not a message can be shown.
                                    boolean ok = FlowManager.deleteCurrentWorldCache();
                                    // Fetched fresh on each press rather than captured when the
                                    // screen is built. The check that follows guards both this
                                    // value and its field_1724 before either is used.
                                    class_310 mc = class_310.method_1551();
                                    // If either value is null, the press ends without any message,
                                    // even though the deletion attempt above has already happened.
                                    // Checking mc first stops the field_1724 read from throwing a
                                    // NullPointerException.
                                    if (mc != null && mc.field_1724 != null) {
                                        // Unlike everything else on this screen, the message text
                                        // is written out here instead of being given as a
                                        // belvelin.config key. Changing its wording therefore
                                        // means editing these two strings in this lambda.
                                        mc.field_1724.method_7353(
                                                class_2561.method_43470(ok
                                                        ? "[BelveLin] Current world cache cleared."
                                                        : "[BelveLin] No active world \u2014 cache not cleared."), false);
                                    }
                                })
                                .text(class_2561.method_43471("belvelin.config.deleteCacheCurrent.button"))
                                .build())
                        // ── Performance sub-group ────────────────────────────
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("belvelin.config.group.performance"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.group.performance.tooltip")))
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.minCaveDistance"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.minCaveDistance.tooltip")))
                                        .binding(6, () -> cfg.minCaveDistance, v -> cfg.minCaveDistance = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(0, 30).step(1))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.maxBfsDistance"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.maxBfsDistance.tooltip")))
                                        .binding(3000, () -> cfg.maxBfsDistance, v -> cfg.maxBfsDistance = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(50, 3000).step(50))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.fpsPauseThreshold"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.fpsPauseThreshold.tooltip")))
                                        .binding(30, () -> cfg.fpsPauseThreshold, v -> cfg.fpsPauseThreshold = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(5, 60).step(5))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.fpsThrottleThreshold"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.fpsThrottleThreshold.tooltip")))
                                        .binding(60, () -> cfg.fpsThrottleThreshold, v -> cfg.fpsThrottleThreshold = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(15, 120).step(5))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.initThreads"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.initThreads.tooltip")))
                                        .binding(4, () -> cfg.initThreads, v -> cfg.initThreads = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(1, Math.max(1, Runtime.getRuntime().availableProcessors())).step(1))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.bfsBudgetPerTick"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.bfsBudgetPerTick.tooltip")))
                                        .binding(16_384, () -> cfg.bfsBudgetPerTick, v -> cfg.bfsBudgetPerTick = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(2_000, 65_536).step(2_000))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.maxQueueSize"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.maxQueueSize.tooltip")))
                                        .binding(300_000, () -> cfg.maxQueueSize, v -> cfg.maxQueueSize = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(50_000, 1_000_000).step(50_000))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.maxBatchesPerTick"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.maxBatchesPerTick.tooltip")))
                                        .binding(4, () -> cfg.maxBatchesPerTick, v -> cfg.maxBatchesPerTick = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(1, 16).step(1))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.evictIntervalTicks"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.evictIntervalTicks.tooltip")))
                                        .binding(200, () -> cfg.evictIntervalTicks, v -> cfg.evictIntervalTicks = v)
                                        .controller(o -> IntegerSliderControllerBuilder.create(o)
                                                .range(50, 500).step(50))
                                        .build())
                                .option(Option.<Double>createBuilder()
                                        .name(class_2561.method_43471("belvelin.config.fastMoveSpeed"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43471("belvelin.config.fastMoveSpeed.tooltip")))
                                        .binding(3.0, () -> cfg.fastMoveSpeed, v -> cfg.fastMoveSpeed = v)
                                        .controller(o -> DoubleSliderControllerBuilder.create(o)
                                                .range(1.0, 20.0).step(0.5))
                                        .build())
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("belvelin.config.category.debug"))
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.debugEnabled"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.debugEnabled.tooltip")))
                                .binding(false, () -> cfg.debugEnabled, v -> cfg.debugEnabled = v)
                                .controller(BooleanControllerBuilder::create)
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.debugRadius"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.debugRadius.tooltip")))
                                .binding(24, () -> cfg.debugRadius, v -> cfg.debugRadius = v)
                                .controller(o -> IntegerSliderControllerBuilder.create(o)
                                        .range(2, 96).step(2))
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(class_2561.method_43471("belvelin.config.debugStride"))
                                .description(OptionDescription.of(
                                        class_2561.method_43471("belvelin.config.debugStride.tooltip")))
                                .binding(2, () -> cfg.debugStride, v -> cfg.debugStride = v)
                                .controller(o -> IntegerSliderControllerBuilder.create(o)
                                        .range(1, 4).step(1))
                                .build())
                        .build())

                .save(() -> {
                    // Persists first and reconfigures second, so FlowEngine gets the same values
                    // that were just written out. If save() throws, the exception leaves the
                    // lambda before the next line and configure is skipped for this save. Nothing
                    // else is applied here, so every other edited field takes effect only where
                    // other code reads cfg directly.
                    ConfigManager.save();
                    // Only initThreads, maxQueueSize and maxBatchesPerTick are passed on.
                    // bfsBudgetPerTick, evictIntervalTicks and the other performance options are
                    // not sent from this call, so a new setting FlowEngine must receive on save
                    // needs its own argument here. Values go through as they stand, for example
                    // maxQueueSize at its default of 300000; this class limits them only through
                    // the slider ranges.
                    FlowEngine.configure(cfg.initThreads, cfg.maxQueueSize, cfg.maxBatchesPerTick);
                })
                .build()
                .generateScreen(parent);
    }

    /**
     * Shared builder for the on/off options in the effects group. The tooltip key is derived from
     * the label key: "belvelin.config.drafts" gives "belvelin.config.drafts.tooltip". The reset
     * default is always true, which matches the initialisers of all four effect fields. A toggle
     * that defaults to false cannot use this helper.
     */
    private static Option<Boolean> toggle(String key,
                                          Supplier<Boolean> getter,
                                          Consumer<Boolean> setter) {
        // Builds the same kind of option as the inline boolean options in other categories,
        // without repeating the name, description, binding and controller calls. Each call returns
        // a separate Option, so the four effect toggles share no state beyond their own getter and
        // setter lambdas on cfg. The effects group they sit in is built without a name or
        // description, unlike the performance group.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43471(key))
                .description(OptionDescription.of(class_2561.method_43471(key + ".tooltip")))
                .binding(true, getter, setter)
                .controller(BooleanControllerBuilder::create)
                .build();
    }
}
