// Stand-in for the Velocity proxy API (not served by any registry reachable here): only what the plugin calls.
package com.velocitypowered.api.event;

/**
 * Work a listener hands back; the proxy runs it off the event thread and waits for it.
 */
public final class EventTask {
    private final Runnable task;

    private EventTask(Runnable task) {
        this.task = task;
    }

    public static EventTask async(Runnable task) {
        return new EventTask(task);
    }

    public void run() {
        task.run();
    }
}
