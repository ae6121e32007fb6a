/*
 * Runs one scripted client session on the example world in a temporary directory, then checks the
 * printed log and the config file the run leaves behind. The script reads cell 20 41 9 as air,
 * sets that cell to stone and reads it again, so the two status lines show the mod reacting to a
 * block change.
 */
package com.belvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvelin.config.BelveLinConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupTest {

    @Test
    void exampleSessionComputesFlowDrawsItAndSeesABlockChange(@TempDir Path dir) throws Exception {
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 20 41 9", "tick 100",
                "/belvelin stats", "/belvelin status", "/belvelin debug", "render",
                "setblock 20 41 9 stone", "tick 5", "/belvelin status");

        assertTrue(out.contains("Cave Flow initialized."), out);
        assertTrue(Client.number(out, "/belvelin stats", "sections cached: (\\d+)") > 0, out);
        // Only the text up to "dist=" is pinned, so the distance value itself can change without
        // failing this check.
        assertTrue(out.contains("cell(20,41,9) block=Block{minecraft:air} airPassable=true hasFlow=YES dist="), out);
        assertTrue(Client.number(out, "render", "rendered (\\d+) block models") > 0, out);
        assertTrue(out.contains("cell(20,41,9) block=Block{minecraft:stone} airPassable=false hasFlow=no"), out);

        JsonObject saved = JsonParser.parseString(Files.readString(dir.resolve("config/belvelin.json"))).getAsJsonObject();
        // getFields lists public fields, inherited ones included. Comparing the two sets ignores
        // order but fails on any key that is missing from the saved file or added to it.
        Set<String> fields = Arrays.stream(BelveLinConfig.class.getFields()).map(Field::getName).collect(Collectors.toSet());
        assertEquals(fields, saved.keySet());
    }
}
