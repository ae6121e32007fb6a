package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** Stand-in for Minecraft's ServerList (class_641): the saved servers, one address a line in servers.txt. */
public class class_641 {
    private final List<class_642> servers = new ArrayList<>();

    public class_641(class_310 client) {}

    /** loadFile: errors are reported, not thrown */
    public void method_2981() {
        servers.clear();
        Path file = FabricLoader.getInstance().getGameDir().resolve("servers.txt");
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                if (!line.isBlank()) servers.add(new class_642(line.trim()));
            }
        } catch (Exception e) {
            System.out.println("Couldn't load server list: " + e);
        }
    }

    /** size */
    public int method_2984() { return servers.size(); }

    /** get */
    public class_642 method_2982(int index) { return servers.get(index); }
}
