/*
 * Sets up the client side of the mod at startup. It loads the config, registers the particle type
 * and its factory, and registers the flow subsystems and commands. It also arranges for the flow
 * manager to shut down when the client stops.
 */
package com.belvelin;

import com.belvelin.config.ConfigManager;
import com.belvelin.flow.BelveLinCommands;
import com.belvelin.flow.FlowDebugRenderer;
import com.belvelin.flow.FlowManager;
import com.belvelin.flow.FlowParticles;
import com.belvelin.particle.CaveDustParticle;
import com.belvelin.particle.BelveLinParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public final class BelveLinClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Runs before every registration below, so the config is loaded by the time any of them
        // runs.
        ConfigManager.load();
        BelveLinParticles.register();
        // The factory is bound to CAVE_DUST only after BelveLinParticles.register() has run.
        ParticleFactoryRegistry.getInstance().register(
                BelveLinParticles.CAVE_DUST,
                CaveDustParticle.Factory::new
        );
        FlowManager.register();
        FlowParticles.register();
        FlowDebugRenderer.register();
        BelveLinCommands.register();

        // FlowManager.shutdown is deferred to the client-stopping event rather than run here, and
        // the lambda ignores the client it receives.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> FlowManager.shutdown());

        BelveLin.LOGGER.info("Cave Flow initialized.");
    }
}
