package com.belvelin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.launch.StandInLauncher;

/** Runs the stand-in client in-process with typed lines, as a player types them, and reads its output. */
public final class Client {
    /** The README's example world: a chamber under a 3-block roof, a shaft down from it, a tunnel east. */
    public static final List<String> EXAMPLE_WORLD = List.of(
            "fill 0 -64 0 47 62 47 stone",
            "fill 0 63 0 47 63 47 grass_block",
            "fill 4 58 4 7 60 7 air",
            "fill 4 40 4 7 57 7 air",
            "fill 4 40 8 40 43 11 air",
            "biome 30 40 8 40 43 11 minecraft:lush_caves");

    private Client() {}

    public static String run(Path gameDir, List<String> first, String... lines) {
        List<String> all = new ArrayList<>(first);
        all.addAll(List.of(lines));
        return StandInLauncher.runSession(gameDir, all);
    }

    public static String run(Path gameDir, String... lines) { return run(gameDir, List.of(), lines); }

    /** Writes config/belvelin.json before a start, as a player edits it. */
    public static void config(Path gameDir, String json) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/belvelin.json"), json);
    }

    private static final Pattern MOTE = Pattern.compile("pos=\\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\) "
            + "vel=\\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\) age=(\\d+)/(\\d+) color=\\(([\\d.]+), ([\\d.]+), ([\\d.]+)\\) alpha=([\\d.]+)");

    /** The motes `particles` prints after the line echoing `from`: x y z vx vy vz age maxAge r g b alpha. */
    public static List<double[]> motes(String out, String from) {
        List<double[]> motes = new ArrayList<>();
        String part = out.substring(out.indexOf("> particles", out.indexOf("> " + from)));
        Matcher m = MOTE.matcher(part.indexOf("\n> ") < 0 ? part : part.substring(0, part.indexOf("\n> ")));
        while (m.find()) {
            double[] v = new double[12];
            for (int i = 0; i < 12; i++) v[i] = Double.parseDouble(m.group(i + 1));
            motes.add(v);
        }
        return motes;
    }

    /** How many models of a block a `render` line in text reports, 0 when none. */
    public static int drawn(String text, String block) {
        Matcher m = Pattern.compile("minecraft:" + block + "=(\\d+)").matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** The whole number in the first match of regex's group 1, after the line echoing from. */
    public static int number(String out, String from, String regex) {
        Matcher m = Pattern.compile(regex).matcher(out.substring(out.indexOf("> " + from)));
        if (!m.find()) throw new AssertionError("no '" + regex + "' after '" + from + "' in:\n" + out);
        return Integer.parseInt(m.group(1));
    }
}
