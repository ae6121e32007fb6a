package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.math.BigDecimal;

/** Stand-in for YACL v3's DoubleSliderControllerBuilder: a decimal slider with range and step. */
public final class DoubleSliderControllerBuilder implements ControllerBuilder<Double> {
    private Double min;
    private Double max;
    private Double step;

    private DoubleSliderControllerBuilder() {}

    public static DoubleSliderControllerBuilder create(Option<Double> option) {
        return new DoubleSliderControllerBuilder();
    }

    public DoubleSliderControllerBuilder range(double min, double max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public DoubleSliderControllerBuilder step(double step) {
        this.step = step;
        return this;
    }

    @Override
    public Controller<Double> build() {
        if (min == null || step == null) {
            throw new IllegalStateException("slider needs a range and a step");
        }
        return new SliderController<>(BigDecimal.valueOf(min), BigDecimal.valueOf(max),
                BigDecimal.valueOf(step), false, BigDecimal::doubleValue,
                value -> Double.isFinite(value)
                        ? BigDecimal.valueOf(value).toPlainString()
                        : String.valueOf(value));
    }
}
