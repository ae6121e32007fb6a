/*
 * Unlike YACL's, a group here has no collapsed state and no isRoot flag, and its builder has no
 * collapsed setter.
 */
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2561;

/** Stand-in for YACL v3's OptionGroup: options under an optional name (empty text when unnamed). */
public record OptionGroup(class_2561 name, OptionDescription description, List<Option<?>> options) {

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private class_2561 name = class_2561.method_43470("");
        private OptionDescription description;
        private final List<Option<?>> options = new ArrayList<>();

        private Builder() {}

        public Builder name(class_2561 name) {
            this.name = Objects.requireNonNull(name, "name");
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = Objects.requireNonNull(description, "description");
            return this;
        }

        public Builder option(Option<?> option) {
            options.add(Objects.requireNonNull(option, "option"));
            return this;
        }

        public OptionGroup build() {
            if (options.isEmpty()) {
                throw new IllegalStateException("group " + name.getString() + " has no option");
            }
            return new OptionGroup(name, description, List.copyOf(options));
        }
    }
}
