/*
 * Holds 24 sections covering y -64 to 319; unlike Minecraft, which keeps stored heightmaps, this
 * stub finds a height by scanning the column from the top down on each call, skipping empty
 * sections.
 */
package net.minecraft;

/** Stand-in for Minecraft's WorldChunk (class_2818): 24 sections from y -64 to 319. */
public class class_2818 {
    static final int BOTTOM_SECTION = -4;

    private final class_1923 pos;
    private final class_2826[] sections = new class_2826[24];

    class_2818(class_1923 pos) {
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826();
    }

    /** setBlockState: the previous state, or null when nothing changed */
    public class_2680 method_12010(class_2338 pos, class_2680 state, int flags) {
        int index = (pos.method_10264() >> 4) - BOTTOM_SECTION;
        if (index < 0 || index >= sections.length) return null;
        class_2826 section = sections[index];
        int x = pos.method_10263() & 15, y = pos.method_10264() & 15, z = pos.method_10260() & 15;
        if (section.method_12254(x, y, z) == state || (section.method_38292() && state.method_26215())) return null;
        return section.set(x, y, z, state);
    }

    class_2680 getBlockState(int x, int y, int z) {
        int index = (y >> 4) - BOTTOM_SECTION;
        if (index < 0 || index >= sections.length) return class_2246.VOID_AIR.method_9564();
        return sections[index].method_12254(x & 15, y & 15, z & 15);
    }

    /** getPos */
    public class_1923 method_12004() { return pos; }

    /** sampleHeightmap: Y of the highest block the type counts, bottom Y - 1 for none */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].method_38292()) continue;
            for (int y = 15; y >= 0; y--) {
                if (type.counts.test(sections[i].method_12254(x & 15, y, z & 15))) {
                    return ((i + BOTTOM_SECTION) << 4) + y;
                }
            }
        }
        return (BOTTOM_SECTION << 4) - 1;
    }

    /** getSectionArray, bottom section first */
    public class_2826[] method_12006() { return sections; }

    /** getBottomSectionCoord */
    public int method_32891() { return BOTTOM_SECTION; }
}
