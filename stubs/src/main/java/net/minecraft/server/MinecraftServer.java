// Stand-in for Minecraft 1.20.1's MinecraftServer: the integrated server with one world, its players, commands and task queue.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final class_3218 overworld;

    public MinecraftServer() {
        this.overworld = new class_3218();
    }

    /** Queues a task for the server thread; queued tasks run at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    /** One server tick: the queued tasks, the world's entities, then END_SERVER_TICK. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
