package dev.isxander.yacl3.api.controller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Function;

/** Stand-in for YACL v3's slider controllers: numbers held to [min, max] and snapped to a step from min. */
final class SliderController<T extends Number> implements Controller<T> {
    private final BigDecimal min;
    private final BigDecimal max;
    private final BigDecimal step;
    private final boolean wholeNumbers;
    private final Function<BigDecimal, T> toValue;
    private final Function<T, String> formatter;

    SliderController(BigDecimal min, BigDecimal max, BigDecimal step, boolean wholeNumbers,
                     Function<BigDecimal, T> toValue, Function<T, String> formatter) {
        if (min.compareTo(max) > 0) {
            throw new IllegalStateException("slider range " + min + ".." + max + " is empty");
        }
        if (step.signum() <= 0) {
            throw new IllegalStateException("slider step " + step + " is not positive");
        }
        this.min = min;
        this.max = max;
        this.step = step;
        this.wholeNumbers = wholeNumbers;
        this.toValue = toValue;
        this.formatter = formatter;
    }

    @Override
    public T parse(String text) {
        BigDecimal value;
        try {
            value = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("'" + text + "' is not a number");
        }
        if (wholeNumbers && value.stripTrailingZeros().scale() > 0) {
            throw new IllegalArgumentException("'" + text + "' is not a whole number");
        }
        BigDecimal held = value.max(min).min(max);
        BigDecimal steps = held.subtract(min).divide(step, 0, RoundingMode.HALF_UP);
        return toValue.apply(min.add(steps.multiply(step)).min(max));
    }

    @Override
    public String format(T value) { return formatter.apply(value); }
}
