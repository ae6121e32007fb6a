package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/** Stand-in for YACL v3's YACLScreen: the config screen, worked through text; options found by name key. */
public class YACLScreen extends class_437 {
    public final YetAnotherConfigLib config;
    /** The screen to go back to when this one closes. */
    private final class_437 parent;

    public YACLScreen(YetAnotherConfigLib config, class_437 parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    /**
     * The title, then each category, group, option (with its pending value) and button, one a line,
     * each with its tooltip after a bar.
     */
    public String describe() {
        List<String> lines = new ArrayList<>();
        lines.add(field_22785.getString());
        for (ConfigCategory category : config.categories()) {
            lines.add("category " + category.name().getString());
            for (OptionGroup group : category.groups()) {
                String indent = "  ";
                if (!group.name().getString().isEmpty()) {
                    lines.add(indent + "group " + group.name().getString() + tooltip(group.description()));
                    indent += "  ";
                }
                for (Option<?> option : group.options()) {
                    lines.add(indent + describe(option));
                }
            }
        }
        return String.join("\n", lines);
    }

    /** Sets the pending value of the option named by key, as its controller holds the text. */
    public String set(String key, String text) {
        Option<?> option = find(key);
        if (option == null) {
            return "unknown option " + key;
        }
        return set(option, key, text);
    }

    /** Runs the action of the button named by key. */
    public String press(String key) {
        Option<?> option = find(key);
        if (!(option instanceof ButtonOption button)) {
            return option == null ? "unknown button " + key : key + " is not a button";
        }
        button.action().accept(this, button);
        return "pressed " + key;
    }

    /**
     * The Save button: only with a changed option, every option applies its pending value (its
     * setter runs), any still changed is reset, then the config's save function runs.
     */
    public String save() {
        if (options().stream().noneMatch(Option::changed)) {
            return "no changes";
        }
        int applied = 0;
        for (Option<?> option : options()) {
            if (option.applyValue()) {
                applied++;
            }
        }
        for (Option<?> option : options()) {
            if (option.changed()) {
                option.forgetPendingValue();
            }
        }
        config.saveFunction().run();
        return "saved (" + applied + " changed)";
    }

    private static <T> String set(Option<T> option, String key, String text) {
        T value;
        try {
            value = option.controller().parse(text);
        } catch (IllegalArgumentException e) {
            return "refused " + key + ": " + e.getMessage();
        }
        option.requestSet(value);
        return "pending " + key + " = " + option.controller().format(value);
    }

    private static String tooltip(OptionDescription description) {
        StringBuilder text = new StringBuilder();
        if (description != null) description.lines().forEach(line -> text.append(" | ").append(line.getString()));
        return text.toString();
    }

    private static String describe(Option<?> option) {
        String name = option.name().getString();
        String key = " [" + keyOf(option.name()) + "]" + tooltip(option.description());
        if (option instanceof ButtonOption button) {
            return "button " + name + " (" + button.text().getString() + ")" + key;
        }
        return "option " + name + " = " + valueText(option) + key;
    }

    private static <T> String valueText(Option<T> option) {
        return option.controller().format(option.pendingValue());
    }

    private static String keyOf(class_2561 text) {
        return text instanceof class_5250 mutable ? mutable.getKey() : null;
    }

    private Option<?> find(String key) {
        for (Option<?> option : options()) {
            if (key.equals(keyOf(option.name()))) {
                return option;
            }
        }
        return null;
    }

    private List<Option<?>> options() {
        List<Option<?>> all = new ArrayList<>();
        for (ConfigCategory category : config.categories()) {
            for (OptionGroup group : category.groups()) {
                all.addAll(group.options());
            }
        }
        return all;
    }
}
