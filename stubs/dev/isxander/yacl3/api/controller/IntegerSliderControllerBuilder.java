package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.math.BigDecimal;

/** Stand-in for YACL v3's IntegerSliderControllerBuilder: a whole-number slider with range and step. */
public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private Integer min;
    private Integer max;
    private Integer step;

    private IntegerSliderControllerBuilder() {}

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(int step) {
        this.step = step;
        return this;
    }

    @Override
    public Controller<Integer> build() {
        if (min == null || step == null) {
            throw new IllegalStateException("slider needs a range and a step");
        }
        return new SliderController<>(BigDecimal.valueOf(min), BigDecimal.valueOf(max),
                BigDecimal.valueOf(step), true, BigDecimal::intValueExact, String::valueOf);
    }
}
