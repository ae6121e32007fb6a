package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for Minecraft's BlockRenderManager (class_776): records each block model drawn, per block id. */
public class class_776 {
    final Map<String, Integer> drawn = new TreeMap<>();

    /** renderBlockAsEntity: a unit cube in the current matrix; air has no model */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        if (state.method_26215()) return;
        drawn.merge(state.method_26204().id.toString(), 1, Integer::sum);
    }
}
