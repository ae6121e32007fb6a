/*
 * Makes a titled config of categories with a save callback; unlike YACL's, the builder has no
 * screenInit callback for code to run when the screen opens.
 */
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** Stand-in for YACL v3's YetAnotherConfigLib: a titled list of categories plus the save callback. */
public interface YetAnotherConfigLib {
    class_2561 title();

    List<ConfigCategory> categories();

    Runnable saveFunction();

    /** Makes the config screen; an instance makes only one. */
    class_437 generateScreen(class_437 parent);

    static Builder createBuilder() {
        return new Builder();
    }

    final class Builder {
        private class_2561 title;
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable saveFunction = () -> {};

        private Builder() {}

        public Builder title(class_2561 title) {
            this.title = Objects.requireNonNull(title, "title");
            return this;
        }

        public Builder category(ConfigCategory category) {
            categories.add(Objects.requireNonNull(category, "category"));
            return this;
        }

        public Builder save(Runnable saveFunction) {
            this.saveFunction = Objects.requireNonNull(saveFunction, "saveFunction");
            return this;
        }

        public YetAnotherConfigLib build() {
            if (title == null) {
                throw new IllegalStateException("config has no title");
            }
            if (categories.isEmpty()) {
                throw new IllegalStateException("config has no category");
            }
            class_2561 title = this.title;
            List<ConfigCategory> categories = List.copyOf(this.categories);
            Runnable saveFunction = this.saveFunction;
            return new YetAnotherConfigLib() {
                private boolean generated;

                @Override
                public class_2561 title() { return title; }

                @Override
                public List<ConfigCategory> categories() { return categories; }

                @Override
                public Runnable saveFunction() { return saveFunction; }

                @Override
                public class_437 generateScreen(class_437 parent) {
                    if (generated) {
                        throw new UnsupportedOperationException("a config instance makes only one screen");
                    }
                    generated = true;
                    return new YACLScreen(this, parent);
                }
            };
        }
    }
}
