package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's ParticleManager (class_702): ticks live particles and drops dead ones. */
public class class_702 {
    final Map<class_2396<?>, class_707<?>> factories = new LinkedHashMap<>();
    final List<class_703> live = new ArrayList<>();
    private final List<class_703> queued = new ArrayList<>();

    /** addParticle: ticked from the next tick on */
    public void method_3058(class_703 particle) { queued.add(particle); }

    void tick() {
        for (class_703 particle : live) particle.method_3070();
        live.removeIf(p -> !p.method_3086());
        live.addAll(queued);
        queued.clear();
    }
}
