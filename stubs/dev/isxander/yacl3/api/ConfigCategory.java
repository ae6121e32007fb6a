/*
 * Builds categories whose directly added options form an unnamed first group; unlike YACL's, a
 * category has no tooltip, and that group is not flagged as root.
 */
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2561;

/** Stand-in for YACL v3's ConfigCategory: named groups; options added directly form an unnamed first group. */
public record ConfigCategory(class_2561 name, List<OptionGroup> groups) {

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private class_2561 name;
        private final List<Option<?>> rootOptions = new ArrayList<>();
        private final List<OptionGroup> groups = new ArrayList<>();

        private Builder() {}

        public Builder name(class_2561 name) {
            this.name = Objects.requireNonNull(name, "name");
            return this;
        }

        public Builder option(Option<?> option) {
            rootOptions.add(Objects.requireNonNull(option, "option"));
            return this;
        }

        public Builder group(OptionGroup group) {
            groups.add(Objects.requireNonNull(group, "group"));
            return this;
        }

        public ConfigCategory build() {
            if (name == null) {
                throw new IllegalStateException("category has no name");
            }
            List<OptionGroup> all = new ArrayList<>();
            if (!rootOptions.isEmpty()) {
                all.add(new OptionGroup(class_2561.method_43470(""), null, List.copyOf(rootOptions)));
            }
            all.addAll(groups);
            if (all.isEmpty()) {
                throw new IllegalStateException("category " + name.getString() + " has no option");
            }
            return new ConfigCategory(name, List.copyOf(all));
        }
    }
}
