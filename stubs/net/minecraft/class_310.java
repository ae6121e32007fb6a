package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** Stand-in for Minecraft's MinecraftClient (class_310): the client singleton, its world, player and state. */
public class class_310 implements Executor {
    private static class_310 instance;

    /** world */
    public class_638 field_1687;
    /** player */
    public class_746 field_1724;
    /** particleManager */
    public final class_702 field_1713 = new class_702();
    /** gameRenderer */
    public final class_757 field_1773 = new class_757();

    private final class_776 blockRenderManager = new class_776();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();

    int fps = 60;
    boolean focused = true;
    boolean paused;
    class_1132 server;
    class_642 serverEntry;

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }

    /** isPaused */
    public boolean method_1493() { return paused; }

    /** getBlockRenderManager */
    public class_776 method_1541() { return blockRenderManager; }

    /** getCurrentServerEntry */
    public class_642 method_1558() { return serverEntry; }

    /** isWindowFocused */
    public boolean method_1569() { return focused; }

    /** getServer */
    public class_1132 method_1576() { return server; }

    /** getCurrentFps */
    public int method_47599() { return fps; }

    /** Runs at once on the client thread, else queued for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
